package app.runtime;

import java.lang.reflect.Method;

/**
 * Throwable's addSuppressed(Throwable), found by reflection; null where it can't be found.
 */
public abstract class SuppressedCompat {

    public static Method addSuppressedMethod;

    static {
        try {
            addSuppressedMethod = Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (Throwable ignored) {}
    }

}
