/*
 * Holds the custom JPush message permission name as a compile-time constant.
 */
package com.telvavan;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.telvavan.permission.JPUSH_MESSAGE";
    }
}
