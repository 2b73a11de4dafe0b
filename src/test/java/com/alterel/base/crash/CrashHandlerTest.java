/*
 * Robolectric tests for the crash-log feature. An uncaught exception on any thread must leave a
 * crash_demo_<n>.log in the app's files directory and still reach the handler installed before.
 * LogActivity must list, show, share and close those files. MyJobService must upload them and
 * delete only the ones the server accepted. Test logs are written straight into filesDir with
 * chosen modification times, and the JVM-wide default handler is cleared after each test.
 */
package com.alterel.base.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeto.call.Dart;
import com.weldeto.call.Loopback;
import com.weldeto.call.R;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreDefaultHandler() {
        // The first test replaces the process-wide default handler. Clearing it keeps that handler
        // from running for uncaught exceptions in later tests in the same JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Writes text into filesDir under name and sets its modification time in milliseconds, so a
     * test controls which log counts as newer.
     */
    private File log(String name, String text, long modified) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void uncaughtExceptionWritesALogAndReachesThePreviousHandler() throws Exception {
        // MainApplication.onCreate installed the handler
        assertSame(CrashManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        AtomicReference<Throwable> previous = new AtomicReference<>();
        // A recorder is put in place before init runs again, so the crash handler finds it as the
        // previous handler and must pass the exception on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.set(e));
        CrashManager.getInstance().init(app);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        crashing.start();
        // The uncaught-exception handler runs on the dying thread before that thread ends, so once
        // join returns the log is written and the recorder is set.
        crashing.join();

        File[] logs = CrashManager.getInstance().getLogFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getParentFile().equals(app.getFilesDir()));
        // Accepts a name such as crash_demo_5.log: the prefix, then digits only.
        assertTrue(logs[0].getName().matches("crash_demo_\\d+\\.log"));
        String text = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom in worker"));
        assertTrue(text, text.contains("crash id: 91") && text.contains("channel id: 1111") && text.contains("data version: 1"));
        assertEquals("boom in worker", previous.get().getMessage());
        assertEquals(1, CrashHandlerSDK.INSTANCE.new CrashConfig(app).getCrashCount());
    }

    @Test
    public void logScreenListsShowsSharesAndCloses() throws Exception {
        // With no log files, the screen shows the nodata view with its message.
        ActivityController<LogActivity> empty = Robolectric.buildActivity(LogActivity.class).setup();
        TextView nodata = empty.get().findViewById(R.id.nodata);
        assertEquals(View.VISIBLE, nodata.getVisibility());
        assertEquals("No crash logs", nodata.getText().toString());

        log("crash_demo_100.log", "older\n", 100_000);
        // The two files differ in both name and modification time. crash_demo_200.log, newer on
        // both counts, is expected as row 0.
        log("crash_demo_200.log", "first line\nsecond line", 200_000);
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.nodata).getVisibility());
        ListView list = activity.findViewById(R.id.loglist);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("crash", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The row shows crash_demo_200.log as title "crash" and description "demo_200.log".
        assertEquals("demo_200.log", ((TextView) row.findViewById(R.id.des)).getText().toString());

        row.findViewById(R.id.bt_item).performClick();
        TextView logText = activity.findViewById(R.id.log_text);
        assertEquals(View.VISIBLE, logText.getVisibility());
        // The text shown ends in a newline although the file does not, so every line, the last one
        // included, is followed by a newline.
        assertEquals("first line\nsecond line\n", logText.getText().toString());

        row.findViewById(R.id.bt_send).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the log
        // file as EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/crash_demo_200.log"));

        // The first back press only hides the open log; the second one finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, logText.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The JobParameters the system would hand the job, with the given extras. */
    private static JobParameters jobParameters(PersistableBundle extras) throws Exception {
        // JobParameters cannot be built through public API, so the constructor with the most
        // parameters is called by reflection. Every PersistableBundle parameter gets extras, int
        // parameters get 0, boolean parameters get false and any other type gets null.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Object[] values = new Object[widest.getParameterCount()];
        Class<?>[] types = widest.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            values[i] = types[i] == PersistableBundle.class ? extras
                    : types[i] == int.class ? 0 : types[i] == boolean.class ? false : null;
        }
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(values);
    }

    private static void runJob(String url) throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("url", url);
        // Only create runs, and then onStartJob is called directly. It returns true, which means
        // the job goes on after the call, so the loop below waits for it to finish.
        ServiceController<MyJobService> controller = Robolectric.buildService(MyJobService.class).create();
        assertTrue(controller.get().onStartJob(jobParameters(extras)));
        // Polls every 10 ms, calling Dart.idle between checks, until the job reports finished or
        // 10 s pass. The assert after the loop fails on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(controller.get()).getIsJobFinished() && System.currentTimeMillis() < end) {
            Dart.idle();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(controller.get()).getIsJobFinished());
    }

    @Test
    public void uploadJobPostsTheLogsAndRemovesTheAcceptedOnes() throws Exception {
        File accepted = log("crash_demo_1.log", "accepted", 1000);
        File refused = log("crash_demo_2.log", "refused", 2000);
        try (Loopback server = new Loopback()) {
            // The server answers 200 only for crash_demo_1.log and 500 for every other file.
            server.answer = r -> new Object[]{r.name.equals("crash_demo_1.log") ? 200 : 500, ""};
            // With an empty url nothing is sent, and the job must still finish.
            runJob("");
            assertEquals(0, server.requests.size());

            runJob(server.url() + "/crash");
            assertEquals(2, server.requests.size());
            // Both logs are posted, and the accepted one is the second request. Afterwards the
            // accepted file is deleted and the refused one stays for a later upload.
            assertEquals("accepted", server.requests.get(1).text());
            assertFalse(accepted.exists());
            assertTrue(refused.exists());
        }
    }
}
