/*
 * Contract for checking landscape mode and for showing, going back from or hiding dialog
 * fragments.
 */
package com.synelio.selfschedule.contracts;

import androidx.fragment.app.Fragment;

public interface OnLandscapeConfiguration {

    boolean isLandscape();

    void displayDialogFragment(Fragment fragment);

    void goBackDialogFragment();

    void hideDialogFragment();
}
