/*
 * Maps a phone number to a contact's display name by querying the contacts provider's phone lookup
 * URI, with the number as the filter. One static method does the whole round trip, opening and
 * always closing its own cursor. It returns an empty string whenever nothing usable comes back.
 */
package io.flutter.plugins;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;

public class ContactReplaceUtils {

    private static final String[] PROJECTION_CONTACTS_INFO = new String[]{
            PhoneLookup._ID,
            PhoneLookup.DISPLAY_NAME,
            PhoneLookup.NUMBER
    };

    /**
     * Returns the display name of the contact matching the given phone number, or "" if none is found.
     */
    public static String replaceContact(Context context, String phoneNumber){
        // A null context, or a null or empty number, returns "" without any query.
        if (context == null || TextUtils.isEmpty(phoneNumber)){
            return "";
        }
        // The number is URI-encoded so characters like '+' or '#' stay inside one path segment.
        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        // Declared outside the try so that the finally block can close it whether the query
        // matched, found nothing or threw.
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(lookupUri, PROJECTION_CONTACTS_INFO, null,null,null);

            // Only the first matching contact is used when several share the number.
            if (cursor != null && cursor.moveToFirst()){
                // Index 1 is DISPLAY_NAME in PROJECTION_CONTACTS_INFO, so keep that order in sync.
                return cursor.getString(1);
            }
        }catch (Exception e){
            // Any query failure is logged and falls through to the empty result.
            Log.e("ContactReplace", e.getLocalizedMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the cursor is null, has no rows, or the query threw.
        return "";
    }
}
