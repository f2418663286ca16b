/*
 * Holds the arguments the patient decision screen receives, which is one slot type kept in a
 * private map. fromBundle reads it from an incoming Bundle, rejects a stored null and uses
 * ResponseTimeSlots.Type.UNKNOWN when the key is missing. toBundle writes it back using the
 * storage that matches its declared type. An instance built by Builder without setSlotType has no
 * entry, so getSlotType returns null and toBundle writes nothing.
 */
package com.synelio.selfschedule.ui.referral.views;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.synelio.selfschedule.data.models.remote.ResponseTimeSlots;

import java.io.Serializable;
import java.util.HashMap;

public class PatientDecisionFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private PatientDecisionFragmentArgs() {
  }

  private PatientDecisionFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PatientDecisionFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PatientDecisionFragmentArgs __result = new PatientDecisionFragmentArgs();
    // The class loader lets the Bundle resolve this app's classes when it unparcels the stored
    // slot type.
    bundle.setClassLoader(PatientDecisionFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("slotType")) {
      // The type check runs before reading, so a type that is neither Parcelable nor Serializable
      // fails with UnsupportedOperationException.
      if (Parcelable.class.isAssignableFrom(ResponseTimeSlots.Type.class) || Serializable.class.isAssignableFrom(ResponseTimeSlots.Type.class)) {
        ResponseTimeSlots.Type slotType = (ResponseTimeSlots.Type) bundle.get("slotType");
        // A key that is present but mapped to null is refused, unlike a missing key, which gets
        // the default below.
        if (slotType == null) {
          throw new IllegalArgumentException("Argument \"slotType\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("slotType", slotType);
      } else {
        throw new UnsupportedOperationException(ResponseTimeSlots.Type.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // This default applies when the sender left slotType out, as
      // PatientAddressFragmentDirections does until setSlotType is called.
      __result.arguments.put("slotType", ResponseTimeSlots.Type.UNKNOWN);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public ResponseTimeSlots.Type getSlotType() {
    return (ResponseTimeSlots.Type) arguments.get("slotType");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("slotType")) {
      ResponseTimeSlots.Type slotType = (ResponseTimeSlots.Type) arguments.get("slotType");
      // Parcelable types go through putParcelable, otherwise Serializable ones through
      // putSerializable, otherwise UnsupportedOperationException is thrown.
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
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    PatientDecisionFragmentArgs that = (PatientDecisionFragmentArgs) object;
    if (arguments.containsKey("slotType") != that.arguments.containsKey("slotType")) {
      return false;
    }
    if (getSlotType() != null ? !getSlotType().equals(that.getSlotType()) : that.getSlotType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // An absent slot type hashes as 0, giving 31. Otherwise the result is 31 plus the slot type's
    // hash.
    result = 31 * result + (getSlotType() != null ? getSlotType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PatientDecisionFragmentArgs{"
        + "slotType=" + getSlotType()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(PatientDecisionFragmentArgs original) {
      // Copies the entries, so builder changes do not reach the original, and build copies them
      // again into the new instance.
      this.arguments.putAll(original.arguments);
    }

    public Builder() {
    }

    @NonNull
    public PatientDecisionFragmentArgs build() {
      PatientDecisionFragmentArgs result = new PatientDecisionFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setSlotType(@NonNull ResponseTimeSlots.Type slotType) {
      if (slotType == null) {
        throw new IllegalArgumentException("Argument \"slotType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("slotType", slotType);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ResponseTimeSlots.Type getSlotType() {
      return (ResponseTimeSlots.Type) arguments.get("slotType");
    }
  }
}
