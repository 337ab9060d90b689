/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no registry serves in a usable form.
 * The kit that Fabric.with starts; with no crash-report server here it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
