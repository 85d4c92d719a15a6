/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.brivotra.minicourse;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.brivotra.minicourse.permission.JPUSH_MESSAGE";
    }
}
