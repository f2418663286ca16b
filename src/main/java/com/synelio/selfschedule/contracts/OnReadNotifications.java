/*
 * Callback that reports the notifications were read.
 */
package com.synelio.selfschedule.contracts;

public interface OnReadNotifications {

    void notificationsReaded();
}
