package com.talrabex.price;

public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, prefixed with the package name com.talrabex.price.
         */
        public static final String C2D_MESSAGE="com.talrabex.price.permission.C2D_MESSAGE";
    }
}
