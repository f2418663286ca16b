/*
 * Holds the isEditable flag handed to the patient phone screen and moves it between a Bundle and a
 * private HashMap. fromBundle always stores a value, with false when the key is absent, and
 * Builder fills the same map directly. getIsEditable, toBundle, equals and hashCode all read that
 * one map.
 */
package com.synelio.selfschedule.ui.referral.views;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PatientPhoneFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private PatientPhoneFragmentArgs() {
  }

  /**
   * putAll copies the entries, so the caller's map and these args stay independent.
   */
  private PatientPhoneFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PatientPhoneFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PatientPhoneFragmentArgs __result = new PatientPhoneFragmentArgs();
    bundle.setClassLoader(PatientPhoneFragmentArgs.class.getClassLoader());
    // Without the key the flag becomes false, so instances from here always hold a value; an empty
    // Bundle gives isEditable=false.
    if (bundle.containsKey("isEditable")) {
      boolean isEditable = bundle.getBoolean("isEditable");
      __result.arguments.put("isEditable", isEditable);
    } else {
      __result.arguments.put("isEditable", false);
    }
    return __result;
  }

  public boolean getIsEditable() {
    return (boolean) arguments.get("isEditable");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // The key is written only when stored, so args from an untouched Builder produce an empty
    // Bundle.
    if (arguments.containsKey("isEditable")) {
      boolean isEditable = (boolean) arguments.get("isEditable");
      __result.putBoolean("isEditable", isEditable);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    PatientPhoneFragmentArgs that = (PatientPhoneFragmentArgs) object;
    if (arguments.containsKey("isEditable") != that.arguments.containsKey("isEditable")) {
      return false;
    }
    if (getIsEditable() != that.getIsEditable()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // True hashes to 32, false to 31.
    result = 31 * result + (getIsEditable() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PatientPhoneFragmentArgs{"
        + "isEditable=" + getIsEditable()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the original's entries; edits to this builder leave the original unchanged.
     */
    public Builder(PatientPhoneFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder() {
    }

    @NonNull
    public PatientPhoneFragmentArgs build() {
      // The private constructor copies the map, so later builder changes do not alter the args
      // already built.
      PatientPhoneFragmentArgs result = new PatientPhoneFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setIsEditable(boolean isEditable) {
      arguments.put("isEditable", isEditable);
      return this;
    }

    public boolean getIsEditable() {
      // Unboxes the stored entry, so the flag must be set or copied in first.
      return (boolean) arguments.get("isEditable");
    }
  }
}
