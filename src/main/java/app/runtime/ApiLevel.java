package app.runtime;

import android.os.Build;

/**
 * The API level of the device the code runs on.
 */
public abstract class ApiLevel {

    public static Integer sdkLevel = Build.VERSION.SDK_INT;

}
