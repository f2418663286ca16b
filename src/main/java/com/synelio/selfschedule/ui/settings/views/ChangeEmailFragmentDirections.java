/*
 * Gives the change-email screen the app-wide navigation actions by forwarding each static call to
 * the method of the same name on MainNavigationDirections. It declares no actions of its own. The
 * private constructor and all-static members mean it is used only through these calls, and each
 * result can go straight to a NavController.
 */
package com.synelio.selfschedule.ui.settings.views;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.synelio.selfschedule.MainNavigationDirections;
import com.synelio.selfschedule.data.models.local.Patient;

public class ChangeEmailFragmentDirections {
  private ChangeEmailFragmentDirections() {
  }

  /**
   * Takes no arguments, so the returned directions carry only what MainNavigationDirections puts
   * into them.
   */
  @NonNull
  public static NavDirections actionGlobalWizardFragment() {
    return MainNavigationDirections.actionGlobalWizardFragment();
  }

  @NonNull
  public static NavDirections actionGlobalHome() {
    return MainNavigationDirections.actionGlobalHome();
  }

  /**
   * The specific return type keeps access to the members of that action class, which a plain
   * NavDirections would hide.
   */
  @NonNull
  public static MainNavigationDirections.ActionGlobalDateAndTimeFragment actionGlobalDateAndTimeFragment() {
    return MainNavigationDirections.actionGlobalDateAndTimeFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientAddressFragment actionGlobalPatientAddressFragment() {
    return MainNavigationDirections.actionGlobalPatientAddressFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientPhoneFragment actionGlobalPatientPhoneFragment() {
    return MainNavigationDirections.actionGlobalPatientPhoneFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientNameFragment actionGlobalPatientNameFragment() {
    return MainNavigationDirections.actionGlobalPatientNameFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalHaveECPMoreInfoFragment actionGlobalHaveECPMoreInfoFragment() {
    return MainNavigationDirections.actionGlobalHaveECPMoreInfoFragment();
  }

  /**
   * Both values go through unchanged; nothing here checks the array or whether position falls
   * inside it.
   */
  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientsDetailsActivity actionGlobalPatientsDetailsActivity(
      @NonNull Patient[] patients, int position) {
    return MainNavigationDirections.actionGlobalPatientsDetailsActivity(patients, position);
  }

  @NonNull
  public static NavDirections actionGlobalSettingsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalSettingsFragmentEnterRight();
  }

  /**
   * The EnterLeft and EnterRight variants call separate methods on MainNavigationDirections. This
   * file only picks which one is called and never looks at the result.
   */
  @NonNull
  public static NavDirections actionGlobalNotificationsFragmentEnterLeft(
      ) {
    return MainNavigationDirections.actionGlobalNotificationsFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalNotificationsFragmentEnterRight(
      ) {
    return MainNavigationDirections.actionGlobalNotificationsFragmentEnterRight();
  }

  @NonNull
  public static NavDirections actionGlobalHomeFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalHomeFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalMyPatientsFragmentEnterLeft(
      ) {
    return MainNavigationDirections.actionGlobalMyPatientsFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalMyPatientsFragmentEnterRight(
      ) {
    return MainNavigationDirections.actionGlobalMyPatientsFragmentEnterRight();
  }
}
