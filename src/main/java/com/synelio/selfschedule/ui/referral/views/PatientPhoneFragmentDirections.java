/*
 * Builds the navigation requests that leave the patient phone screen: one local action toward the
 * address screen that can carry an isEditable flag, plus static methods forwarding unchanged to
 * MainNavigationDirections. Callers obtain the action from its factory, may chain setIsEditable,
 * and pass it to the navigation controller, which reads getActionId and getArguments. The flag is
 * kept in the action's private HashMap and copied into a new Bundle only when getArguments runs.
 */
package com.synelio.selfschedule.ui.referral.views;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.synelio.selfschedule.MainNavigationDirections;
import com.synelio.selfschedule.R;
import com.synelio.selfschedule.data.models.local.Patient;

import java.util.HashMap;

public class PatientPhoneFragmentDirections {
  /**
   * Private because the class only groups static factories.
   */
  private PatientPhoneFragmentDirections() {
  }

  /**
   * The returned action has no flag stored; set it before calling getIsEditable, equals, hashCode
   * or toString, each of which unboxes it.
   */
  @NonNull
  public static ActionPatientPhoneFragmentToPatientAddressFragment actionPatientPhoneFragmentToPatientAddressFragment(
      ) {
    return new ActionPatientPhoneFragmentToPatientAddressFragment();
  }

  /**
   * Each global method below simply returns the result of the same-named MainNavigationDirections
   * method.
   */
  @NonNull
  public static NavDirections actionGlobalHomeFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalHomeFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalNotificationsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalNotificationsFragmentEnterRight();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalSettingsFragmentEnterRight();
  }

  @NonNull
  public static NavDirections actionGlobalNotificationsFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalNotificationsFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalMyPatientsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalMyPatientsFragmentEnterRight();
  }

  @NonNull
  public static NavDirections actionGlobalHome() {
    return MainNavigationDirections.actionGlobalHome();
  }

  @NonNull
  public static NavDirections actionGlobalMyPatientsFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalMyPatientsFragmentEnterLeft();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalHaveECPMoreInfoFragment actionGlobalHaveECPMoreInfoFragment() {
    return MainNavigationDirections.actionGlobalHaveECPMoreInfoFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalDateAndTimeFragment actionGlobalDateAndTimeFragment() {
    return MainNavigationDirections.actionGlobalDateAndTimeFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientNameFragment actionGlobalPatientNameFragment() {
    return MainNavigationDirections.actionGlobalPatientNameFragment();
  }

  /**
   * Forwards the array and index unchanged; nothing here checks index against patients.length.
   */
  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientsDetailsActivity actionGlobalPatientsDetailsActivity(
      @NonNull Patient[] patients, int index) {
    return MainNavigationDirections.actionGlobalPatientsDetailsActivity(patients, index);
  }

  @NonNull
  public static NavDirections actionGlobalWizardFragment() {
    return MainNavigationDirections.actionGlobalWizardFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientPhoneFragment actionGlobalPatientPhoneFragment() {
    return MainNavigationDirections.actionGlobalPatientPhoneFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientAddressFragment actionGlobalPatientAddressFragment() {
    return MainNavigationDirections.actionGlobalPatientAddressFragment();
  }

  /**
   * Action toward the address screen with isEditable as its single optional argument.
   */
  public static class ActionPatientPhoneFragmentToPatientAddressFragment implements NavDirections {
    /**
     * Maps argument names to boxed values; isEditable appears only once setIsEditable is called.
     */
    private final HashMap arguments = new HashMap();

    private ActionPatientPhoneFragmentToPatientAddressFragment() {
    }

    @NonNull
    public ActionPatientPhoneFragmentToPatientAddressFragment setIsEditable(boolean isEditable) {
      // A repeat call overwrites the stored flag; returning this allows chaining.
      this.arguments.put("isEditable", isEditable);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // An unset flag yields an empty Bundle, so the receiver has to choose its own default.
      if (arguments.containsKey("isEditable")) {
        boolean isEditable = (boolean) arguments.get("isEditable");
        __outBundle.putBoolean("isEditable", isEditable);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_patientPhoneFragment_to_patientAddressFragment;
    }

    @SuppressWarnings("unchecked")
    public boolean getIsEditable() {
      // Reads a null entry until setIsEditable has run, so that call must come before this cast
      // unboxes it.
      return (boolean) arguments.get("isEditable");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPatientPhoneFragmentToPatientAddressFragment that = (ActionPatientPhoneFragmentToPatientAddressFragment) object;
      // The flag stored on only one side already makes the actions unequal.
      if (arguments.containsKey("isEditable") != that.arguments.containsKey("isEditable")) {
        return false;
      }
      if (getIsEditable() != that.getIsEditable()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With true, 31*1+1 = 32 and then 31*32 = 992 plus the action id; with false, 31 and then
      // 961 plus the id.
      result = 31 * result + (getIsEditable() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPatientPhoneFragmentToPatientAddressFragment(actionId=" + getActionId() + "){" +
          "isEditable=" + getIsEditable() +
          "}";
    }
  }
}
