/* Stand-in for Firebase Performance Monitoring's AppStartTrace: the screens mark their start times,
 * which only a performance-metrics service would collect; here the marks are dropped. */
package com.google.firebase.perf.metrics;

public class AppStartTrace {

    private AppStartTrace() {
    }

    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
