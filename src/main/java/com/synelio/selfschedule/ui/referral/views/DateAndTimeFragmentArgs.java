/*
 * Carries the optional isEditable flag for DateAndTimeFragment in a private map under the key
 * "isEditable". fromBundle copies the flag from a Bundle, or stores false when the key is absent,
 * and toBundle writes it back with putBoolean. The nested Builder starts either empty or as a copy
 * of an existing instance and passes its map to the private copy constructor in build. equals,
 * hashCode and toString read the flag through getIsEditable.
 */
package com.synelio.selfschedule.ui.referral.views;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class DateAndTimeFragmentArgs implements NavArgs {
  @SuppressWarnings("MismatchedReadAndWriteOfArray")
  private final HashMap arguments = new HashMap();

  @NonNull
  @SuppressWarnings("unused")
  public static DateAndTimeFragmentArgs fromBundle(@NonNull Bundle bundle) {
    DateAndTimeFragmentArgs __result = new DateAndTimeFragmentArgs();
    bundle.setClassLoader(DateAndTimeFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("isEditable")) {
      boolean isEditable;
      isEditable = bundle.getBoolean("isEditable");
      __result.arguments.put("isEditable", isEditable);
    } else {
      // A missing key means false, so fromBundle(new Bundle()) yields an instance whose
      // getIsEditable returns false.
      __result.arguments.put("isEditable", false);
    }
    return __result;
  }

  @SuppressWarnings("WeakerAccess")
  private DateAndTimeFragmentArgs() {
  }

  @SuppressWarnings("unused")
  public boolean getIsEditable() {
    // Unboxes the stored Boolean; an instance made by fromBundle always has the key, because both
    // branches above store a value.
    return (boolean) arguments.get("isEditable");
  }

  @SuppressWarnings("CopyConstructorMissesField")
  private DateAndTimeFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unused")
  public @NonNull
  Bundle toBundle() {
    Bundle __result = new Bundle();
    // The key is written only when the map holds it, so fromBundle of the result gives back the
    // same flag, or false if nothing was written.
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
    DateAndTimeFragmentArgs that = (DateAndTimeFragmentArgs) object;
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
    // The flag counts as 1 or 0 in the 31-multiplier hash: true gives 31*1+1 = 32 and false gives
    // 31.
    result = 31 * result + (getIsEditable() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DateAndTimeFragmentArgs{"
        + "isEditable=" + getIsEditable()
        + "}";
  }

  public static class Builder {
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unused")
    public Builder(DateAndTimeFragmentArgs original) {
      // Copies the other instance's entries so one flag can be changed without touching the
      // original.
      this.arguments.putAll(original.arguments);
    }

    /**
     * Starts with an empty map; unlike fromBundle, no false default is stored here, so only
     * setIsEditable puts the key in.
     */
    @SuppressWarnings("unused")
    public Builder() {
    }

    @SuppressWarnings("unused")
    public @NonNull
    DateAndTimeFragmentArgs build() {
      DateAndTimeFragmentArgs result = new DateAndTimeFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unused")
    public @NonNull
    Builder setIsEditable(boolean isEditable) {
      this.arguments.put("isEditable", isEditable);
      return this;
    }

    @SuppressWarnings("unused")
    public boolean getIsEditable() {
      return (boolean) arguments.get("isEditable");
    }
  }
}
