/*
 * Robolectric tests for the More tab's reminder and its download alarm. Pressing back on the
 * videos screen is what schedules the reminder, so tests reach it through backOnVideos and then
 * read the shadow AlarmManager. Firing that alarm's PendingIntent and idling the looper shows
 * whether a notification gets posted.
 */
package net.oblaria.android.norwayexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import net.oblaria.android.norwayexpert.downloadAPK.AlarmReceiver;
import net.oblaria.android.norwayexpert.downloadAPK.ExpDownloaderService;
import net.oblaria.android.norwayexpert.mas.MAS;
import net.oblaria.android.norwayexpert.videosretos.VIDEOS_RETOS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow exposes the pending alarms, which the AlarmManager API itself does not let a
	 * caller read.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Builds a fresh videos activity each time and sends it a back-key down, the event that
	 * schedules or skips the reminder alarm.
	 */
	private void backOnVideos() {
		VIDEOS_RETOS videos = Robolectric.buildActivity(VIDEOS_RETOS.class).setup().get();
		videos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void reminderSwitchDecidesTheAlarmSetOnBack() {
		VIDEOS_RETOS videos = Robolectric.buildActivity(VIDEOS_RETOS.class).setup().get();
		((RadioButton) videos.findViewById(R.id.BtnTabMas)).setChecked(true);
		// Checking the More tab's radio button starts MAS, and Ui.next picks up that started
		// activity.
		MAS more = Ui.next(videos, MAS.class);
		CheckBox reminder = (CheckBox) more.findViewById(R.id.CheckAlertas);
		assertTrue(reminder.isChecked());

		// Unchecking the reminder and then pressing back must leave no alarm pending.
		reminder.performClick();
		backOnVideos();
		assertNull(alarms.getNextScheduledAlarm());

		reminder.performClick();
		// now is read before back, so due is measured from just before scheduling; the one-minute
		// tolerance absorbs the time taken in between.
		long now = System.currentTimeMillis();
		backOnVideos();
		long due = alarms.getNextScheduledAlarm().getTriggerAtMs() - now;
		// With the box checked again, the reminder is due five days ahead: due must fall within
		// 60000 ms of 5 × INTERVAL_DAY.
		assertTrue(Math.abs(due - 5 * AlarmManager.INTERVAL_DAY) < 60000);
	}

	@Test
	public void reminderIsPostedOnlyWhenTheAppWasNotOpenedSince() throws Exception {
		backOnVideos();
		// Firing the alarm when the app has not been opened since back was pressed posts exactly
		// one notification.
		alarms.getNextScheduledAlarm().operation.send();
		Ui.idle();
		assertEquals(1, shadowOf(notifications).size());

		// Cleared so that the later count of 0 reflects only the second firing.
		notifications.cancelAll();
		backOnVideos();
		// Setting up HOME_SCREEN after the alarm is scheduled counts as opening the app, so the
		// same alarm must then post nothing.
		Robolectric.buildActivity(HOME_SCREEN.class).setup();
		alarms.getNextScheduledAlarm().operation.send();
		Ui.idle();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void downloadAlarmStartsTheDownloadService() {
		// An explicit broadcast to AlarmReceiver must start ExpDownloaderService, and the
		// following null proves no second service was started.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		Ui.idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ExpDownloaderService.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
