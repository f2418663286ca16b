/*
 * Carries one required String argument, statusName, between a Bundle and typed access. fromBundle
 * reads and validates it, toBundle writes it back, and Builder creates or edits a value set before
 * build(). Every way of creating an instance either stores a non-null statusName or throws
 * IllegalArgumentException, so getStatusName never returns null.
 */
package com.synelio.selfschedule.ui.mypatients.views;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class StatusDetailsFragmentArgs implements NavArgs {
  /**
   * Holds argument values keyed by name; only "statusName" is ever stored, always as a String,
   * which is why the getters cast without checking.
   */
  private final HashMap arguments = new HashMap();

  private StatusDetailsFragmentArgs() {
  }

  /**
   * Copies the entries rather than keeping the given map, so a Builder that keeps changing its own
   * map after build() leaves this instance unaffected.
   */
  private StatusDetailsFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static StatusDetailsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    StatusDetailsFragmentArgs __result = new StatusDetailsFragmentArgs();
    bundle.setClassLoader(StatusDetailsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("statusName")) {
      String statusName;
      statusName = bundle.getString("statusName");
      // A key that is present but holds null is rejected just like a missing key, so the resulting
      // instance always has a non-null statusName.
      if (statusName == null) {
        throw new IllegalArgumentException("Argument \"statusName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("statusName", statusName);
    } else {
      throw new IllegalArgumentException("Required argument \"statusName\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getStatusName() {
    return (String) arguments.get("statusName");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("statusName")) {
      String statusName = (String) arguments.get("statusName");
      __result.putString("statusName", statusName);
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
    StatusDetailsFragmentArgs that = (StatusDetailsFragmentArgs) object;
    if (arguments.containsKey("statusName") != that.arguments.containsKey("statusName")) {
      return false;
    }
    if (getStatusName() != null ? !getStatusName().equals(that.getStatusName()) : that.getStatusName() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // For statusName "a", whose hashCode is 97, this gives 31 * 1 + 97 = 128; equal names
    // therefore give equal hashes, which keeps hashCode consistent with equals.
    result = 31 * result + (getStatusName() != null ? getStatusName().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "StatusDetailsFragmentArgs{"
        + "statusName=" + getStatusName()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(StatusDetailsFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder(@NonNull String statusName) {
      if (statusName == null) {
        throw new IllegalArgumentException("Argument \"statusName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("statusName", statusName);
    }

    @NonNull
    public StatusDetailsFragmentArgs build() {
      // The constructor copies this builder's map, so build() can be called repeatedly and each
      // result stays independent of later setStatusName calls.
      StatusDetailsFragmentArgs result = new StatusDetailsFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setStatusName(@NonNull String statusName) {
      if (statusName == null) {
        throw new IllegalArgumentException("Argument \"statusName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("statusName", statusName);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getStatusName() {
      return (String) arguments.get("statusName");
    }
  }
}
