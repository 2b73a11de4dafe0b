// Stand-in for androidx.core's NotificationCompat (not served here), under the member names the
// push plugin calls: b is the builder, a the big-text style. It builds a real
// android.app.Notification through Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    public static class b {
        private final Notification.Builder builder;
        /** content intent */
        public PendingIntent f_3;
        /** priority */
        public int l;
        /** visibility */
        public int D;
        /** the notification under construction; its vibrate pattern is carried over */
        public Notification N = new Notification();

        public b(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public b a(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public b a(Bitmap largeIcon) {
            builder.setLargeIcon(largeIcon);
            return this;
        }

        public b a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public b b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public b c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public b a(long when) {
            builder.setWhen(when);
            return this;
        }

        public b b(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public b a() {
            builder.setAutoCancel(true);
            return this;
        }

        public b a(a style) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.text));
            return this;
        }

        public Notification c() {
            builder.setContentIntent(f_3).setPriority(l).setVisibility(D);
            Notification notification = builder.build();
            notification.vibrate = N.vibrate;
            return notification;
        }
    }

    public static class a {
        CharSequence text;

        public a a(CharSequence bigText) {
            text = bigText;
            return this;
        }
    }
}
