/*
 * Robolectric tests that follow a report from a Dart-side call to the server's reply and the
 * on-disk cache. Each test starts a MainActivity through Dart.start and calls the
 * cm_flutter_plugin or infoc.cmreport/settings channel. Reports are posted to a Loopback server
 * whose answer the test sets. Reports that go unsent land as .ich files under the cache folders
 * infoc or infoc_force. The @Before step must run first, since it sets the developer flag and
 * points the debug report URL at the server, and results are polled with waitFor or server.await
 * for up to 10 s.
 */
package veltevia.cmflutterplugin.kinfoc;

import static com.weldeto.call.Dart.args;
import static com.weldeto.call.Dart.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.weldeto.call.CallConfig;
import com.weldeto.call.Dart;
import com.weldeto.call.Loopback;
import com.weldeto.call.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import veltevia.cmflutterplugin.CmFlutterPlugin;
import veltevia.cmflutterplugin.cmsinfoc.InfocLogger;
import veltevia.cmflutterplugin.cmsinfoc.ReportService;
import veltevia.cmflutterplugin.cmsinfoc.TableDefinition;

@RunWith(RobolectricTestRunner.class)
public class ReportPipelineTest {
    /**
     * Replies in the INI form that ReportResponse.parse reads: in [common], result=1 accepts a
     * report and result=0 refuses it, which sends a forced report to the infoc_force cache.
     */
    private static final String ACCEPT = "[common]\r\nresult=1\r\ntime=42\r\n";
    private static final String REFUSE = "[common]\r\nresult=0\r\ntime=42\r\n";
    /**
     * A new server for each test; its answer lambda maps a request to {status, body}, and tests
     * swap it mid-test to switch between accepting and refusing.
     */
    private Loopback server;
    private Application app;

