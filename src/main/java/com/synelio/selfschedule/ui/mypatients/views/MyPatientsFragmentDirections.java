/*
 * Builds the navigation actions that start from the my-patients screen. One is an id-only action
 * to the patient search screen, and one goes to the status details screen carrying a statusName
 * argument. The rest are the shared global actions, forwarded unchanged to
 * MainNavigationDirections. The status-details action stores its single argument in a map, copies
 * it into a Bundle in getArguments, and reports its graph action id through getActionId. Two such
 * actions are equal when their names and action ids match.
 */
package com.synelio.selfschedule.ui.mypatients.views;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.synelio.selfschedule.MainNavigationDirections;
import com.synelio.selfschedule.R;
import com.synelio.selfschedule.data.models.local.Patient;

import java.util.HashMap;

public class MyPatientsFragmentDirections {
  private MyPatientsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionMyPatientsFragmentToSearchPatientFragment() {
    // Nothing is passed to the search screen, so the id-only ActionOnlyNavDirections is enough;
    // its argument Bundle is empty.
    return new ActionOnlyNavDirections(R.id.action_myPatientsFragment_to_searchPatientFragment);
  }

  @NonNull
  public static ActionMyPatientsFragmentToStatusDetailsFragment actionMyPatientsFragmentToStatusDetailsFragment(
      @NonNull String statusName) {
    // The nested action's constructor is private, so this factory is how callers create one, and a
    // null statusName is rejected here with IllegalArgumentException.
    return new ActionMyPatientsFragmentToStatusDetailsFragment(statusName);
  }

  @NonNull
  public static NavDirections actionGlobalNotificationsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalNotificationsFragmentEnterRight();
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
  public static NavDirections actionGlobalMyPatientsFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalMyPatientsFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalHomeFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalHomeFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalHome() {
    return MainNavigationDirections.actionGlobalHome();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalSettingsFragmentEnterRight();
  }

  @NonNull
  public static NavDirections actionGlobalWizardFragment() {
    return MainNavigationDirections.actionGlobalWizardFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalDateAndTimeFragment actionGlobalDateAndTimeFragment() {
    return MainNavigationDirections.actionGlobalDateAndTimeFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalHaveECPMoreInfoFragment actionGlobalHaveECPMoreInfoFragment() {
    return MainNavigationDirections.actionGlobalHaveECPMoreInfoFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientAddressFragment actionGlobalPatientAddressFragment() {
    return MainNavigationDirections.actionGlobalPatientAddressFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientNameFragment actionGlobalPatientNameFragment() {
    return MainNavigationDirections.actionGlobalPatientNameFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientPhoneFragment actionGlobalPatientPhoneFragment() {
    return MainNavigationDirections.actionGlobalPatientPhoneFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientsDetailsActivity actionGlobalPatientsDetailsActivity(
      @NonNull Patient[] patients, int currentPosition) {
    // Hands the array and position over as they are; this method makes no check that
    // currentPosition indexes into patients.
    return MainNavigationDirections.actionGlobalPatientsDetailsActivity(patients, currentPosition);
  }

  public static class ActionMyPatientsFragmentToStatusDetailsFragment implements NavDirections {
    /**
     * Raw map from argument name to value, so every read casts back to String. The constructor and
     * setter both refuse null before putting, so a built action always holds a non-null
     * statusName.
     */
    private final HashMap arguments = new HashMap();

    private ActionMyPatientsFragmentToStatusDetailsFragment(@NonNull String statusName) {
      // The @NonNull annotation does not stop Java callers from passing null, so this check
      // enforces it at runtime.
      if (statusName == null) {
        throw new IllegalArgumentException("Argument \"statusName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("statusName", statusName);
    }

    @NonNull
    public ActionMyPatientsFragmentToStatusDetailsFragment setStatusName(
        @NonNull String statusName) {
      if (statusName == null) {
        throw new IllegalArgumentException("Argument \"statusName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("statusName", statusName);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Writes the stored name into a fresh Bundle under the key "statusName", which is what
      // navigation delivers as the destination's arguments.
      if (arguments.containsKey("statusName")) {
        String statusName = (String) arguments.get("statusName");
        __result.putString("statusName", statusName);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // This id is distinct from the one in the home screen's status-details action, and equals
      // compares it, so an action from here never equals the home one even with the same name.
      return R.id.action_myPatientsFragment_to_statusDetailsFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getStatusName() {
      return (String) arguments.get("statusName");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionMyPatientsFragmentToStatusDetailsFragment that = (ActionMyPatientsFragmentToStatusDetailsFragment) object;
      // Presence of the key must match before the names are compared null-safely with
      // String.equals.
      if (arguments.containsKey("statusName") != that.arguments.containsKey("statusName")) {
        return false;
      }
      if (getStatusName() != null ? !getStatusName().equals(that.getStatusName()) : that.getStatusName() != null) {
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
      // With name hash h and action id a the result is 31 * (31 + h) + a; for example h = 2 and a
      // = 10 gives 31 * 33 + 10 = 1033.
      result = 31 * result + (getStatusName() != null ? getStatusName().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMyPatientsFragmentToStatusDetailsFragment(actionId=" + getActionId() + "){"
          + "statusName=" + getStatusName()
          + "}";
    }
  }
}
