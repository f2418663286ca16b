/*
 * Loading flag contract, where showLoading and hideLoading default to calling setLoading with true
 * and false.
 */
package com.synelio.selfschedule.contracts;

public interface OnLoadingListener {

    default void showLoading() {
        setLoading(true);
    }

    default void hideLoading() {
        setLoading(false);
    }

    boolean isLoading();

    void setLoading(boolean isLoading);
}
