/*
 * Exposes the app's JPush message permission name as a string constant.
 */
package com.dy.dyapp30;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dy.dyapp30.permission.JPUSH_MESSAGE";

        public permission() {
        }
    }
}
