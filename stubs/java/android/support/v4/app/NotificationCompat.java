// Stand-in for the support library's NotificationCompat (android.support.v4.app.NotificationCompat);
// its Builder wraps the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat
{
	/**
	 * Has only these eight setters and build(), unlike the support library's Builder, which also
	 * offers setPriority, setStyle and more.
	 */
	public static class Builder
	{
		private final Notification.Builder b;

		public Builder(Context context) {
			b = new Notification.Builder(context);
		}

		public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }

		public Builder setShowWhen(boolean show) { b.setShowWhen(show); return this; }

		public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }

		public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }

		public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }

		public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }

		public Builder setWhen(long when) { b.setWhen(when); return this; }

		public Builder setDefaults(int defaults) { b.setDefaults(defaults); return this; }

		public Notification build() { return b.build(); }
	}
}
