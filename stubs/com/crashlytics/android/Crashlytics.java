package com.crashlytics.android;

/** Stand-in for Crashlytics, the kit handed to Fabric.with; it reports nothing. */
public class Crashlytics {
}
