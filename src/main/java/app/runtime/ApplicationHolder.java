package app.runtime;

import android.app.Application;

/**
 * The cached Application, and the hidden android.app.ActivityThread that can hand it out.
 */
public abstract class ApplicationHolder {

    public static Application application;

    public static Class activityThreadClass;

    static {
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
        } catch (Throwable ignored) {}
    }

    // Returns ActivityThread.currentActivityThread(), or null when it can't be called.
    public static Object currentActivityThread() {
        try {
            return activityThreadClass.getMethod("currentActivityThread").invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

}
