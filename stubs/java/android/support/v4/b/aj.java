// Stand-in for the support library's NotificationCompat under its shrunk name (android.support.v4.b.aj);
// its Builder (aj.d) wraps the framework's Notification.Builder.
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class aj
{
	public static class d
	{
		private final Notification.Builder b;

		public d(Context context) {
			b = new Notification.Builder(context);
		}

		// setAutoCancel
		public d b(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }

		// setShowWhen
		public d a(boolean show) { b.setShowWhen(show); return this; }

		// setContentTitle
		public d a(CharSequence title) { b.setContentTitle(title); return this; }

		// setContentText
		public d b(CharSequence text) { b.setContentText(text); return this; }

		// setContentIntent
		public d a(PendingIntent intent) { b.setContentIntent(intent); return this; }

		// setSmallIcon
		public d a(int icon) { b.setSmallIcon(icon); return this; }

		// setWhen
		public d a(long when) { b.setWhen(when); return this; }

		// setDefaults
		public d b(int defaults) { b.setDefaults(defaults); return this; }

		// build
		public Notification a() { return b.build(); }
	}
}
