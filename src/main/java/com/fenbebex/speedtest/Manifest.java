/*
 * Holds the full name of the app's C2D_MESSAGE permission as a string constant.
 */
package com.fenbebex.speedtest;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenbebex.speedtest.permission.C2D_MESSAGE";
    }
}
