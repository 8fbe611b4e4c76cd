/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.pelvetec.express;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pelvetec.express.permission.JPUSH_MESSAGE";
    }
}
