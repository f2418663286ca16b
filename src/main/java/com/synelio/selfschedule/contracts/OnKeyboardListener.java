/*
 * Callback that reports the keyboard opening (true) or closing (false).
 */
package com.synelio.selfschedule.contracts;

public interface OnKeyboardListener {

    void keyboardStateChanged(boolean isOpened);
}
