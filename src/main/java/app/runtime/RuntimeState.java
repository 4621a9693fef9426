package app.runtime;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.List;

/**
 * Shared static state: a class reference, a name, a context and two timestamps.
 */
public abstract class RuntimeState {

    // Scrambles the low 32 bits of the given state into a new state.
    public static long mixBits(long x) {
        // Only the low 32 bits of x are read, as two 16-bit halves; higher bits of x have no
        // effect.
        short a = (short) (x & 0xFFFFL);
        short b = (short) (x >>> 16 & 0xFFFFL);
        short sum = (short) (a + b);
        short xor = (short) (b ^ a);
        return ((short) (xor >>> 22 | xor << 10) | (long) (short) ((short) (sum >>> 23 | sum << 9) + a) << 16) << 16
                | (short) ((short) ((short) (a << 13 | a >>> 19) ^ xor) ^ xor << 5);
    }

    public static final void closeFileLock(FileLock fileLock, Throwable th) throws Exception {
        if (fileLock != null) {
            // With no primary throwable, a close failure propagates. Otherwise it is attached as
            // suppressed, so the primary is not replaced.
            if (th == null) {
                fileLock.close();
                return;
            }
            try {
                fileLock.close();
            } catch (Throwable th2) {
                addSuppressedCompat(th, th2);
            }
        }
    }

    public static final void closeCloseable(Closeable closeable, Throwable th) throws IOException, IllegalAccessException, InvocationTargetException {
        if (closeable != null) {
            if (th == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable th2) {
                addSuppressedCompat(th, th2);
            }
        }
    }

    public static void addSuppressedCompat(Throwable th, Throwable th2) throws IllegalAccessException, InvocationTargetException {
        checkParameterNotNull(th, "<this>");
        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, so that
        // case returns early.
        if (th == th2) {
            return;
        }
        Integer sdkLevel = ApiLevel.sdkLevel;
        // A null level counts as new enough. Below 19, the reflective method is used, and if it is
        // null the second throwable is silently dropped.
        if (sdkLevel == null || sdkLevel.intValue() >= Build.VERSION_CODES.KITKAT) {
            th.addSuppressed(th2);
            return;
        }
        Method method = SuppressedCompat.addSuppressedMethod;
        if (method != null) {
            method.invoke(th, th2);
        }
    }

    public static long lastAccessTime;
    public static long bootElapsedBase;

    public static long currentTimeSeconds() {
        if (0L == bootElapsedBase) {
            return System.currentTimeMillis() / 1000L;
        }
        // A base of zero means unset, so the wall clock is used instead. Otherwise: lastAccessTime
        // 1000, base 5000 ms and elapsedRealtime 65000 ms give 1000 + 60 = 1060.
        return lastAccessTime + ((SystemClock.elapsedRealtime() - bootElapsedBase) / 1000L);
    }

    public static Context appContext;

    /**
     * The lookup is retried on every call until it yields a non-null Application, because failures
     * leave appContext null.
     */
    public static Context getApplicationContext() {
        if (appContext == null) {
            Application application;
            synchronized (ApplicationHolder.class) {
                application = ApplicationHolder.application;
                if (application == null && ApplicationHolder.activityThreadClass != null) {
                    Object activityThread = ApplicationHolder.currentActivityThread();
                    if (activityThread != null) {
                        try {
                            Method m = activityThread.getClass().getMethod("getApplication", (Class<?>[]) null);
                            m.setAccessible(true);
                            application = (Application) m.invoke(activityThread, (Object[]) null);
                            ApplicationHolder.application = application;
                        } catch (Throwable t) {
                            application = null;
                        }
                    }
                }
            }
            appContext = application;
        }
        return appContext;
    }

    public static Class initClass;

    public static void invokeInit(Context context) {
        // Every failure, including the uninitialized case thrown here, is swallowed, so callers
        // cannot tell whether init ran.
        try {
            Class cls = initClass;
            if (cls == null) {
                UninitializedPropertyException e = new UninitializedPropertyException(
                        "lateinit property " + decodeString(-72962007910967L) + " has not been initialized");
                trimStackTrace(e);
                throw e;
            }
            Method method = cls.getDeclaredMethod(decodeString(-79730876369463L), Context.class);
            method.invoke(null, context);
        } catch (Throwable ignored) {}
    }

