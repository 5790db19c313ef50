/*
 * Checks that a main-thread message running longer than BlockCanary.BLOCK_THRESHOLD_MS ends up as
 * one stored performance row that carries its duration and a call stack. The test resets SDK state
 * and installs the monitor. It then drives the main looper's Printer by hand with dispatch and
 * finish lines, which is how the monitor sees where each message starts and ends. Between one
 * start and its end it advances Robolectric's clock and also waits on the real clock, so the
 * sampler thread can capture the stack.
 */
package com.zalreria.fpaas.analyse.sdk.canary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.zalreria.fpaas.analyse.SdkReset;
import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.sdk.db.service.AppPerformanceService;
import com.zalreria.fpaas.analyse.sdk.model.AppPerformanceEntity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlockCanaryTest {

    @Test
    public void aSlowMainThreadMessageIsSavedWithItsStack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reset first, so rows left by earlier tests in the same database do not change the row
        // count asserted below.
        SdkReset.reset(app);
        BlockCanary.install(app);
        // Robolectric's looper does not log its messages: log one as Looper.loop does.
        Field logging = Looper.class.getDeclaredField("mLogging");
        logging.setAccessible(true);
        // The Printer read back is the one install left on the main looper; its println calls
        // stand in for Looper.loop's own logging.
        Printer printer = (Printer) logging.get(Looper.getMainLooper());
        // This first pair takes no clock time, so it must not be recorded; the single-row
        // assertion below relies on that.
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        printer.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        // Robolectric's clock moves on SystemClock.sleep; the sampler takes the stack meanwhile.
        SystemClock.sleep(BlockCanary.BLOCK_THRESHOLD_MS + 100);
        // SystemClock.sleep returns at once in real time, so this wall-clock wait is what gives
        // the sampler thread time to run before the message finishes.
        Thread.sleep(300);
        // On the simulated clock this message now lasts threshold + 100 ms, so closing it must
        // exceed the threshold.
        printer.println("<<<<< Finished to Handler (android.os.Handler) {1} null");

        // An empty ParamMap is expected to return every stored row, so the single row here is the
        // whole table.
        List<AppPerformanceEntity> rows = AppPerformanceService.getInstance(app).queryAllByMap(new ParamMap());
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getDataType());
        assertTrue(rows.get(0).getEventDuration() >= BlockCanary.BLOCK_THRESHOLD_MS);
        // The main thread was inside this test method while it was sampled, so its name must
        // appear in the stack; the stack itself serves as the failure message.
        assertTrue(rows.get(0).getCallStack(), rows.get(0).getCallStack().contains("aSlowMainThreadMessageIsSavedWithItsStack"));
    }
}
