// Stand-in for the Google Analytics tracker type; the service behind it is gone. The app only
// declares a field of this type.
package com.google.android.gms.analytics;

public class Tracker {
}
