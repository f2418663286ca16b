/*
 * Gives AssessmentCompletedFragment access to the app-wide navigation actions defined in
 * MainNavigationDirections. Each static method forwards its parameters unchanged and returns that
 * class's result. The class holds no state and adds no action of its own, so any change to a
 * target's parameters or return type is made in MainNavigationDirections and only mirrored here.
 */
package com.synelio.selfschedule.ui.referral.views;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.synelio.selfschedule.MainNavigationDirections;
import com.synelio.selfschedule.data.models.local.Patient;

public class AssessmentCompletedFragmentDirections {
  /**
   * The private constructor blocks instantiation; the class serves only as a holder of static
   * methods.
   */
  private AssessmentCompletedFragmentDirections() {
  }

  /**
   * Takes no parameters but returns the specific action type from MainNavigationDirections rather
   * than plain NavDirections, so anything that type offers stays available to the caller.
   */
  @SuppressWarnings("unused")
  public static @NonNull
  MainNavigationDirections.ActionGlobalHaveECPMoreInfoFragment actionGlobalHaveECPMoreInfoFragment(
      ) {
    return MainNavigationDirections.actionGlobalHaveECPMoreInfoFragment();
  }

  @SuppressWarnings("unused")
  public static @NonNull
  MainNavigationDirections.ActionGlobalPatientAddressFragment actionGlobalPatientAddressFragment(
      ) {
    return MainNavigationDirections.actionGlobalPatientAddressFragment();
  }

  @SuppressWarnings("unused")
  public static @NonNull
  MainNavigationDirections.ActionGlobalPatientNameFragment actionGlobalPatientNameFragment() {
    return MainNavigationDirections.actionGlobalPatientNameFragment();
  }

  @SuppressWarnings("unused")
  public static @NonNull
  MainNavigationDirections.ActionGlobalPatientPhoneFragment actionGlobalPatientPhoneFragment() {
    return MainNavigationDirections.actionGlobalPatientPhoneFragment();
  }

  @SuppressWarnings("unused")
  public static @NonNull
  MainNavigationDirections.ActionGlobalDateAndTimeFragment actionGlobalDateAndTimeFragment() {
    return MainNavigationDirections.actionGlobalDateAndTimeFragment();
  }

  /**
   * The only method here that takes parameters; patients and currentPosition are passed through as
   * given, and this class does no null or range check on them.
   */
  @SuppressWarnings("unused")
  public static @NonNull
  MainNavigationDirections.ActionGlobalPatientsDetailsActivity actionGlobalPatientsDetailsActivity(
      @NonNull Patient[] patients, int currentPosition) {
    return MainNavigationDirections.actionGlobalPatientsDetailsActivity(patients, currentPosition);
  }

  /**
   * From here on, each method takes no parameters and returns plain NavDirections; the EnterLeft
   * and EnterRight forms are separate methods that forward to separate MainNavigationDirections
   * methods.
   */
  @SuppressWarnings("unused")
  public static @NonNull
  NavDirections actionGlobalHomeFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalHomeFragmentEnterLeft();
  }

  @SuppressWarnings("unused")
  public static @NonNull
  NavDirections actionGlobalMyPatientsFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalMyPatientsFragmentEnterLeft();
  }

  @SuppressWarnings("unused")
  public static @NonNull
  NavDirections actionGlobalMyPatientsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalMyPatientsFragmentEnterRight();
  }

  @SuppressWarnings("unused")
  public static @NonNull
  NavDirections actionGlobalNotificationsFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalNotificationsFragmentEnterLeft();
  }

  @SuppressWarnings("unused")
  public static @NonNull
  NavDirections actionGlobalNotificationsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalNotificationsFragmentEnterRight();
  }

  @SuppressWarnings("unused")
  public static @NonNull
  NavDirections actionGlobalSettingsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalSettingsFragmentEnterRight();
  }

  @SuppressWarnings("unused")
  public static @NonNull
  NavDirections actionGlobalHome() {
    return MainNavigationDirections.actionGlobalHome();
  }

  @SuppressWarnings("unused")
  public static @NonNull
  NavDirections actionGlobalWizardFragment() {
    return MainNavigationDirections.actionGlobalWizardFragment();
  }
}
