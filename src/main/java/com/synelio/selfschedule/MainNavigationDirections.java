/*
 * Builds the navigation directions that lead to the app's global destinations. Plain transitions
 * return an ActionOnlyNavDirections, which holds only an action id and an empty argument Bundle.
 * The patient name, phone, address, date-and-time and HaveECPMoreInfo actions get small builders
 * that hold one optional isEditable flag. The patient details action gets a builder that holds a
 * Patient array and a position. Each builder keeps its values in a private map and turns them into
 * a Bundle when getArguments is called. Its equals, hashCode and toString read the same getters,
 * so builders with equal values and the same action id compare equal.
 */
package com.synelio.selfschedule;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.synelio.selfschedule.data.models.local.Patient;

import java.util.Arrays;
import java.util.HashMap;

public class MainNavigationDirections {
  /**
   * The constructor is private, so only the static factories below are used and the class is never
   * instantiated.
   */
  private MainNavigationDirections() {
  }

  /**
   * Each plain factory builds a new object around one fixed action id. EnterRight and EnterLeft
   * are separate ids, so the caller chooses between them by calling a different method, not by
   * passing an argument.
   */
  @NonNull
  public static NavDirections actionGlobalNotificationsFragmentEnterRight() {
    return new ActionOnlyNavDirections(R.id.action_global_notificationsFragment_enter_right);
  }

  @NonNull
  public static NavDirections actionGlobalNotificationsFragmentEnterLeft() {
    return new ActionOnlyNavDirections(R.id.action_global_notificationsFragment_enter_left);
  }

  @NonNull
  public static NavDirections actionGlobalMyPatientsFragmentEnterRight() {
    return new ActionOnlyNavDirections(R.id.action_global_myPatientsFragment_enter_right);
  }

  @NonNull
  public static NavDirections actionGlobalMyPatientsFragmentEnterLeft() {
    return new ActionOnlyNavDirections(R.id.action_global_myPatientsFragment_enter_left);
  }

  @NonNull
  public static NavDirections actionGlobalHomeFragmentEnterLeft() {
    return new ActionOnlyNavDirections(R.id.action_global_homeFragment_enter_left);
  }

  @NonNull
  public static NavDirections actionGlobalHome() {
    return new ActionOnlyNavDirections(R.id.action_global_home);
  }

  @NonNull
  public static NavDirections actionGlobalSettingsFragmentEnterRight() {
    return new ActionOnlyNavDirections(R.id.action_global_settingsFragment_enter_right);
  }