    public static void trimStackTrace(RuntimeException e) {
        String className = RuntimeState.class.getName();
        StackTraceElement[] stackTrace = e.getStackTrace();
        int idx = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                idx = i;
            }
        }
        // idx is the last frame belonging to this class, and everything up to and including it is
        // dropped. If no such frame is found, idx stays -1 and the whole trace is kept.
        e.setStackTrace(Arrays.copyOfRange(stackTrace, idx + 1, stackTrace.length));
    }

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            NullPointerException e = new NullPointerException();
            trimStackTrace(e);
            throw e;
        }
    }

    public static void checkNotNullWithMessage(Object obj, String msg) {
        if (obj == null) {
            NullPointerException e = new NullPointerException(msg.concat(" must not be null"));
            trimStackTrace(e);
            throw e;
        }
    }

    public static void checkNotNullMessage(Object obj, String msg) {
        if (obj == null) {
            NullPointerException e = new NullPointerException(msg);
            trimStackTrace(e);
            throw e;
        }
    }

    public static void checkParameterNotNull(Object param, String name) {
        if (param == null) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String className = RuntimeState.class.getName();
            int idx = 0;
            while (!stackTrace[idx].getClassName().equals(className)) idx++;
            while (stackTrace[idx].getClassName().equals(className)) idx++;
            StackTraceElement frame = stackTrace[idx];
            String msg = "Parameter specified as non-null is null: method " +
                    frame.getClassName() + "." + frame.getMethodName() +
                    ", parameter " + name;
            NullPointerException e = new NullPointerException(msg);
            trimStackTrace(e);
            throw e;
        }
    }

    public static void checkRadix() {
        if (16 > new RadixRange(Character.MIN_RADIX, Character.MAX_RADIX).last) {
            throw new IllegalArgumentException("radix 16 was not in valid range " + new RadixRange(Character.MIN_RADIX, Character.MAX_RADIX));
        }
    }

    public static String processName;

    /**
     * Lookup order: cached value, the API 28+ call, /proc cmdline, then ActivityManager. Only
     * non-empty names are cached. The result may be null.
     */
    public static String currentProcessName(Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        String procName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            procName = Application.getProcessName();
        }
        if (!TextUtils.isEmpty(procName)) {
            processName = procName;
            return procName;
        }
        int pid = android.os.Process.myPid();
        String cmdlineName = null;
        byte[] buffer = new byte[1024];
        FileInputStream fis = null;
        int bytesRead = 0;
        try {
            fis = new FileInputStream("/proc/" + pid + "/cmdline");
            int count = fis.read(buffer);
            // read returns -1 at end of stream, which is clamped to 0 so no string is built.
            bytesRead = count > 0 ? count : 0;
        } catch (Exception ignored) {
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignored) {}
        }
        if (bytesRead > 0) {
            // cmdline is NUL-terminated and trim() strips trailing NULs, since they are at or
            // below space. At most 1024 bytes are read.
            cmdlineName = new String(buffer, 0, bytesRead).trim();
        }
        if (!TextUtils.isEmpty(cmdlineName)) {
            processName = cmdlineName;
            return cmdlineName;
        }
        if (context != null) {
            String proc = null;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
                if (procs != null) {
                    for (int i = 0; i < procs.size(); i++) {
                        ActivityManager.RunningAppProcessInfo info = procs.get(i);
                        if (info != null && info.pid == pid) {
                            proc = info.processName;
                            break;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(proc)) {
                processName = proc;
                return proc;
            }
        }
        return processName;
    }

    public static final String[] blankPair = new String[] { "", "" };

    // Decodes a string whose characters are stored in chunks of 8191 in the table.
    public static String decodeString(long obf) {
        String[] table = blankPair;
        // Only the low 32 bits of obf seed the hash. The high 32 bits are XORed into start below.
        long low = 0xFFFFFFFFL & obf;
        long hash = (low ^ low >>> 33) * 7109453100751455733L;
        long seed = mixBits((hash ^ hash >>> 28) * -3808689974395783757L >>> 32);
        long seed2 = mixBits(seed);
        int start = (int) (obf >>> 32 ^ seed >>> 32 & 0xFFFFL ^ seed2 >>> 16 & ~0xFFFFL);
        // The index start / 8191 picks a table entry and start % 8191 the char within it. For
        // example, start 10000 reads entry 1 at offset 1809. Bits 32 to 47 of the mixed state give
        // the output length.
        long state = mixBits(seed2) ^ (long) table[start / 8191].charAt(start % 8191) << 32;
        int length = (int) (state >>> 32 & 0xFFFFL);
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // Output chars are read from start + 1 onward, because the char at start carried only
            // the length.
            int pos = start + i + 1;
            state = mixBits(state) ^ (long) table[pos / 8191].charAt(pos % 8191) << 32;
            out[i] = (char) (int) (state >>> 32 & 0xFFFFL);
        }
        return new String(out);
    }
}
