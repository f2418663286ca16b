/*
 * Supplies the navigation directions that the summary screen can use. One action leads to the
 * assessment-completed screen and carries a required InitializeFor value. The other static methods
 * forward straight to MainNavigationDirections for app-wide actions. The local action keeps its
 * argument in a HashMap, turns it into a fresh Bundle in getArguments, and returns a fixed action
 * id from R.id, which the NavController uses to resolve the move. The class has a private
 * constructor and only static members, so it is used only through its methods.
 */
package com.synelio.selfschedule.ui.referral.views;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.synelio.selfschedule.MainNavigationDirections;
import com.synelio.selfschedule.R;
import com.synelio.selfschedule.data.models.local.Patient;
import com.synelio.selfschedule.ui.referral.views.AssessmentCompletedFragment.InitializeFor;

import java.io.Serializable;
import java.util.HashMap;

public class SummaryFragmentDirections {
  private SummaryFragmentDirections() {
  }

  /**
   * The private constructor rejects null. The returned object can still be changed with
   * setInitializeFor before it is passed to navigate.
   */
  @NonNull
  public static ActionSummaryFragmentToAssessmentCompletedFragment actionSummaryFragmentToAssessmentCompletedFragment(
      @NonNull InitializeFor initializeFor) {
    return new ActionSummaryFragmentToAssessmentCompletedFragment(initializeFor);
  }

  /**
   * Each global method from here down returns exactly what MainNavigationDirections builds. Action
   * ids and arguments come from there, and this class adds nothing to them.
   */
  @NonNull
  public static NavDirections actionGlobalWizardFragment() {
    return MainNavigationDirections.actionGlobalWizardFragment();
  }

  @NonNull
  public static NavDirections actionGlobalHome() {
    return MainNavigationDirections.actionGlobalHome();
  }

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
   * patients and position pass through unchanged; any checks on the array or the index happen in
   * MainNavigationDirections.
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

  /**
   * Holds the single argument for the move to the assessment-completed screen. Its action id is
   * fixed, and the argument can be replaced but not removed.
   */
  public static class ActionSummaryFragmentToAssessmentCompletedFragment implements NavDirections {
    /**
     * Keyed by argument name; from construction on, it always holds a non-null "initializeFor".
     */
    private final HashMap arguments = new HashMap();

    private ActionSummaryFragmentToAssessmentCompletedFragment(@NonNull InitializeFor initializeFor) {
      if (initializeFor == null) {
        throw new IllegalArgumentException("Argument \"initializeFor\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("initializeFor", initializeFor);
    }

    @NonNull
    public ActionSummaryFragmentToAssessmentCompletedFragment setInitializeFor(
        @NonNull InitializeFor initializeFor) {
      if (initializeFor == null) {
        throw new IllegalArgumentException("Argument \"initializeFor\" is marked as non-null but was passed a null value.");
      }
      // put overwrites the earlier value under the same key, and returning this lets calls be
      // chained.
      this.arguments.put("initializeFor", initializeFor);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Builds a new Bundle on each call, so edits a caller makes to the returned Bundle do not
      // feed back into this object.
      Bundle __result = new Bundle();
      if (arguments.containsKey("initializeFor")) {
        InitializeFor initializeFor = (InitializeFor) arguments.get("initializeFor");
        // Parcelable is tried before Serializable, and the test is on the class, so an
        // InitializeFor type that is neither throws on every call. An enum is Serializable and
        // takes the second branch.
        if (Parcelable.class.isAssignableFrom(InitializeFor.class) || initializeFor == null) {
          __result.putParcelable("initializeFor", (Parcelable) Parcelable.class.cast(initializeFor));
        }
        else if (Serializable.class.isAssignableFrom(InitializeFor.class)) {
          __result.putSerializable("initializeFor", (Serializable) Serializable.class.cast(initializeFor));
        }
        else {
          throw new UnsupportedOperationException(InitializeFor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Resource id that the NavController looks up in the current graph to find where this action
      // leads.
      return R.id.action_summaryFragment_to_assessmentCompletedFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public InitializeFor getInitializeFor() {
      return (InitializeFor) arguments.get("initializeFor");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSummaryFragmentToAssessmentCompletedFragment that = (ActionSummaryFragmentToAssessmentCompletedFragment) object;
      if (arguments.containsKey("initializeFor") != that.arguments.containsKey("initializeFor")) {
        return false;
      }
      // Values are compared with equals, so two separate direction objects holding equal
      // InitializeFor values count as equal.
      if (getInitializeFor() != null ? !getInitializeFor().equals(that.getInitializeFor()) : that.getInitializeFor() != null) {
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
      result = 31 * result + (getInitializeFor() != null ? getInitializeFor().hashCode() : 0);
      // Mixes in the action id after the argument hash. For example, with a value hashing to 5,
      // result = 31 * (31 * 1 + 5) + id = 1116 + id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Prints both the action id and the argument, so log output tells this action apart from
      // others with similar arguments.
      return "ActionSummaryFragmentToAssessmentCompletedFragment(actionId=" + getActionId() + "){"
          + "initializeFor=" + getInitializeFor()
          + "}";
    }
  }
}
