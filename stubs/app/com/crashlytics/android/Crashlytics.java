// Stand-in for the Crashlytics crash reporting kit: an empty kit handed to Fabric.with.
package com.crashlytics.android;

public class Crashlytics {
}
