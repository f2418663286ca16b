/*
 * Holds the isEditable flag handed to the patient name screen and converts it to and from a
 * Bundle. fromBundle always stores a value, falling back to false, while Builder lets callers
 * assemble the same map by hand. Both paths end in a private HashMap that getIsEditable, toBundle,
 * equals and hashCode read.
 */
package com.synelio.selfschedule.ui.referral.views;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PatientNameFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private PatientNameFragmentArgs() {
  }

  /**
   * Copies the given map with putAll, so the new args own their entries apart from the caller's
   * map.
   */
  private PatientNameFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PatientNameFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PatientNameFragmentArgs __result = new PatientNameFragmentArgs();
    bundle.setClassLoader(PatientNameFragmentArgs.class.getClassLoader());
    // A missing key becomes false, so an instance made here always answers getIsEditable; an empty
    // Bundle yields isEditable=false.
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
    // Writes the key only when stored, so args built from an empty Builder turn into an empty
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
    PatientNameFragmentArgs that = (PatientNameFragmentArgs) object;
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
    // Gives 32 for true and 31 for false.
    result = 31 * result + (getIsEditable() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PatientNameFragmentArgs{"
        + "isEditable=" + getIsEditable()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the original's entries so changing this builder leaves the original as it was.
     */
    public Builder(PatientNameFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder() {
    }

    @NonNull
    public PatientNameFragmentArgs build() {
      // The constructor copies the map, so later setIsEditable calls on this builder do not reach
      // the returned args.
      PatientNameFragmentArgs result = new PatientNameFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setIsEditable(boolean isEditable) {
      arguments.put("isEditable", isEditable);
      return this;
    }

    public boolean getIsEditable() {
      // Unboxes the entry, so it needs setIsEditable or a copied original first.
      return (boolean) arguments.get("isEditable");
    }
  }
}
