/*
 * Starts the app, then replays Dart calls from the file named by the calls property and prints
 * each reply, the activities each call started and the messages the app sent to Dart. Each line
 * goes through Dart.call. printToDart keeps a count into the view's growing sentToDart list, so
 * each pass prints only the new messages.
 */
package com.weldeto.call;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: creates MainApplication and MainActivity under Robolectric, then plays Dart
 * from the calls file given as -Dcalls=FILE, one "channel method json-arguments" a line, and prints
 * each reply, the activities the app started and the calls it sent to Dart.
 * Left out of the default test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        MainActivity activity = Dart.start();
        System.out.println("started " + activity.getClass().getName());
        List<String> toDart = activity.getFlutterView().sentToDart;
        int printed = printToDart(toDart, 0);
        // With no file, the run ends after printing the start-up messages.
        if (file == null || file.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A limit of 3 keeps the JSON arguments whole even when they contain spaces, e.g. "ch
            // m {"a": 1}" splits into ch, m and {"a": 1}; a line with only two words sends null
            // arguments.
            String[] parts = line.split("\\s+", 3);
            Object arguments = parts.length > 2 ? toJava(new JSONTokener(parts[2]).nextValue()) : null;
            Dart.Reply reply = Dart.call(activity, parts[0], parts[1], arguments, 2000);
            System.out.println(parts[0] + " " + parts[1] + " " + reply);
            Intent started;
            // Drains every activity the call started, so the next line sees only its own.
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("  started: " + started.getAction() + " " + started.getData());
            }
            printed = printToDart(toDart, printed);
        }
    }

    /**
     * Prints entries from index from onward and returns the new size, e.g. from 3 with 5 entries
     * prints entries 3 and 4 and returns 5.
     */
    private static int printToDart(List<String> toDart, int from) {
        for (int i = from; i < toDart.size(); i++) {
            System.out.println("  to Dart: " + toDart.get(i));
        }
        return toDart.size();
    }

    /** JSON to the types Flutter's codec gives: Map, List, Integer or Long, Double, Boolean, String. */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        // A Long that fits in an int becomes an Integer, e.g. 7L becomes 7 while 3000000000L stays
        // a Long; JSONObject.NULL becomes null at any depth.
        if (json instanceof Long && (Long) json == ((Long) json).intValue()) {
            return ((Long) json).intValue();
        }
        return json == JSONObject.NULL ? null : json;
    }
}
