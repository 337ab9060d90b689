/*
 * Stand-in for Fabric's SDK (io.fabric.sdk.android), which no registry serves in a usable form.
 * Fabric.with(Context, Kit...) starts crash reporting on a device; here it only keeps the kits.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Kit[] kits = new Kit[0];

    public static void with(Context context, Kit... kits) {
        Fabric.kits = kits;
    }

    /** What a Fabric kit is: Crashlytics is one. */
    public abstract static class Kit {
    }
}
