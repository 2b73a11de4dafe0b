/*
 * Drives the callkiller/util channel as Dart would and checks its effects: number lists in the
 * spamJoker database, and permission checks and requests with the result sent back to Dart. It
 * also covers the activities that calls and settings start, phone and contact lookups, unknown
 * methods, and the order the background queue runs tasks. Most tests start a fresh app through
 * Dart.start, then inspect state through Robolectric shadows or by reading the database directly,
 * with test providers standing in for the phone's contacts.
 */
package com.weldeto.call;

import static com.weldeto.call.Dart.args;
import static com.weldeto.call.Dart.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.weldeto.call.Database.SpamDatabase;

import io.flutter.plugins.FutureTaskProxy;
import io.flutter.plugins.JobPriority;
import io.flutter.plugins.RunnableOrCallableProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CallKillerTest {
    private static final String CHANNEL = "callkiller/util";

    /**
     * Opens the app's database file on its own read-only connection and returns one table's
     * numbers sorted, so lists compare in a fixed order whatever the insert order; the connection
     * is closed even if the query fails.
     */
    private static List<String> numbers(Context context, String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("spamJoker").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> numbers = new ArrayList<>();
        try (Cursor cursor = db.query(table, new String[]{"number"}, null, null, null, null, "number")) {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return numbers;
    }

    @Test
    public void numberListsAreKeptInTheBundledDatabase() throws Exception {
        MainActivity activity = Dart.start();
        // a copy that fails leaves no partial database behind
        assertFalse(SpamDatabase.Companion.prepareDatabase(new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return null;
            }
        }));
        // Preparation through the channel still succeeds after the failed attempt above.
        assertEquals(true, call(activity, CHANNEL, "InitializeData", args()).value);

        // "100" appears twice and "200" is inserted again below, yet blacklist ends as 100 and 200
        // once each, so inserts skip numbers already present; whitelist is its own table.
        assertEquals(true, call(activity, CHANNEL, "InsertPhoneNumber",
                args("PhoneNumber", Arrays.asList("100", "200", "100"), "PhoneNumberTable", "blacklist")).value);
        call(activity, CHANNEL, "InsertPhoneNumber", args("PhoneNumber", Arrays.asList("300"), "PhoneNumberTable", "whitelist"));
        call(activity, CHANNEL, "InsertPhoneNumber", args("PhoneNumber", Arrays.asList("200"), "PhoneNumberTable", "blacklist"));
        assertEquals(Arrays.asList("100", "200"), numbers(activity, "blacklist"));
        assertEquals(Arrays.asList("300"), numbers(activity, "whitelist"));

        // Deleting 999, which was never inserted, does not make the call answer false; only 100
        // leaves the list.
        assertEquals(true, call(activity, CHANNEL, "DeletePhoneNumber",
                args("PhoneNumber", Arrays.asList("100", "999"), "PhoneNumberTable", "blacklist")).value);
        call(activity, CHANNEL, "DeletePhoneNumber", args("PhoneNumber", Arrays.asList("300"), "PhoneNumberTable", "whitelist"));
        assertEquals(Arrays.asList("200"), numbers(activity, "blacklist"));
        assertEquals(new ArrayList<String>(), numbers(activity, "whitelist"));
    }

    @Test
    public void permissionChecksAnswerFromTheGrantedPermissions() throws Exception {
        MainActivity activity = Dart.start();
        // Every check answers false before any grant; QueryPhonePermission turns true once the
        // four permissions below are granted.
        String[] checks = {"checkPhoneCallPermission", "checkPhoneStatePermission", "checkContactsPermission",
                "checkStoragePermission", "QueryPhonePermission"};
        for (String check : checks) {
            // The method name is the assertion message, so a failure names the check.
            assertEquals(check, false, call(activity, CHANNEL, check, args()).value);
        }
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String check : checks) {
            assertEquals(check, true, call(activity, CHANNEL, check, args()).value);
        }
    }

    @Test
    public void permissionRequestsReachTheSystemAndTheAnswerReachesDart() throws Exception {
        MainActivity activity = Dart.start();
        ShadowActivity shadow = shadowOf(activity);
        // Each row is a method and the permissions, in order, it must request.
        Object[][] requests = {
                {"RequestCallAndPhoneStatePermission", Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE},
                {"RequestPhoneCallPermission", Manifest.permission.CALL_PHONE},
                {"RequestPhoneStatePermission", Manifest.permission.READ_PHONE_STATE},
                {"RequestContactsPermission", Manifest.permission.READ_CONTACTS},
                {"RrequestStoragePermission", Manifest.permission.READ_EXTERNAL_STORAGE},
        };
        for (Object[] request : requests) {
            // A short 50 ms wait, since a request may not reply until the system answers; the test
            // reads the request from the shadow instead.
            call(activity, CHANNEL, (String) request[0], args(), 50);
            ShadowActivity.PermissionsRequest last = shadow.getLastRequestedPermission();
            assertEquals(1, last.requestCode);
            // subList drops the method name, leaving only the expected permissions.
            assertEquals(Arrays.asList(request).subList(1, request.length), Arrays.asList(last.requestedPermissions));
        }

        // Each result sends AndroidAutorityBack to Dart, read here as the newest entry: granted
        // gives 1, denied gives 0, denied while a rationale should be shown gives 2.
        List<String> toDart = activity.getFlutterView().sentToDart;
        String[] phone = {Manifest.permission.CALL_PHONE};
        activity.onRequestPermissionsResult(1, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("callkiller/util AndroidAutorityBack 1", toDart.get(toDart.size() - 1));
        activity.onRequestPermissionsResult(1, phone, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("callkiller/util AndroidAutorityBack 0", toDart.get(toDart.size() - 1));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        activity.onRequestPermissionsResult(1, phone, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("callkiller/util AndroidAutorityBack 2", toDart.get(toDart.size() - 1));
        // A request code other than 1 answers 0 even though the permission was granted.
        activity.onRequestPermissionsResult(7, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("callkiller/util AndroidAutorityBack 0", toDart.get(toDart.size() - 1));
    }

    @Test
    public void callsAndSettingsStartTheirActivities() throws Exception {
        MainActivity activity = Dart.start();
        // Short waits again, because these calls start an activity and their reply is not what is
        // checked.
        call(activity, CHANNEL, "callForward", args("callForwardNumber", "**21*123#"), 50);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:**21*123#", intent.getData().toString());
        // Without the argument the number is null and the data becomes the text "tel:null".
        call(activity, CHANNEL, "callForward", args(), 50);
        assertEquals("tel:null", shadowOf(activity).getNextStartedActivity().getData().toString());

        call(activity, CHANNEL, "CallForwarding", args("phonenumber", "123"), 50);
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());

        // With this brand DianXinCallForwarding dials rather than calls: ACTION_DIAL, with the
        // number in a tel: URI.
        ShadowBuild.setBrand("HUAWEI");
        call(activity, CHANNEL, "DianXinCallForwarding", args("phonenumber", "*900202206187"), 50);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:*900202206187", intent.getData().toString());

        call(activity, CHANNEL, "JumpToSettingActivity", args(), 50);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page is opened for this app's package.
        assertEquals("package:com.weldeto.call", intent.getData().toString());
    }

    /** The contacts provider, as the phone would answer a lookup. */
    public static class Contacts extends TestProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // The cursor takes whatever columns the app asked for; the one row holds three values,
            // so a projection of any other width makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only this number, as the URI's last path segment, finds a contact; any other gets an
            // empty cursor, which ReplaceContact answers with an empty string.
            if ("5550100".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{1, "Alice", "5550100"});
            }
            return cursor;
        }
    }

    @Test
    public void lookupsAnswerDart() throws Exception {
        MainActivity activity = Dart.start();
        // The line number set on the shadow is what GetPhoneNumber answers.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550199");
        assertEquals("5550199", call(activity, CHANNEL, "GetPhoneNumber", args()).value);

        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        assertEquals("Alice", call(activity, CHANNEL, "ReplaceContact", args("contactNum", "5550100")).value);
        assertEquals("", call(activity, CHANNEL, "ReplaceContact", args("contactNum", "5550111")).value);

        String first = (String) call(activity, CHANNEL, "getPhoneUUID", args()).value;
        // The two calls are at least 2 ms apart and must answer differently, each with 32
        // lowercase hex digits.
        Thread.sleep(2);
        String second = (String) call(activity, CHANNEL, "getPhoneUUID", args()).value;
        assertTrue(first.matches("[0-9a-f]{32}"));
        assertNotEquals(first, second);

        // this Android has no ITelephony.endCall, so no call is ended
        assertEquals(false, call(activity, CHANNEL, "handleBlackListCall", args()).value);
        // A method the channel does not know answers notImplemented rather than an error.
        assertTrue(call(activity, CHANNEL, "noSuchMethod", args()).notImplemented);
    }

    @Test
    public void backgroundTasksRunByPriorityThenBySubmission() {
        // The queue orders tasks by FutureTaskProxy's own comparison: priority first, then the
        // third value, ascending, so normal-1 runs before normal-2 though added after it.
        PriorityBlockingQueue<FutureTaskProxy<Void>> queue = new PriorityBlockingQueue<>();
        List<String> ran = new ArrayList<>();
        Object[][] tasks = {{"normal-2", JobPriority.JOB_PRIORITY_NORMAL, 2}, {"high-3", JobPriority.JOB_PRIORITY_HIGH, 3},
                {"normal-1", JobPriority.JOB_PRIORITY_NORMAL, 1}, {"low-0", JobPriority.JOB_PRIORITY_LOW, 0}};
        for (Object[] task : tasks) {
            queue.add(new FutureTaskProxy<Void>(new RunnableOrCallableProxy<Void>(
                    () -> ran.add((String) task[0]), (Integer) task[1], (Integer) task[2]), null));
        }
        while (!queue.isEmpty()) {
            // Tasks run on the test thread, one at a time, in the order poll hands them out.
            queue.poll().run();
        }
        assertEquals(Arrays.asList("high-3", "normal-1", "normal-2", "low-0"), ran);
    }
}
