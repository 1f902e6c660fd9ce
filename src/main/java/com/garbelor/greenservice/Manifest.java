/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.garbelor.greenservice;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.garbelor.greenservice.permission.JPUSH_MESSAGE";
    }
}
