package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/** Stand-in for Fabric: crash reporting is an outside service, so starting it accepts the call and does nothing more. */
public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}
