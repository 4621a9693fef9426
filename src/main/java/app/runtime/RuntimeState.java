package app.runtime;
import android.content.Context;

/**
 * Shared static state: a class reference, a name, a context and two timestamps.
 */
public abstract class RuntimeState {

    public static String processName;

    public static Context appContext;

    public static Class initClass;

    public static final String[] blankPair = new String[] { "", "" };

    public static long lastAccessTime;
    public static long bootElapsedBase;

}
