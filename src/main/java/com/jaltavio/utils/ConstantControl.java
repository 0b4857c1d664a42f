/*
 * Holds a crash-reporting on/off switch, set to enabled, and its app key.
 */
package com.jaltavio.utils;

public interface ConstantControl {

    boolean BUGLY_CONTROL = true;

    String BUGLY_KEY = "YOUR_BUGLY_APP_ID";
}
