/*
 * Holds the one required argument, initializeFor, that AssessmentCompletedFragment receives,
 * storing it in a private map under the key "initializeFor". fromBundle reads the value out of a
 * Bundle and rejects it when it is missing or null. toBundle writes it back, using putParcelable
 * or putSerializable depending on the interfaces the type implements. The nested Builder fills its
 * own map, either from a non-null value or by copying an existing instance, and build hands that
 * map to the private copy constructor; equals, hashCode and toString all read the value through
 * getInitializeFor.
 */
package com.synelio.selfschedule.ui.referral.views;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class AssessmentCompletedFragmentArgs implements NavArgs {
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private final HashMap arguments = new HashMap();

    @NonNull
    @SuppressWarnings("unused")
    public static AssessmentCompletedFragmentArgs fromBundle(@NonNull Bundle bundle) {
        AssessmentCompletedFragmentArgs __result = new AssessmentCompletedFragmentArgs();
        // The Bundle uses this loader when it unparcels its contents, so the app's InitializeFor
        // type can be resolved by the get call below.
        bundle.setClassLoader(AssessmentCompletedFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("initializeFor")) {
            // The check looks at the class, not the value, so it gives the same answer on every
            // call; a type that is neither Parcelable nor Serializable makes every bundle carrying
            // the key fail with UnsupportedOperationException.
            if (Parcelable.class.isAssignableFrom(AssessmentCompletedFragment.InitializeFor.class) ||
                    Serializable.class.isAssignableFrom(AssessmentCompletedFragment.InitializeFor.class)) {
                AssessmentCompletedFragment.InitializeFor initializeFor = (AssessmentCompletedFragment.InitializeFor) bundle.get("initializeFor");
                // A key that is present but holds null is rejected as well as an absent key, so a
                // successful fromBundle always leaves a non-null value in the map.
                if (initializeFor == null) {
                    throw new IllegalArgumentException("Argument \"initializeFor\" is marked as non-null but was passed a null value.");
                }
                __result.arguments.put("initializeFor", initializeFor);
            } else {
                throw new UnsupportedOperationException(AssessmentCompletedFragment.InitializeFor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // The argument has no default, so a bundle without the key cannot produce an instance.
            throw new IllegalArgumentException("Required argument \"initializeFor\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    /**
     * Private, so instances come only from fromBundle or Builder.build.
     */
    @SuppressWarnings("WeakerAccess")
    private AssessmentCompletedFragmentArgs() {
    }

    @SuppressWarnings("unused")
    public @NonNull
    AssessmentCompletedFragment.InitializeFor getInitializeFor() {
        return (AssessmentCompletedFragment.InitializeFor) arguments.get("initializeFor");
    }

    @SuppressWarnings("CopyConstructorMissesField")
    private AssessmentCompletedFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unused")
    public @NonNull
    Bundle toBundle() {
        Bundle __result = new Bundle();
        // When the key is absent nothing is written, and the empty Bundle that results would be
        // rejected by fromBundle.
        if (arguments.containsKey("initializeFor")) {
            AssessmentCompletedFragment.InitializeFor initializeFor = (AssessmentCompletedFragment.InitializeFor) arguments.get("initializeFor");
            // Parcelable is tested first, so a type implementing both interfaces is written with
            // putParcelable; a null value also takes this branch, because casting null succeeds
            // for any class.
            if (Parcelable.class.isAssignableFrom(AssessmentCompletedFragment.InitializeFor.class) || initializeFor == null) {
                __result.putParcelable("initializeFor", (Parcelable) Parcelable.class.cast(initializeFor));
            } else if (Serializable.class.isAssignableFrom(AssessmentCompletedFragment.InitializeFor.class)) {
                __result.putSerializable("initializeFor", (Serializable) Serializable.class.cast(initializeFor));
            } else {
                throw new UnsupportedOperationException(AssessmentCompletedFragment.InitializeFor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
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
        AssessmentCompletedFragmentArgs that = (AssessmentCompletedFragmentArgs) object;
        // Key presence is compared first, so an instance lacking the key never equals one that
        // holds it.
        if (arguments.containsKey("initializeFor") != that.arguments.containsKey("initializeFor")) {
            return false;
        }
        if (getInitializeFor() != null ? !getInitializeFor().equals(that.getInitializeFor()) : that.getInitializeFor() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds the value's hash into the usual 31-multiplier sum starting at 1, so equal values
        // give equal hashes as equals requires; null contributes 0.
        result = 31 * result + (getInitializeFor() != null ? getInitializeFor().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AssessmentCompletedFragmentArgs{"
                + "initializeFor=" + getInitializeFor()
                + "}";
    }

    public static class Builder {
        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unused")
        public Builder(AssessmentCompletedFragmentArgs original) {
            // Copies the map entries only; the InitializeFor object itself is shared, not
            // duplicated.
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("WeakerAccess")
        public Builder(@NonNull AssessmentCompletedFragment.InitializeFor initializeFor) {
            // @NonNull does not stop a null at run time, so this check enforces it.
            if (initializeFor == null) {
                throw new IllegalArgumentException("Argument \"initializeFor\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("initializeFor", initializeFor);
        }

        @SuppressWarnings("unused")
        public @NonNull
        AssessmentCompletedFragmentArgs build() {
            AssessmentCompletedFragmentArgs result = new AssessmentCompletedFragmentArgs(arguments);
            return result;
        }

        @SuppressWarnings("unused")
        public @NonNull
        Builder setInitializeFor(@NonNull AssessmentCompletedFragment.InitializeFor initializeFor) {
            if (initializeFor == null) {
                throw new IllegalArgumentException("Argument \"initializeFor\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("initializeFor", initializeFor);
            // Returns this so several calls can be chained before build.
            return this;
        }

        @SuppressWarnings("unused")
        public @NonNull
        AssessmentCompletedFragment.InitializeFor getInitializeFor() {
            return (AssessmentCompletedFragment.InitializeFor) arguments.get("initializeFor");
        }
    }
}
