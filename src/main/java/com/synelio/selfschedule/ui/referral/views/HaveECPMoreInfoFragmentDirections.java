/*
 * Builds navigation requests for leaving the ECP more-info screen. It offers one screen-specific
 * action to the summary screen, which carries a required initializeFrom value, and pass-throughs
 * to the app-wide global actions. A caller gets an ActionHaveECPMoreInfoFragmentToSummaryFragment
 * from the static factory and may replace its value with setInitializeFrom. The object is then
 * used as NavDirections through getActionId and getArguments. The argument sits in a private map
 * from construction onward, so getArguments always writes it into the Bundle, picking Parcelable
 * or Serializable storage from the declared type.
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

public class HaveECPMoreInfoFragmentDirections {
  /**
   * Only static factories are offered, and the private constructor keeps this holder from being
   * instantiated.
   */
  private HaveECPMoreInfoFragmentDirections() {
  }

  /**
   * Validation happens in the constructor, so a null initializeFrom fails here with
   * IllegalArgumentException rather than later during navigation.
   */
  @NonNull
  public static ActionHaveECPMoreInfoFragmentToSummaryFragment actionHaveECPMoreInfoFragmentToSummaryFragment(
      @NonNull SummaryFragment.InitializeFrom initializeFrom) {
    return new ActionHaveECPMoreInfoFragmentToSummaryFragment(initializeFrom);
  }

  /**
   * This and the other global actions delegate unchanged to MainNavigationDirections, so this
   * screen reaches the shared destinations with the same action ids and argument handling as the
   * app-wide graph.
   */
  @NonNull
  public static NavDirections actionGlobalWizardFragment() {
    return MainNavigationDirections.actionGlobalWizardFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientNameFragment actionGlobalPatientNameFragment(
      ) {
    return MainNavigationDirections.actionGlobalPatientNameFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalDateAndTimeFragment actionGlobalDateAndTimeFragment(
      ) {
    return MainNavigationDirections.actionGlobalDateAndTimeFragment();
  }

  @NonNull
  public static NavDirections actionGlobalHome() {
    return MainNavigationDirections.actionGlobalHome();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientAddressFragment actionGlobalPatientAddressFragment(
      ) {
    return MainNavigationDirections.actionGlobalPatientAddressFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientPhoneFragment actionGlobalPatientPhoneFragment(
      ) {
    return MainNavigationDirections.actionGlobalPatientPhoneFragment();
  }

  @NonNull
  public static MainNavigationDirections.ActionGlobalHaveECPMoreInfoFragment actionGlobalHaveECPMoreInfoFragment(
      ) {
    return MainNavigationDirections.actionGlobalHaveECPMoreInfoFragment();
  }

  @NonNull
  public static NavDirections actionGlobalNotificationsFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalNotificationsFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalNotificationsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalNotificationsFragmentEnterRight();
  }

  @NonNull
  public static NavDirections actionGlobalMyPatientsFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalMyPatientsFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalSettingsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalSettingsFragmentEnterRight();
  }

  @NonNull
  public static NavDirections actionGlobalHomeFragmentEnterLeft() {
    return MainNavigationDirections.actionGlobalHomeFragmentEnterLeft();
  }

  @NonNull
  public static NavDirections actionGlobalMyPatientsFragmentEnterRight() {
    return MainNavigationDirections.actionGlobalMyPatientsFragmentEnterRight();
  }

  /**
   * Both arguments are forwarded without being checked or altered here.
   */
  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientsDetailsActivity actionGlobalPatientsDetailsActivity(
      @NonNull Patient[] patients, int currentPosition) {
    return MainNavigationDirections.actionGlobalPatientsDetailsActivity(patients, currentPosition);
  }

  public static class ActionHaveECPMoreInfoFragmentToSummaryFragment implements NavDirections {
    /**
     * Raw map from argument name to value. The constructor always stores initializeFrom, so the
     * key is present on every instance and getInitializeFrom never meets a missing entry.
     */
    private final HashMap arguments = new HashMap();

    private ActionHaveECPMoreInfoFragmentToSummaryFragment(
        @NonNull SummaryFragment.InitializeFrom initializeFrom) {
      if (initializeFrom == null) {
        throw new IllegalArgumentException("Argument \"initializeFrom\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("initializeFrom", initializeFrom);
    }

    /**
     * Replaces the value in place and returns this for chaining. The same null check as the
     * constructor keeps the value non-null.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public ActionHaveECPMoreInfoFragmentToSummaryFragment setInitializeFrom(
        @NonNull SummaryFragment.InitializeFrom initializeFrom) {
      if (initializeFrom == null) {
        throw new IllegalArgumentException("Argument \"initializeFrom\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("initializeFrom", initializeFrom);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("initializeFrom")) {
        SummaryFragment.InitializeFrom initializeFrom = (SummaryFragment.InitializeFrom) arguments.get("initializeFrom");
        // The storage branch is picked from the declared type, not the value. A Parcelable type is
        // written with putParcelable, otherwise a Serializable one with putSerializable, otherwise
        // navigation fails with UnsupportedOperationException. The null half of the test is not
        // reached from this class, because both entry points reject null.
        if (Parcelable.class.isAssignableFrom(SummaryFragment.InitializeFrom.class)
            || initializeFrom == null) {
          __result.putParcelable("initializeFrom", Parcelable.class.cast(initializeFrom));
        } else if (Serializable.class.isAssignableFrom(SummaryFragment.InitializeFrom.class)) {
          __result.putSerializable("initializeFrom", Serializable.class.cast(initializeFrom));
        } else {
          throw new UnsupportedOperationException(SummaryFragment.InitializeFrom.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Identifies this action in the navigation graph, and the id also feeds equals and hashCode.
      return R.id.action_haveECPMoreInfoFragment_to_summaryFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public SummaryFragment.InitializeFrom getInitializeFrom() {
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
      ActionHaveECPMoreInfoFragmentToSummaryFragment that = (ActionHaveECPMoreInfoFragmentToSummaryFragment) object;
      // Key presence is compared before the value so that a missing entry and one mapped to null
      // are not equal. In this class both instances always hold the key.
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
      // Uses a 31-based mix. With value hash h and action id a the result is 31 * (31 + h) + a, so
      // h = 5 and a = 100 gives 31 * 36 + 100 = 1216.
      result = 31 * result + (getInitializeFrom() != null ? getInitializeFrom().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionHaveECPMoreInfoFragmentToSummaryFragment(actionId=" + getActionId() + "){"
          + "initializeFrom=" + getInitializeFrom()
          + "}";
    }
  }
}
