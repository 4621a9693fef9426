/*
 * Unit tests for RuntimeState, run under Robolectric so that Android classes such as SystemClock,
 * TextUtils and the running Application are available. They cover the null checks, the close
 * helpers and exception suppression, the clock, the application and process-name lookups,
 * invokeInit, checkRadix and mixBits. RuntimeState and ApiLevel keep their state in static fields
 * shared by every test, so each test that changes one sets it back before it ends (appContext and
 * ApplicationHolder.application are left at the values the lookup caches).
 */
package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuntimeStateTest {

    /**
     * Its close() always throws, so each close helper can be driven down its failure path.
     */
    private static final Closeable FAILING = new Closeable() {
        public void close() throws IOException {
            throw new IOException("close failed");
        }
    };

    @Test
    public void nullChecksThrowWithTheirMessages() {
        try {
            RuntimeState.checkParameterNotNull(null, "userId");
            fail();
        } catch (NullPointerException e) {
            assertEquals("Parameter specified as non-null is null: method app.runtime.RuntimeStateTest"
                    + ".nullChecksThrowWithTheirMessages, parameter userId", e.getMessage());
            // The first stack frame is the test method, not RuntimeState, so the thrown exception
            // points at the caller that passed null.
            assertEquals(RuntimeStateTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
        try {
            RuntimeState.checkNotNullWithMessage(null, "name");
            fail();
        } catch (NullPointerException e) {
            assertEquals("name must not be null", e.getMessage());
            assertEquals(RuntimeStateTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
        try {
            RuntimeState.checkNotNullMessage(null, "m");
            fail();
        } catch (NullPointerException e) {
            // Unlike checkNotNullWithMessage, this check uses the given text as the whole message,
            // with nothing added.
            assertEquals("m", e.getMessage());
        }
        try {
            RuntimeState.checkNotNull(null);
            fail();
        } catch (NullPointerException expected) {
        }
        // Non-null values must pass all four checks without throwing.
        RuntimeState.checkParameterNotNull("x", "userId");
        RuntimeState.checkNotNullWithMessage("x", "name");
        RuntimeState.checkNotNullMessage("x", "m");
        RuntimeState.checkNotNull("x");
    }

    @Test
    public void closeCloseableThrowsOnlyWithoutPrimary() throws Exception {
        try {
            // With no primary exception, the failure from close() reaches the caller.
            RuntimeState.closeCloseable(FAILING, null);
            fail();
        } catch (IOException expected) {
        }
        Exception primary = new IllegalStateException();
        // With a primary exception, the close failure is attached to it as suppressed and nothing
        // is thrown.
        RuntimeState.closeCloseable(FAILING, primary);
        assertEquals("close failed", primary.getSuppressed()[0].getMessage());
        // A null closeable with no primary must return without throwing.
        RuntimeState.closeCloseable(null, null);
    }

    @Test
    public void closeFileLockThrowsOnlyWithoutPrimary() throws Exception {
        File file = File.createTempFile("lock", null);
        file.deleteOnExit();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        FileChannel channel = raf.getChannel();
        FileLock lock = channel.lock();
        // Closing the channel first makes the lock's release fail with ClosedChannelException, the
        // failure that closeFileLock must then handle.
        channel.close();
        try {
            RuntimeState.closeFileLock(lock, null);
            fail();
        } catch (ClosedChannelException expected) {
        }
        Exception primary = new IllegalStateException();
        RuntimeState.closeFileLock(lock, primary);
        assertEquals(ClosedChannelException.class, primary.getSuppressed()[0].getClass());
        RuntimeState.closeFileLock(null, null);
        raf.close();
    }

    @Test
    public void addSuppressedCompatAddsOnceAndIgnoresSelf() throws Exception {
        Exception primary = new IllegalStateException();
        Exception second = new IOException();
        RuntimeState.addSuppressedCompat(primary, second);
        // Passing the primary as its own suppressed exception is ignored, so the count stays 1.
        RuntimeState.addSuppressedCompat(primary, primary);
        assertEquals(1, primary.getSuppressed().length);
        assertSame(second, primary.getSuppressed()[0]);

        // Below API 19 the method found by reflection is used.
        Integer level = ApiLevel.sdkLevel;
        // Level 18 makes addSuppressedCompat go through SuppressedCompat.addSuppressedMethod; the
        // finally restores the real level for later tests.
        ApiLevel.sdkLevel = 18;
        try {
            RuntimeState.addSuppressedCompat(primary, second);
        } finally {
            ApiLevel.sdkLevel = level;
        }
        // This path adds the same exception a second time, so the count goes from 1 to 2.
        assertEquals(2, primary.getSuppressed().length);
    }

    @Test
    public void currentTimeSecondsUsesWallClockOrSyncedTime() {
        // A zero base means no time sync, so the result must lie between two wall-clock readings
        // in seconds.
        RuntimeState.bootElapsedBase = 0L;
        long before = System.currentTimeMillis() / 1000L;
        long now = RuntimeState.currentTimeSeconds();
        assertFalse(now < before || now > System.currentTimeMillis() / 1000L);

        RuntimeState.lastAccessTime = 1000L;
        RuntimeState.bootElapsedBase = SystemClock.elapsedRealtime() - 60000L;
        // The base lies 60000 ms in the past, so the result is 1000 + 60000 / 1000 = 1060.
        assertEquals(1060L, RuntimeState.currentTimeSeconds());
        RuntimeState.bootElapsedBase = 0L;
    }

    @Test
    public void getApplicationContextFindsTheRunningApplication() {
        // Clearing both caches forces a fresh lookup; the found Application is then cached in
        // appContext.
        RuntimeState.appContext = null;
        ApplicationHolder.application = null;
        assertSame(RuntimeEnvironment.getApplication(), RuntimeState.getApplicationContext());
        assertSame(RuntimeEnvironment.getApplication(), RuntimeState.appContext);
    }

    @Test
    public void currentProcessNameIsFoundThenCached() {
        RuntimeState.processName = null;
        String name = RuntimeState.currentProcessName(RuntimeEnvironment.getApplication());
        assertFalse(TextUtils.isEmpty(name));
        assertEquals(name, RuntimeState.processName);
        RuntimeState.processName = "cached";
        // Once cached, the name is returned without using the context, so null is accepted.
        assertEquals("cached", RuntimeState.currentProcessName(null));
        RuntimeState.processName = null;
    }

    @Test
    public void invokeInitSwallowsEveryFailure() {
        RuntimeState.initClass = null;
        RuntimeState.invokeInit(RuntimeEnvironment.getApplication());
        // A class is set this time, so the lookup goes further than it does when initClass is
        // null; either way no exception may escape.
        RuntimeState.initClass = RuntimeStateTest.class;
        RuntimeState.invokeInit(RuntimeEnvironment.getApplication());
        RuntimeState.initClass = null;
    }

    @Test
    public void checkRadixAcceptsSixteen() {
        // Passes only if the call returns without throwing.
        RuntimeState.checkRadix();
    }

    @Test
    public void mixBitsReadsOnlyTheLow32Bits() {
        // Inputs that differ only above bit 31 give the same result.
        assertEquals(RuntimeState.mixBits(0x12345678L), RuntimeState.mixBits(0x7FFF000012345678L));
        assertEquals(-12852L, RuntimeState.mixBits(0x12345678L));
    }
}