  @NonNull
  public static NavDirections actionGlobalWizardFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_wizardFragment);
  }

  /**
   * Returns a builder with isEditable unset, which reads as false. Callers chain setIsEditable
   * before navigating to change it.
   */
  @NonNull
  public static ActionGlobalPatientNameFragment actionGlobalPatientNameFragment() {
    return new ActionGlobalPatientNameFragment();
  }

  @NonNull
  public static ActionGlobalPatientPhoneFragment actionGlobalPatientPhoneFragment() {
    return new ActionGlobalPatientPhoneFragment();
  }

  @NonNull
  public static ActionGlobalPatientAddressFragment actionGlobalPatientAddressFragment() {
    return new ActionGlobalPatientAddressFragment();
  }

  @NonNull
  public static ActionGlobalDateAndTimeFragment actionGlobalDateAndTimeFragment() {
    return new ActionGlobalDateAndTimeFragment();
  }

  @NonNull
  public static ActionGlobalHaveECPMoreInfoFragment actionGlobalHaveECPMoreInfoFragment() {
    return new ActionGlobalHaveECPMoreInfoFragment();
  }

  /**
   * Both values are required here, unlike in the flag builders. A null patients array makes the
   * constructor throw IllegalArgumentException.
   */
  @NonNull
  public static ActionGlobalPatientsDetailsActivity actionGlobalPatientsDetailsActivity(
      @NonNull Patient[] patients, int currentPosition) {
    return new ActionGlobalPatientsDetailsActivity(patients, currentPosition);
  }

  /**
   * Directions for the patient name action, carrying one optional isEditable flag.
   */
  public static class ActionGlobalPatientNameFragment implements NavDirections {
    /**
     * Raw map from argument name to boxed value. A key exists only after its setter has run, and
     * getIsEditable falls back to false when it is missing.
     */
    private final HashMap arguments = new HashMap();

    private ActionGlobalPatientNameFragment() {
    }

    /**
     * Returns this so calls can be chained. Calling it again overwrites the earlier value.
     */
    @NonNull
    public ActionGlobalPatientNameFragment setIsEditable(boolean isEditable) {
      this.arguments.put("isEditable", isEditable);
      return this;
    }

    /**
     * Builds a new Bundle on each call and always writes isEditable. If the flag was never set,
     * the destination receives false rather than a missing key.
     */
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putBoolean("isEditable", getIsEditable());
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_patientNameFragment;
    }

    /**
     * The cast unboxes the stored Boolean. When nothing is stored the result is false.
     */
    public boolean getIsEditable() {
      if (arguments.containsKey("isEditable")) {
        return (boolean) arguments.get("isEditable");
      }
      return false;
    }

    /**
     * Compares the flag and the action id. A builder that never set the flag equals one that set
     * it to false, because both read false.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalPatientNameFragment that = (ActionGlobalPatientNameFragment) object;
      if (getIsEditable() != that.getIsEditable()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Combines the flag and the action id with the usual factor of 31, matching equals. With
     * isEditable true, 31*1+1 gives 32, and 32*31 gives 992 plus the action id. With false, the
     * result is 961 plus the action id.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getIsEditable() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * Prints the values through the getters, so an unset flag shows as isEditable=false.
     */
    @Override
    public String toString() {
      return "ActionGlobalPatientNameFragment(actionId=" + getActionId() + "){"
          + "isEditable=" + getIsEditable()
          + "}";
    }
  }

  /**
   * Same shape as the name builder, bound to the patient phone action.
   */
  public static class ActionGlobalPatientPhoneFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalPatientPhoneFragment() {
    }

    @NonNull
    public ActionGlobalPatientPhoneFragment setIsEditable(boolean isEditable) {
      // The boolean is autoboxed into the raw map, and getIsEditable unboxes it again.
      this.arguments.put("isEditable", isEditable);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putBoolean("isEditable", getIsEditable());
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_patientPhoneFragment;
    }

    public boolean getIsEditable() {
      if (arguments.containsKey("isEditable")) {
        return (boolean) arguments.get("isEditable");
      }
      return false;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalPatientPhoneFragment that = (ActionGlobalPatientPhoneFragment) object;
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
      result = 31 * result + (getIsEditable() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalPatientPhoneFragment(actionId=" + getActionId() + "){"
          + "isEditable=" + getIsEditable()
          + "}";
    }
  }

  /**
   * Same shape again, bound to the patient address action. Each instance owns its own map, so its
   * flag is separate from every other builder's.
   */
  public static class ActionGlobalPatientAddressFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalPatientAddressFragment() {
    }

    @NonNull
    public ActionGlobalPatientAddressFragment setIsEditable(boolean isEditable) {
      this.arguments.put("isEditable", isEditable);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putBoolean("isEditable", getIsEditable());
      return __result;
    }

    /**
     * The id is fixed per class and is part of equals, hashCode and toString.
     */
    @Override
    public int getActionId() {
      return R.id.action_global_patientAddressFragment;
    }

    public boolean getIsEditable() {
      if (arguments.containsKey("isEditable")) {
        return (boolean) arguments.get("isEditable");
      }
      return false;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalPatientAddressFragment that = (ActionGlobalPatientAddressFragment) object;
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
      result = 31 * result + (getIsEditable() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalPatientAddressFragment(actionId=" + getActionId() + "){"
          + "isEditable=" + getIsEditable()
          + "}";
    }
  }

  /**
   * Builder for the date-and-time action, with the same optional isEditable flag defaulting to
   * false.
   */
  public static class ActionGlobalDateAndTimeFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalDateAndTimeFragment() {
    }

    @NonNull
    public ActionGlobalDateAndTimeFragment setIsEditable(boolean isEditable) {
      this.arguments.put("isEditable", isEditable);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putBoolean("isEditable", getIsEditable());
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_dateAndTimeFragment;
    }

    public boolean getIsEditable() {
      if (arguments.containsKey("isEditable")) {
        return (boolean) arguments.get("isEditable");
      }
      return false;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalDateAndTimeFragment that = (ActionGlobalDateAndTimeFragment) object;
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
      result = 31 * result + (getIsEditable() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalDateAndTimeFragment(actionId=" + getActionId() + "){"
          + "isEditable=" + getIsEditable()
          + "}";
    }
  }

  /**
   * Builder for the HaveECPMoreInfo action. Even with the same flag value it never equals another
   * builder class, because equals first requires the exact same class.
   */
  public static class ActionGlobalHaveECPMoreInfoFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalHaveECPMoreInfoFragment() {
    }

    @NonNull
    public ActionGlobalHaveECPMoreInfoFragment setIsEditable(boolean isEditable) {
      this.arguments.put("isEditable", isEditable);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putBoolean("isEditable", getIsEditable());
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_haveECPMoreInfoFragment;
    }

    public boolean getIsEditable() {
      if (arguments.containsKey("isEditable")) {
        return (boolean) arguments.get("isEditable");
      }
      return false;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalHaveECPMoreInfoFragment that = (ActionGlobalHaveECPMoreInfoFragment) object;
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
      result = 31 * result + (getIsEditable() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalHaveECPMoreInfoFragment(actionId=" + getActionId() + "){"
          + "isEditable=" + getIsEditable()
          + "}";
    }
  }

  /**
   * Directions to the patient details activity, carrying a Patient array and a position within it.
   * The constructor sets both keys, so the getters always find them.
   */
  public static class ActionGlobalPatientsDetailsActivity implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalPatientsDetailsActivity(@NonNull Patient[] patients, int currentPosition) {
      if (patients == null) {
        throw new IllegalArgumentException("Argument \"patients\" is marked as non-null but was passed a null value.");
      }
      // The array reference is stored, not copied. Later changes to the caller's array therefore
      // show up in getArguments, equals and hashCode.
      this.arguments.put("patients", patients);
      this.arguments.put("currentPosition", currentPosition);
    }

    /**
     * Replaces the array under the same null rule as the constructor and returns this for
     * chaining.
     */
    @NonNull
    public ActionGlobalPatientsDetailsActivity setPatients(@NonNull Patient[] patients) {
      if (patients == null) {
        throw new IllegalArgumentException("Argument \"patients\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("patients", patients);
      return this;
    }

    /**
     * Any int is accepted and stored boxed, exactly as given.
     */
    @NonNull
    public ActionGlobalPatientsDetailsActivity setCurrentPosition(int currentPosition) {
      this.arguments.put("currentPosition", currentPosition);
      return this;
    }

    /**
     * putParcelableArray takes the Patient array because Patient is Parcelable. Both values are
     * written under the same key names the map uses.
     */
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putParcelableArray("patients", getPatients());
      __result.putInt("currentPosition", getCurrentPosition());
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_patientsDetailsActivity;
    }

    /**
     * Casts the stored Object back to Patient[]. It cannot be null, because the constructor and
     * setPatients reject null.
     */
    @NonNull
    public Patient[] getPatients() {
      return (Patient[]) arguments.get("patients");
    }

    /**
     * Unboxes the Integer that the constructor or setCurrentPosition put in the map.
     */
    public int getCurrentPosition() {
      return (int) arguments.get("currentPosition");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalPatientsDetailsActivity that = (ActionGlobalPatientsDetailsActivity) object;
      // Arrays.equals compares element by element using each Patient's equals, so two separate
      // arrays with equal contents in the same order still match.
      if (!Arrays.equals(getPatients(), that.getPatients())) {
        return false;
      }
      if (getCurrentPosition() != that.getCurrentPosition()) {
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
      // Arrays.hashCode hashes the elements, which keeps hashCode consistent with the element-wise
      // equals.
      result = 31 * result + Arrays.hashCode(getPatients());
      result = 31 * result + getCurrentPosition();
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * Arrays.toString prints each Patient through its own toString.
     */
    @Override
    public String toString() {
      return "ActionGlobalPatientsDetailsActivity(actionId=" + getActionId() + "){"
          + "patients=" + Arrays.toString(getPatients())
          + ", currentPosition=" + getCurrentPosition()
          + "}";
    }
  }
}
