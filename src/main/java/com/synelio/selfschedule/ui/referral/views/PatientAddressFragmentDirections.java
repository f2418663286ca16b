/*
 * Builds navigation requests for leaving the patient-address screen. It offers one screen-specific
 * action to the patient decision screen and pass-throughs to the app-wide global actions. The
 * screen-specific action starts with no arguments, and setSlotType may add a slot type before the
 * object is used as NavDirections. When no slot type is set, getArguments leaves the key out of
 * the Bundle, and PatientDecisionFragmentArgs.fromBundle reads a missing key as
 * ResponseTimeSlots.Type.UNKNOWN.
 */
package com.synelio.selfschedule.ui.referral.views;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.synelio.selfschedule.MainNavigationDirections;
import com.synelio.selfschedule.R;
import com.synelio.selfschedule.data.models.local.Patient;
import com.synelio.selfschedule.data.models.remote.ResponseTimeSlots;

import java.io.Serializable;
import java.util.HashMap;

public class PatientAddressFragmentDirections {
  /**
   * Only static factories are offered, and the private constructor prevents instances.
   */
  private PatientAddressFragmentDirections() {
  }

  /**
   * This and the other global actions forward unchanged to MainNavigationDirections, so their ids
   * and argument handling are the shared ones.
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

  /**
   * Returns an action with an empty argument map. Chain setSlotType to pass a slot type.
   */
  @NonNull
  public static ActionPatientAddressFragmentToPatientDecisionFragment actionPatientAddressFragmentToPatientDecisionFragment(
      ) {
    return new ActionPatientAddressFragmentToPatientDecisionFragment();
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

  @NonNull
  public static MainNavigationDirections.ActionGlobalPatientsDetailsActivity actionGlobalPatientsDetailsActivity(
      @NonNull Patient[] patients, int currentPosition) {
    // Both arguments are forwarded without being checked or altered here.
    return MainNavigationDirections.actionGlobalPatientsDetailsActivity(patients, currentPosition);
  }

  public static class ActionPatientAddressFragmentToPatientDecisionFragment implements NavDirections {
    /**
     * Raw map from argument name to value. slotType is the only key, and it stays absent until
     * setSlotType is called.
     */
    private final HashMap arguments = new HashMap();

    private ActionPatientAddressFragmentToPatientDecisionFragment() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionPatientAddressFragmentToPatientDecisionFragment setSlotType(
        @NonNull ResponseTimeSlots.Type slotType) {
      // Null is refused so that, once the entry is present, it always holds a real slot type.
      if (slotType == null) {
        throw new IllegalArgumentException("Argument \"slotType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("slotType", slotType);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // When slotType was never set, nothing is written and the receiver applies its own default.
      if (arguments.containsKey("slotType")) {
        ResponseTimeSlots.Type slotType = (ResponseTimeSlots.Type) arguments.get("slotType");
        // Storage is chosen from the declared type. Parcelable types use putParcelable, otherwise
        // Serializable ones use putSerializable, otherwise UnsupportedOperationException is thrown
        // when the arguments are built.
        if (Parcelable.class.isAssignableFrom(ResponseTimeSlots.Type.class)
            || slotType == null) {
          __result.putParcelable("slotType", Parcelable.class.cast(slotType));
        } else if (Serializable.class.isAssignableFrom(ResponseTimeSlots.Type.class)) {
          __result.putSerializable("slotType", Serializable.class.cast(slotType));
        } else {
          throw new UnsupportedOperationException(ResponseTimeSlots.Type.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_patientAddressFragment_to_patientDecisionFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ResponseTimeSlots.Type getSlotType() {
      // Returns null while the key is absent, that is, until setSlotType is called.
      return (ResponseTimeSlots.Type) arguments.get("slotType");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPatientAddressFragmentToPatientDecisionFragment that = (ActionPatientAddressFragmentToPatientDecisionFragment) object;
      // An unset action equals only another unset one. When both are set, the slot types must be
      // equal, and the action ids must match as well.
      if (arguments.containsKey("slotType") != that.arguments.containsKey("slotType")) {
        return false;
      }
      if (getSlotType() != null ? !getSlotType().equals(that.getSlotType()) : that.getSlotType() != null) {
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
      // An unset slot type counts as 0, so an unset action hashes to 31 * 31 + a = 961 + a for
      // action id a.
      result = 31 * result + (getSlotType() != null ? getSlotType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPatientAddressFragmentToPatientDecisionFragment(actionId=" + getActionId() + "){"
          + "slotType=" + getSlotType()
          + "}";
    }
  }
}
