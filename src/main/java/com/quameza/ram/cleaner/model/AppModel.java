package com.quameza.ram.cleaner.model;

/**
 * One installed app as the app manager lists it.
 */
public class AppModel {
    public String mName;
    public String mPackageName;
    /** Size of the app's APK file in bytes. */
    public long appsizelong;
    public boolean isSelected;
}
