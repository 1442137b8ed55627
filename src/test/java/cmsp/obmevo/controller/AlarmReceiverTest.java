/*
 * Checks that AlarmReceiver, given the check action with check times set to 0 and 12, schedules
 * its next alarm at the next of those two hours.
 */
package cmsp.obmevo.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import cmsp.obmevo.project.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlarmReceiverTest {

	@Test
	public void checkSchedulesTheNextConfiguredHour() throws Exception {
		SyncTestSupport.newProcess();
		Application app = RuntimeEnvironment.getApplication();
		ErrorReporter.getInstance().initWithContext(app);
		AppSettings.getInstance().setLoginFacebookId("100000000000000");
		// The check times are stored as a JSON array of hours straight in the settings.
		cmsp.sdk.util2.AppSettings.getInstance().putString("Config.KEY_CHECK_TIMES", "[0,12]");

		new AlarmReceiver().onReceive(app, new Intent(app.getPackageName() + ".action.ALARM_CHECK"));

		Calendar expected = Calendar.getInstance();
		// For example, at 09:30 the expected alarm is 12:00 the same day, and at 15:00 it is 00:00
		// the next day, so the day is advanced first.
		boolean beforeNoon = expected.get(Calendar.HOUR_OF_DAY) < 12;
		if (!beforeNoon)
			expected.add(Calendar.DAY_OF_MONTH, 1);
		expected.set(Calendar.HOUR_OF_DAY, beforeNoon ? 12 : 0);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		long next = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs();
		// Both sides are cut to whole seconds, since the expected calendar keeps the current
		// milliseconds.
		assertEquals(expected.getTimeInMillis() / 1000, next / 1000);
	}
}
