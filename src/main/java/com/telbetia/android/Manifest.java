/*
 * Holds the custom permission name as a string constant.
 */
package com.telbetia.android;

public final class Manifest {
    public static final class permission {
        public static final String HOLLY_10010_HB="android.permission.HOLLY_10010_HB";
    } 
}
