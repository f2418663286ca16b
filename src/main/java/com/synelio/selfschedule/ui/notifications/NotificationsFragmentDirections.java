/*
 * Lets code on the notifications screen reach the app-wide navigation actions: each method calls
 * the static method of the same name in MainNavigationDirections and returns that result as is. No
 * fields are kept and nothing is shared between calls, so the methods can be used in any order.
 * The class adds no logic of its own beyond giving this screen a named entry point.
 */
package com.synelio.selfschedule.ui.notifications;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.synelio.selfschedule.MainNavigationDirections;
import com.synelio.selfschedule.MainNavigationDirections.ActionGlobalDateAndTimeFragment;
import com.synelio.selfschedule.MainNavigationDirections.ActionGlobalHaveECPMoreInfoFragment;
import com.synelio.selfschedule.MainNavigationDirections.ActionGlobalPatientAddressFragment;
import com.synelio.selfschedule.MainNavigationDirections.ActionGlobalPatientNameFragment;
import com.synelio.selfschedule.MainNavigationDirections.ActionGlobalPatientPhoneFragment;
import com.synelio.selfschedule.MainNavigationDirections.ActionGlobalPatientsDetailsActivity;
import com.synelio.selfschedule.data.models.local.Patient;

public class NotificationsFragmentDirections {
  /**
   * Private and empty so the class is never instantiated; all of its methods are static.
   */
  private NotificationsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalHomeFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalHomeFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalNotificationsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalNotificationsFragmentEnterRight();
  }

  @NonNull
  public static NavDirections actionGlobalMyPatientsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalMyPatientsFragmentEnterRight();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalSettingsFragmentEnterRight();
  }

  @NonNull
  public static NavDirections actionGlobalHome() {
    return MainNavigationDirections.actionGlobalHome();
  }

  @NonNull
  public static NavDirections actionGlobalNotificationsFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalNotificationsFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalMyPatientsFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalMyPatientsFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalWizardFragment() {
    return MainNavigationDirections.actionGlobalWizardFragment();
  }

  /**
   * This and the next four methods return the concrete action classes from
   * MainNavigationDirections rather than plain NavDirections, so callers keep access to anything
   * those classes add.
   */
  @NonNull
  public static ActionGlobalHaveECPMoreInfoFragment actionGlobalHaveECPMoreInfoFragment() {
    return MainNavigationDirections.actionGlobalHaveECPMoreInfoFragment();
  }

  @NonNull
  public static ActionGlobalDateAndTimeFragment actionGlobalDateAndTimeFragment() {
    return MainNavigationDirections.actionGlobalDateAndTimeFragment();
  }

  @NonNull
  public static ActionGlobalPatientAddressFragment actionGlobalPatientAddressFragment() {
    return MainNavigationDirections.actionGlobalPatientAddressFragment();
  }

  @NonNull
  public static ActionGlobalPatientNameFragment actionGlobalPatientNameFragment() {
    return MainNavigationDirections.actionGlobalPatientNameFragment();
  }

  @NonNull
  public static ActionGlobalPatientPhoneFragment actionGlobalPatientPhoneFragment() {
    return MainNavigationDirections.actionGlobalPatientPhoneFragment();
  }

  /**
   * The patients array and patientPos go to the shared method untouched; this method does not
   * check the position, so for a two-element array the caller must pass 0 or 1.
   */
  @NonNull
  public static ActionGlobalPatientsDetailsActivity actionGlobalPatientsDetailsActivity(
      @NonNull Patient[] patients, int patientPos) {
    return MainNavigationDirections.actionGlobalPatientsDetailsActivity(patients, patientPos);
  }
}
