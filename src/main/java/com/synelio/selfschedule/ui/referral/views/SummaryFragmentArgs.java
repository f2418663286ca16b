/*
 * Carries the one required argument, "initializeFrom", for the summary screen, converting between
 * a Bundle and a typed object. fromBundle reads and checks the Bundle key and stores it in a
 * private HashMap. getInitializeFrom reads it back, and toBundle writes it out again as a
 * Parcelable or a Serializable, depending on what InitializeFrom implements. Builder copies or
 * seeds its own map, and build() copies that map into a new instance. equals and hashCode look
 * only at that one value.
 */
package com.synelio.selfschedule.ui.referral.views;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.synelio.selfschedule.ui.referral.views.SummaryFragment.InitializeFrom;

import java.io.Serializable;
import java.util.HashMap;

public class SummaryFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name and holding at most the "initializeFrom" entry; the map is raw-typed,
   * so each read casts the value back.
   */
  private final HashMap arguments = new HashMap();

  private SummaryFragmentArgs() {
  }

  private SummaryFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static SummaryFragmentArgs fromBundle(@NonNull Bundle bundle) {
    SummaryFragmentArgs __result = new SummaryFragmentArgs();
    // Sets the class loader before any read so the Bundle can unparcel InitializeFrom, a class of
    // this app, when get is called below.
    bundle.setClassLoader(SummaryFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("initializeFrom")) {
      // The test is on the class, not on the value, so it gives the same answer on every call. An
      // enum InitializeFrom passes because every enum is Serializable.
      if (Parcelable.class.isAssignableFrom(InitializeFrom.class) || Serializable.class.isAssignableFrom(InitializeFrom.class)) {
        InitializeFrom initializeFrom = (InitializeFrom) bundle.get("initializeFrom");
        // A key that is present but mapped to null is rejected, so the map never receives a null
        // from this path.
        if (initializeFrom == null) {
          throw new IllegalArgumentException("Argument \"initializeFrom\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("initializeFrom", initializeFrom);
      }
      else {
        throw new UnsupportedOperationException(InitializeFrom.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    else {
      // There is no default to fall back on, so a Bundle without the key is an error rather than
      // an empty args object.
      throw new IllegalArgumentException("Required argument \"initializeFrom\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public InitializeFrom getInitializeFrom() {
    // fromBundle either stores a non-null value or throws, and both Builder constructors require
    // one, so instances reached through them return non-null here.
    return (InitializeFrom) arguments.get("initializeFrom");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("initializeFrom")) {
      InitializeFrom initializeFrom = (InitializeFrom) arguments.get("initializeFrom");
      // Parcelable is chosen before Serializable, so a type implementing both is written with
      // putParcelable.
      if (Parcelable.class.isAssignableFrom(InitializeFrom.class) || initializeFrom == null) {
        __result.putParcelable("initializeFrom", (Parcelable) Parcelable.class.cast(initializeFrom));
      }
      else if (Serializable.class.isAssignableFrom(InitializeFrom.class)) {
        __result.putSerializable("initializeFrom", (Serializable) Serializable.class.cast(initializeFrom));
      }
      else {
        throw new UnsupportedOperationException(InitializeFrom.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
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
    SummaryFragmentArgs that = (SummaryFragmentArgs) object;
    // Key presence is compared first, so an instance holding the key never equals one lacking it.
    if (arguments.containsKey("initializeFrom") != that.arguments.containsKey("initializeFrom")) {
      return false;
    }
    if (getInitializeFrom() != null ? !getInitializeFrom().equals(that.getInitializeFrom()) : that.getInitializeFrom() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Equal args give equal hashes; for example, a null value gives 31 * 1 + 0 = 31.
    result = 31 * result + (getInitializeFrom() != null ? getInitializeFrom().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SummaryFragmentArgs{"
        + "initializeFrom=" + getInitializeFrom()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the entries of an existing args object, so one field can be changed without touching
     * the original.
     */
    public Builder(SummaryFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder(@NonNull InitializeFrom initializeFrom) {
      if (initializeFrom == null) {
        throw new IllegalArgumentException("Argument \"initializeFrom\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("initializeFrom", initializeFrom);
    }

    @NonNull
    public SummaryFragmentArgs build() {
      // The constructor copies the map, so setter calls on this Builder after build() do not reach
      // the built args.
      SummaryFragmentArgs result = new SummaryFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setInitializeFrom(@NonNull InitializeFrom initializeFrom) {
      if (initializeFrom == null) {
        throw new IllegalArgumentException("Argument \"initializeFrom\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("initializeFrom", initializeFrom);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public InitializeFrom getInitializeFrom() {
      return (InitializeFrom) arguments.get("initializeFrom");
    }
  }
}
