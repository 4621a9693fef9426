package app.runtime;

import android.content.Context;
import android.os.SystemClock;

import java.io.Closeable;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays an app's part once and prints what each call of RuntimeState returned:
 * mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Context context = RuntimeState.getApplicationContext();
        System.out.println("getApplicationContext: " + context);
        System.out.println("currentProcessName: " + RuntimeState.currentProcessName(context));

        // A time sync: the server said 1700000000 s, 30 s before now.
        RuntimeState.lastAccessTime = 1700000000L;
        RuntimeState.bootElapsedBase = SystemClock.elapsedRealtime() - 30000L;
        System.out.println("currentTimeSeconds: " + RuntimeState.currentTimeSeconds());

        Exception primary = new IllegalStateException("write failed");
        Closeable stream = new Closeable() {
            public void close() throws IOException {
                throw new IOException("close failed");
            }
        };
        RuntimeState.closeCloseable(stream, primary);
        System.out.println("closeCloseable: suppressed " + primary.getSuppressed()[0]);

        try {
            RuntimeState.checkParameterNotNull(null, "userId");
        } catch (NullPointerException e) {
            System.out.println("checkParameterNotNull: " + e.getMessage());
        }

        RuntimeState.initClass = Example.class;
        RuntimeState.invokeInit(context);
        // The init method's name comes from decodeString, whose table ships blank: the lookup
        // fails and invokeInit swallows it.
        System.out.println("invokeInit: returned");
    }
}