    @Before
    public void pointReportsAtLoopback() throws Exception {
        server = new Loopback();
        // The default reply is HTTP 200 with ACCEPT, so a posted report counts as delivered unless
        // a test changes this.
        server.answer = r -> new Object[]{200, ACCEPT};
        app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the flag is written before any test starts the activity.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("flutter.isDeveloper", true).commit();
        // controlConfigChoosesTheServerByTablePriority expects exactly this string, with the
        // trailing /c/v2/, as the report URL when kctrl.dat names no server.
        CallConfig.INSTANCE.setDebugUrl(server.url() + "/c/v2/");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * listFiles gives null while the folder does not exist, so a cache never written reads as zero
     * files and the length checks still work.
     */
    private File[] cached(String dir) {
        File[] files = new File(app.getCacheDir(), dir).listFiles();
        return files == null ? new File[0] : files;
    }

    private boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so one that already holds returns at once; otherwise
        // each round runs Dart.idle and sleeps 10 ms until the deadline.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Dart.idle();
            Thread.sleep(10);
        }
        // The final value is returned rather than thrown, so the caller's assertTrue reports a
        // timeout.
        return condition.getAsBoolean();
    }

    /** ReportTimerReceiver's broadcast starts ReportService, which sends reportNow. */
    private void runReportTimer() {
        // setPackage makes the broadcast explicit, so it goes only to receivers in this app.
        app.sendBroadcast(new Intent("com.ijinshan.common.kinfoc.ActivityTimer").setPackage(app.getPackageName()));
        Dart.idle();
        // Robolectric only records startService; the next recorded start must be ReportService,
        // and when no start was recorded the test fails here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReportService.class.getName(), started.getComponent().getClassName());
        // The service is then built and its handleIntent runs on the test thread before this
        // method returns.
        Robolectric.buildIntentService(ReportService.class, started).create().handleIntent();
    }

    /**
     * A callblocker_event report with action 1 and number 10086; force selects between posting at
     * once and the infoc cache, as the tests below show.
     */
    private static Object report(boolean force) {
        return args("table", "callblocker_event", "payload", args("action", 1, "number", "10086"), "force", force);
    }

    @Test
    public void reportIsPostedOrCachedUntilReportNowSendsIt() throws Exception {
        MainActivity activity = Dart.start();
        call(activity, "cm_flutter_plugin", "report", report(true));
        assertTrue(server.await(1, 10000));
        byte[] packet = server.requests.get(0).body;
        // The header is little-endian: the short at 0 is the whole packet length, the int at 3
        // must be 432, the int at 9 is a CRC32 of all bytes from 13 on, and the short at 13 is 1.
        ByteBuffer buffer = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(packet.length, buffer.getShort(0));
        assertEquals(432, buffer.getInt(3));
        CRC32 crc = new CRC32();
        // For a 100-byte packet the CRC covers bytes 13 to 99, that is 87 bytes.
        crc.update(packet, 13, packet.length - 13);
        // getValue holds the unsigned 32-bit CRC in a long; the int cast keeps its low 32 bits to
        // match the signed getInt.
        assertEquals((int) crc.getValue(), buffer.getInt(9));
        assertEquals(1, buffer.getShort(13));
        assertEquals(0, cached("infoc_force").length);

        // When the server answers result=0, the same forced report is kept as
        // callblocker_event_<digits>.ich under infoc_force.
        server.answer = r -> new Object[]{200, REFUSE};
        call(activity, "cm_flutter_plugin", "report", report(true));
        assertTrue(waitFor(() -> cached("infoc_force").length == 1));
        assertTrue(cached("infoc_force")[0].getName().matches("callblocker_event_\\d+\\.ich"));

        server.answer = r -> new Object[]{200, ACCEPT};
        // Once the server accepts again, the timer resends the file and removes it, making three
        // requests: accepted, refused and resend.
        runReportTimer();
        assertTrue(waitFor(() -> cached("infoc_force").length == 0));
        assertEquals(3, server.requests.size());

        // A call with a table but no payload is answered with this exact error string.
        assertEquals("Invalid Arg: Table name and paylaod cannot be null",
                call(activity, "cm_flutter_plugin", "report", args("table", "callblocker_event")).error);
    }

    @Test
    public void headerRowIsWholeInAProcessThatStartsWithTheUidStored() throws Exception {
        // Request 0 comes from a start with no firebaseuid stored, and requests 1 and 2 from a
        // start after uid-1 is stored; all three bodies must be the same length.
        call(Dart.start(), "cm_flutter_plugin", "report", report(true));
        assertTrue(server.await(1, 10000));
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.firebaseuid", "uid-1").commit();
        MainActivity activity = Dart.start();
        call(activity, "cm_flutter_plugin", "report", report(true));
        call(activity, "cm_flutter_plugin", "report", report(true));
        assertTrue(server.await(3, 10000));
        int whole = server.requests.get(0).body.length;
        assertEquals(whole, server.requests.get(1).body.length);
        assertEquals(whole, server.requests.get(2).body.length);
    }

    @Test
    public void reportWithoutServerOrWifiIsCachedUnderInfoc() throws Exception {
        MainActivity activity = Dart.start();
        // With force false the report is cached under infoc and no request is made, even though
        // the server is up and accepting.
        call(activity, "cm_flutter_plugin", "report", report(false));
        assertTrue(waitFor(() -> cached("infoc").length == 1));
        assertEquals(0, server.requests.size());

        // With the server closed, a forced report cannot be delivered and goes to infoc_force.
        server.close();
        call(activity, "cm_flutter_plugin", "report", report(true));
        assertTrue(waitFor(() -> cached("infoc_force").length == 1));
    }

    @Test
    public void deviceValuesAndCloudConfigAnswerDart() throws Exception {
        MainActivity activity = Dart.start();
        // SIM operator 46001 splits into MCC 460 (the first three digits) and MNC 01 (the rest).
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        assertEquals("460", call(activity, "cm_flutter_plugin", "mcc", args()).value);
        assertEquals("01", call(activity, "cm_flutter_plugin", "mnc", args()).value);
        assertEquals(32, ((String) call(activity, "cm_flutter_plugin", "uuid", args()).value).length());

        // The config is stored under function type 1, and the calls without functionType find it
        // there.
        com.ijinshan.cloudconfig.deepcloudconfig.a.a().put(1, "blocking",
                "{\"level\":5,\"name\":\"strict\",\"since\":12345678901,\"enabled\":\"0\"}");
        // The type of the fallback sets the type of the result: int 5, String strict, long
        // 12345678901 (past the int range, hence 0L), and "0" read with a boolean fallback gives
        // false.
        assertEquals(5, call(activity, "cm_flutter_plugin", "cubeVal", args("section", "blocking", "key", "level", "fallback", 1)).value);
        assertEquals("strict", call(activity, "cm_flutter_plugin", "cubeVal", args("section", "blocking", "key", "name", "fallback", "")).value);
        assertEquals(12345678901L, call(activity, "cm_flutter_plugin", "cubeVal", args("section", "blocking", "key", "since", "fallback", 0L)).value);
        assertEquals(false, call(activity, "cm_flutter_plugin", "cubeVal", args("section", "blocking", "key", "enabled", "fallback", true)).value);
        // Function type 2 holds no blocking config, so the fallback 7 comes back.
        assertEquals(7, call(activity, "cm_flutter_plugin", "cubeVal", args("functionType", 2, "section", "blocking", "key", "level", "fallback", 7)).value);
    }

    @Test
    public void settingsChannelFeedsTheReportHeader() throws Exception {
        MainActivity activity = Dart.start();
        assertTrue(call(activity, "infoc.cmreport/settings", "setLanguage", args("language", "fr_FR")).answered());
        assertTrue(call(activity, "infoc.cmreport/settings", "setScreenSize", args("resolution", 1080, "size", "6.1")).answered());
        assertTrue(call(activity, "infoc.cmreport/settings", "setNetworkType", args()).answered());
        String header = CmFlutterPlugin.provider.getPublicParams();
        // The & on both sides makes each match a whole parameter, so a value such as cl=fr_FRx
        // would not pass.
        assertTrue(header, header.contains("&cl=fr_FR&"));
        assertTrue(header, header.contains("&resolution=1080&screensize=6.1&"));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("31026");
        assertEquals("310", call(activity, "infoc.cmreport/settings", "getMCC", args()).value);
        // An unknown method is answered as notImplemented, not as an error.
        assertTrue(call(activity, "infoc.cmreport/settings", "noSuchMethod", args()).notImplemented);
    }

    @Test
    public void reportNowReportsTheStoredBackgroundItems() throws Exception {
        Dart.start();
        // The items are Java-serialized, Base64-encoded and placed after a fixed prefix string;
        // each item is a table name, a space and its &-joined params, and the second item is
        // empty.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(Arrays.asList("callblocker_event action=2&number=95555", "")));
        }
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.backgroundReportItems", "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"
                        + Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        runReportTimer();
        assertTrue(server.await(1, 10000));
        // the event row: table id 2, action, number (length and 5 bytes), value
        assertEquals(2, ByteBuffer.wrap(server.requests.get(0).body).order(ByteOrder.LITTLE_ENDIAN)
                .getShort(server.requests.get(0).body.length - 14));
    }

    @Test
    public void dataChangeBroadcastReachesTheCloudConfigRefresh() throws Exception {
        Dart.start();
        // The field is cleared first, so only a refresh caused by this broadcast can set it.
        com.ijinshan.cloudconfig.deepcloudconfig.a.a().lastRefresh = null;
        app.sendBroadcast(new Intent("com.ijinshan.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange")
                .setPackage(app.getPackageName()));
        Dart.idle();
        assertArrayEquals(new String[]{"10", "com.weldeto.call", "1.1.0"},
                com.ijinshan.cloudconfig.deepcloudconfig.a.a().lastRefresh);
    }

    @Test
    public void tableRowsAreEncodedByColumnType() {
        TableDefinition table = new TableDefinition("t:7 a:int s:string b1:bit b2:bit h:binary n:int64");
        HashMap<String, String> params = new HashMap<>();
        params.put("a", "5");
        params.put("s", "A");
        params.put("b2", "1");
        params.put("h", "0aff");
        ByteBuffer row = table.encodeRow(ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN), params);
        // Traced: id 7 as a short (7, 0); one mask byte with b2 at bit 1 (0b10), placed ahead of
        // the other columns; a as int 5; s as length 1 plus 'A' XOR 136; h as length 2 plus the
        // decoded hex 0a ff; missing n as eight zeros.
        byte[] expected = {7, 0, 0b10, 5, 0, 0, 0, 1, 0, (byte) ('A' ^ 136), 2, 0, 0x0a, (byte) 0xff, 0, 0, 0, 0, 0, 0, 0, 0};
        assertArrayEquals(expected, Arrays.copyOf(row.array(), row.position()));

        // past eight bit columns the mask takes a second byte
        table = new TableDefinition("t:7 b0:bit b1:bit b2:bit b3:bit b4:bit b5:bit b6:bit b7:bit b8:bit b9:bit");
        params.clear();
        params.put("b1", "1");
        params.put("b9", "1");
        row = table.encodeRow(ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN), params);
        // b1 sets bit 1 of the first mask byte and b9 (9 minus 8) sets bit 1 of the second, so
        // both bytes read 0b10.
        assertArrayEquals(new byte[]{7, 0, 0b10, 0b10}, Arrays.copyOf(row.array(), row.position()));
    }

    @Test
    public void scheduledJobSendsTheCacheAndEndsItsThread() throws Exception {
        MainActivity activity = Dart.start();
        server.answer = r -> new Object[]{200, REFUSE};
        call(activity, "cm_flutter_plugin", "report", report(true));
        assertTrue(waitFor(() -> cached("infoc_force").length == 1));
        server.answer = r -> new Object[]{200, ACCEPT};
        ScheduledReportJobService job = Robolectric.setupService(ScheduledReportJobService.class);
        // onStartJob returns true; afterwards the cached file must be sent and removed.
        assertTrue(job.onStartJob(null));
        assertTrue(waitFor(() -> cached("infoc_force").length == 0));
        // The check passes once no live thread is named schedulerThread.
        assertTrue(waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("schedulerThread"))));
    }

    @Test
    public void aLockedCacheFileKeepsItsData() throws Exception {
        File dir = new File(app.getCacheDir(), "infoc");
        assertTrue(dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.ich"))) {
            out.write(new byte[]{1, 2, 3});
            try (java.nio.channels.FileLock lock = out.getChannel().lock()) {
                // While the same stream holds the lock, writeFile returns false and the file keeps
                // its three bytes.
                assertFalse(new FileUtil(app).writeFile("infoc", "a.ich", new byte[]{9}));
            }
        }
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtil.readFile(new File(dir, "a.ich")));
        // After the lock is released, the same write succeeds and replaces the content.
        assertTrue(new FileUtil(app).writeFile("infoc", "a.ich", new byte[]{9}));
        assertArrayEquals(new byte[]{9}, FileUtil.readFile(new File(dir, "a.ich")));
    }

    @Test
    public void packetsNeedTheirTableDefinition() throws Exception {
        Dart.start();
        try {
            InfocLogger.InstanceHolder.getInstance().buildPacket("no_such_table", "a=1", "");
            // AssertionError is an Error, not a RuntimeException, so it escapes the catch and
            // fails the test when no exception is thrown.
            throw new AssertionError("built a packet for an unknown table");
        } catch (RuntimeException e) {
            assertEquals("No table definition for no_such_table", e.getMessage());
        }
    }

    @Test
    public void controlConfigChoosesTheServerByTablePriority() throws Exception {
        Dart.start();
        File dir = Files.createTempDirectory("kctrl").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "kctrl.dat"))) {
            out.write("[common]\nproduct=432\nserver1=http://one/\nserver2=http://two/\n[urgent]\npriority=1\n[broken]\npriority=x\n".getBytes());
        }
        ControlConfig config = new ControlConfig(app, dir.getPath());
        // Priority 1 selects server1. A table with no section, or with a priority that is not a
        // number, falls back to server2.
        assertEquals("http://one/", config.getServer("urgent"));
        assertEquals("http://two/", config.getServer("callblocker_event"));
        assertEquals("http://two/", config.getServer("broken"));
        assertEquals(432, config.store.getInt("common", "product", 0));
        // the app's own kctrl.dat names no server: reports go to the AppConfig URL
        assertEquals(server.url() + "/c/v2/", new ControlConfig(app, app.getFilesDir().getPath()).getServer("callblocker_event"));
        // A folder without kctrl.dat leaves ready false.
        assertFalse(new ControlConfig(app, dir.getPath() + "/missing").ready);
    }

    @Test
    public void serverRepliesAreParsed() {
        HttpReporter.ReportResponse ok = HttpReporter.ReportResponse.parse(ACCEPT);
        assertEquals(1, ok.result);
        assertEquals(42, ok.time);
        // Only a [common] section counts: another section or an empty reply parses to null, while
        // a reply missing time still parses, but with result 0.
        assertNull(HttpReporter.ReportResponse.parse("[other]\r\nresult=1\r\ntime=42\r\n"));
        assertNull(HttpReporter.ReportResponse.parse(""));
        assertEquals(0, HttpReporter.ReportResponse.parse("[common]\r\nresult=1\r\n").result);
    }

    @Test
    public void cachedReportsAreNamedByTagAndTimeAndExpireByAge() throws Exception {
        Dart.start();
        InfocManager manager = new InfocManager(app, new ControlConfig(app, app.getFilesDir().getPath()));
        // With true the file goes under infoc_force, named tag_<milliseconds>.ich.
        assertTrue(manager.writeFile(new byte[]{1}, "a_b", true));
        File[] files = cached("infoc_force");
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("a_b_\\d+\\.ich"));
        // 20 days is 1,728,000,000 ms; from 25 days on, an int product would pass 2,147,483,647,
        // which the L suffix prevents.
        long old = System.currentTimeMillis() - 20L * 86400000L;
        assertTrue(files[0].renameTo(new File(files[0].getParent(), "a_b_" + old + ".ich")));

        // The rename only changed the time in the name, so the age comes from there; at 20 days
        // against a 14-day limit the file is deleted without being posted.
        manager.maxAgeDays = 14;
        manager.resendCached(true);
        assertEquals(0, cached("infoc_force").length);
        assertEquals(0, server.requests.size());
    }
}
