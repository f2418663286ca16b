/*
 * Lists the navigation actions DateAndTimeFragment can start. These are the same global actions as
 * AssessmentCompletedFragmentDirections, forwarded to MainNavigationDirections, plus one local
 * action to SummaryFragment. The local action is an object that keeps its required initializeFrom
 * value in a private map. The factory method creates it, the setter replaces the value,
 * getArguments turns the value into a Bundle under the key "initializeFrom", and getActionId
 * supplies the action's resource id. equals and hashCode take both the argument and the action id
 * into account.
 */
package com.synelio.selfschedule.ui.referral.views;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.synelio.selfschedule.MainNavigationDirections;
import com.synelio.selfschedule.R;
import com.synelio.selfschedule.data.models.local.Patient;

import java.io.Serializable;
import java.util.HashMap;

public class DateAndTimeFragmentDirections {
  /**
   * The private constructor blocks instantiation, leaving only the static factory methods.
   */
  private DateAndTimeFragmentDirections() {
  }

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
   * patients and currentPosition reach MainNavigationDirections exactly as given, with no check in
   * this class.
   */
  @SuppressWarnings("unused")
  public static @NonNull
  MainNavigationDirections.ActionGlobalPatientsDetailsActivity actionGlobalPatientsDetailsActivity(
      @NonNull Patient[] patients, int currentPosition) {
    return MainNavigationDirections.actionGlobalPatientsDetailsActivity(patients, currentPosition);
  }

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

  /**
   * The only way to create the local action, because its constructor is private; a null
   * initializeFrom makes that constructor throw IllegalArgumentException.
   */
  @SuppressWarnings("unused")
  public static @NonNull
  ActionDateAndTimeFragmentToSummaryFragment actionDateAndTimeFragmentToSummaryFragment(
      @NonNull SummaryFragment.InitializeFrom initializeFrom) {
    return new ActionDateAndTimeFragmentToSummaryFragment(initializeFrom);
  }

  public static class ActionDateAndTimeFragmentToSummaryFragment implements NavDirections {
    /**
     * The value is stored under "initializeFrom", the same key getArguments writes into the
     * Bundle.
     */
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unused")
    private ActionDateAndTimeFragmentToSummaryFragment(
        @NonNull SummaryFragment.InitializeFrom initializeFrom) {
      // @NonNull is only an annotation, so this run-time check is what keeps a null out of the
      // map.
      if (initializeFrom == null) {
        throw new IllegalArgumentException("Argument \"initializeFrom\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("initializeFrom", initializeFrom);
    }

    @SuppressWarnings("unused")
    public @NonNull
    ActionDateAndTimeFragmentToSummaryFragment setInitializeFrom(
        @NonNull SummaryFragment.InitializeFrom initializeFrom) {
      // Applies the same guard as the constructor, so no path through the shown methods stores
      // null.
      if (initializeFrom == null) {
        throw new IllegalArgumentException("Argument \"initializeFrom\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("initializeFrom", initializeFrom);
      // Returns this so the replaced value and any further calls can be chained.
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NonNull
    Bundle getArguments() {
      Bundle __result = new Bundle();
      // The constructor always stores the key, so the Bundle normally carries one entry.
      if (arguments.containsKey("initializeFrom")) {
        SummaryFragment.InitializeFrom initializeFrom = (SummaryFragment.InitializeFrom) arguments.get("initializeFrom");
        // Parcelable is tested before Serializable, so a type implementing both is parcelled; a
        // null value would also land here, because Parcelable.class.cast(null) returns null.
        if (Parcelable.class.isAssignableFrom(SummaryFragment.InitializeFrom.class) || initializeFrom == null) {
          __result.putParcelable("initializeFrom", (Parcelable) Parcelable.class.cast(initializeFrom));
        } else if (Serializable.class.isAssignableFrom(SummaryFragment.InitializeFrom.class)) {
          __result.putSerializable("initializeFrom", (Serializable) Serializable.class.cast(initializeFrom));
        } else {
          // Reached only when InitializeFrom implements neither interface, which makes every call
          // fail the same way.
          throw new UnsupportedOperationException(SummaryFragment.InitializeFrom.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // A constant id from R, identical for every instance of this class; it names this action for
      // the navigation calls that take NavDirections.
      return R.id.action_dateAndTimeFragment_to_summaryFragment;
    }

    @SuppressWarnings("unused")
    public @NonNull
    SummaryFragment.InitializeFrom getInitializeFrom() {
      return (SummaryFragment.InitializeFrom) arguments.get("initializeFrom");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionDateAndTimeFragmentToSummaryFragment that = (ActionDateAndTimeFragmentToSummaryFragment) object;
      if (arguments.containsKey("initializeFrom") != that.arguments.containsKey("initializeFrom")) {
        return false;
      }
      if (getInitializeFrom() != null ? !getInitializeFrom().equals(that.getInitializeFrom()) : that.getInitializeFrom() != null) {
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
      result = 31 * result + (getInitializeFrom() != null ? getInitializeFrom().hashCode() : 0);
      // Folds in the action id after the value's hash h, giving 31*(31*1 + h) + id, where h is 0
      // for null.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The id appears in the text so log lines show which action the argument belongs to.
      return "ActionDateAndTimeFragmentToSummaryFragment(actionId=" + getActionId() + "){"
          + "initializeFrom=" + getInitializeFrom()
          + "}";
    }
  }
}
