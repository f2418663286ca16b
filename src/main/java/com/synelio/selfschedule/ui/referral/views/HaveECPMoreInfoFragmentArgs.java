/*
 * Holds the optional isEditable flag given to HaveECPMoreInfoFragment, kept in a private map under
 * the key "isEditable". fromBundle reads the flag with getBoolean, or falls back to false when the
 * Bundle lacks the key. toBundle writes the flag back only if the map holds it. The nested Builder
 * collects a flag, either from nothing or copied from an existing instance, and build passes that
 * map to the private copy constructor. Equality, hashing and text output all go through
 * getIsEditable.
 */
package com.synelio.selfschedule.ui.referral.views;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class HaveECPMoreInfoFragmentArgs implements NavArgs {
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private final HashMap arguments = new HashMap();

    @NonNull
    @SuppressWarnings("unused")
    public static HaveECPMoreInfoFragmentArgs fromBundle(@NonNull Bundle bundle) {
        HaveECPMoreInfoFragmentArgs __result = new HaveECPMoreInfoFragmentArgs();
        // The loader is set before any read, in the same way as for object-valued arguments, even
        // though a boolean needs no class lookup.
        bundle.setClassLoader(HaveECPMoreInfoFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("isEditable")) {
            boolean isEditable;
            isEditable = bundle.getBoolean("isEditable");
            __result.arguments.put("isEditable", isEditable);
        } else {
            // The default stored when the key is absent; with it, every instance from fromBundle
            // answers getIsEditable.
            __result.arguments.put("isEditable", false);
        }
        return __result;
    }

    @SuppressWarnings("WeakerAccess")
    private HaveECPMoreInfoFragmentArgs() {
    }

    @SuppressWarnings("unused")
    public boolean getIsEditable() {
        // The cast unboxes the stored Boolean, so the map must contain the key when this is
        // called.
        return (boolean) arguments.get("isEditable");
    }

    @SuppressWarnings("CopyConstructorMissesField")
    private HaveECPMoreInfoFragmentArgs(HashMap argumentsMap) {
        // Copies the builder's map, so changing the builder after build leaves the built instance
        // alone.
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unused")
    public @NonNull
    Bundle toBundle() {
        Bundle __result = new Bundle();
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
        HaveECPMoreInfoFragmentArgs that = (HaveECPMoreInfoFragmentArgs) object;
        // Instances differ if only one of them holds the key, even before the flags are compared.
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
        // Example: a true flag hashes to 31*1+1 = 32 and a false flag to 31, matching equals,
        // which compares only the flag once key presence agrees.
        result = 31 * result + (getIsEditable() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HaveECPMoreInfoFragmentArgs{"
                + "isEditable=" + getIsEditable()
                + "}";
    }

    public static class Builder {
        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unused")
        public Builder(HaveECPMoreInfoFragmentArgs original) {
            // Copies the other instance's map, so the Builder starts with the same flag.
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("unused")
        public Builder() {
        }

        @SuppressWarnings("unused")
        public @NonNull
        HaveECPMoreInfoFragmentArgs build() {
            HaveECPMoreInfoFragmentArgs result = new HaveECPMoreInfoFragmentArgs(arguments);
            return result;
        }

        @SuppressWarnings("unused")
        public @NonNull
        Builder setIsEditable(boolean isEditable) {
            // A later call overwrites the earlier value, because the same key is reused.
            this.arguments.put("isEditable", isEditable);
            return this;
        }

        @SuppressWarnings("unused")
        public boolean getIsEditable() {
            return (boolean) arguments.get("isEditable");
        }
    }
}
