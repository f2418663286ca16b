/*
 * Holds the two required arguments of the patient details screen, a Patient array and a current
 * position, and converts them to and from a Bundle. fromBundle accepts an incoming Bundle only
 * when both keys are present and the array is non-null, and toBundle writes the same keys back.
 * The nested Builder starts from both values or from an existing instance and lets either be
 * replaced, and build copies its map into a new args object that exposes only getters.
 */
package com.synelio.selfschedule.ui.mypatients.views;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.synelio.selfschedule.data.models.local.Patient;

import java.util.Arrays;
import java.util.HashMap;

public class PatientsDetailsActivityArgs implements NavArgs {
  /**
   * Maps argument names to values; values are boxed, so currentPosition sits here as an Integer
   * and the getters unbox it.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used only by fromBundle, which either puts both keys or throws, so no instance made this way
   * is returned without them.
   */
  private PatientsDetailsActivityArgs() {
  }

  /**
   * Copies the builder's entries, so later builder setters don't change an already built instance;
   * the Patient array itself is shared, not cloned.
   */
  private PatientsDetailsActivityArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PatientsDetailsActivityArgs fromBundle(@NonNull Bundle bundle) {
    PatientsDetailsActivityArgs __result = new PatientsDetailsActivityArgs();
    // Gives the Bundle the class loader to use when unmarshalling Parcelables, so the stored
    // entries can be recreated as this app's Patient class.
    bundle.setClassLoader(PatientsDetailsActivityArgs.class.getClassLoader());
    if (bundle.containsKey("patients")) {
      Patient[] patients;
      // getParcelableArray returns a Parcelable[], which cannot be cast to Patient[], so the
      // elements are copied into a new Patient[]. System.arraycopy throws ArrayStoreException if
      // any element is not a Patient.
      Parcelable[] __array = bundle.getParcelableArray("patients");
      patients = null;
      if (__array != null) {
        patients = new Patient[__array.length];
        System.arraycopy(__array, 0, patients, 0, __array.length);
      }
      // A key that is present but maps to null lands here, so such a Bundle is rejected just as
      // one without the key is.
      if (patients == null) {
        throw new IllegalArgumentException("Argument \"patients\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("patients", patients);
    } else {
      throw new IllegalArgumentException("Required argument \"patients\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("currentPosition")) {
      int currentPosition;
      // The value is taken as is, with no check against the array length; a position of 4 with a
      // 3-element array is accepted.
      currentPosition = bundle.getInt("currentPosition");
      __result.arguments.put("currentPosition", currentPosition);
    } else {
      throw new IllegalArgumentException("Required argument \"currentPosition\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Patient[] getPatients() {
    return (Patient[]) arguments.get("patients");
  }

  @SuppressWarnings("unchecked")
  public int getCurrentPosition() {
    // Unboxes the stored Integer. Every way of building an instance puts this key, so the cast
    // never meets null.
    return (int) arguments.get("currentPosition");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("patients")) {
      Patient[] patients = (Patient[]) arguments.get("patients");
      // A Patient[] is passed where Parcelable[] is expected, which works because Java arrays are
      // covariant; fromBundle reverses this with its element copy.
      __result.putParcelableArray("patients", patients);
    }
    if (arguments.containsKey("currentPosition")) {
      int currentPosition = (int) arguments.get("currentPosition");
      __result.putInt("currentPosition", currentPosition);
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
    PatientsDetailsActivityArgs that = (PatientsDetailsActivityArgs) object;
    if (arguments.containsKey("patients") != that.arguments.containsKey("patients")) {
      return false;
    }
    if (getPatients() != null ? !getPatients().equals(that.getPatients()) : that.getPatients() != null) {
      return false;
    }
    if (arguments.containsKey("currentPosition") != that.arguments.containsKey("currentPosition")) {
      return false;
    }
    if (getCurrentPosition() != that.getCurrentPosition()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Arrays.hashCode folds the element hashes of the array. With array hash p and position c,
    // this yields 31 * (31 + p) + c.
    result = 31 * result + Arrays.hashCode(getPatients());
    result = 31 * result + getCurrentPosition();
    return result;
  }

  @Override
  public String toString() {
    return "PatientsDetailsActivityArgs{"
        + "patients=" + getPatients()
        + ", currentPosition=" + getCurrentPosition()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Both required values are taken up front, so a Builder is never missing a key that build's
     * result needs; a null array is refused here.
     */
    public Builder(@NonNull Patient[] patients, int currentPosition) {
      if (patients == null) {
        throw new IllegalArgumentException("Argument \"patients\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("patients", patients);
      this.arguments.put("currentPosition", currentPosition);
    }

    /**
     * Copies the entries of an existing instance so they can be changed and rebuilt without
     * touching the original.
     */
    public Builder(PatientsDetailsActivityArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public PatientsDetailsActivityArgs build() {
      PatientsDetailsActivityArgs result = new PatientsDetailsActivityArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setPatients(@NonNull Patient[] patients) {
      if (patients == null) {
        throw new IllegalArgumentException("Argument \"patients\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("patients", patients);
      return this;
    }

    @NonNull
    public Builder setCurrentPosition(int currentPosition) {
      this.arguments.put("currentPosition", currentPosition);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Patient[] getPatients() {
      return (Patient[]) arguments.get("patients");
    }

    @SuppressWarnings("unchecked")
    public int getCurrentPosition() {
      return (int) arguments.get("currentPosition");
    }
  }
}
