/*
 * Robolectric tests of the local push notifications: the daily bonus alarm and its unlocking
 * notification, how the push status moves under the remote interval, parsing of the saved bonus
 * stamps, and the gacha recovery alarm tied to the main screen's pause and resume. The helpers
 * find a scheduled alarm by the action of its PendingIntent's saved intent, fire it through the
 * shadow AlarmManager, and drain the main looper so the receiver's notification and rescheduling
 * are in place before the next assertion. The remote interval comes from the notification_interval
 * system property, which the stubbed FirebaseRemoteConfig reads.
 */
package org.garvivo.android.simplekaomoji;

import static org.garvivo.android.simplekaomoji.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import org.garvivo.android.simplekaomoji.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    @After
    public void clearRemoteConfig() {
        // System properties outlive a single test in the same JVM, so a value left here would
        // change the interval later tests see; once cleared, the stub gives 0.
        System.clearProperty("notification_interval");
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    /**
     * Gives the first scheduled alarm whose saved intent has this action, or null; callers that
     * use the result directly fail with a NullPointerException when no such alarm is set.
     */
    private static ScheduledAlarm alarmFor(String action) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static void fire(ScheduledAlarm alarm) {
        // fireAlarm sends the alarm's PendingIntent, and idle then runs the work that this queued
        // on the main looper.
        alarms().fireAlarm(alarm);
        idle();
    }

    @Test
    public void dailyBonusAlarmSendsFourLockedKaomojiThatTheNotificationUnlocks() {
        // No activity is started first, so the bonus alarm must already be scheduled when the test
        // begins.
        ScheduledAlarm bonus = alarmFor("org.garvivo.android.simplekaomoji.alarm.BOUNS_NOTIFICATION");
        // One minute of slack: with now = T, the trigger must be later than T + 86,340,000 ms,
        // which is about a day ahead.
        assertTrue(bonus.triggerAtTime > System.currentTimeMillis() + DAY - 60000L);
        fire(bonus);

        // Firing the alarm must post notification id 300.
        Notification notification = notifications().getNotification(300);
        List<KaomojiAddress> stamps = LocalPushScheduler.getBonusStamps();
        assertEquals(4, stamps.size());
        // The four stamps named in the notification stay locked until the notification is opened.
        for (KaomojiAddress stamp : stamps) {
            assertFalse(KaomojiCollection.getInstance().isUnlocked(stamp.getCategory(), stamp.getSubcategory(), stamp.getIndex()));
        }
        // contentView is a RemoteViews; applying it into a throwaway FrameLayout inflates the
        // custom layout so that TextStamp01 can be read.
        View shown = notification.contentView.apply(app(), new FrameLayout(app()));
        assertEquals(app().getString(KaomojiCollection.getTextResId(stamps.get(0))),
                ((TextView) shown.findViewById(R.id.TextStamp01)).getText().toString());
        assertEquals(1, prefs().getLocalPushStatus());
        // Firing also sets the status to 1 and schedules the bonus alarm again.
        assertNotNull(alarmFor("org.garvivo.android.simplekaomoji.alarm.BOUNS_NOTIFICATION"));

        // Opening the notification is simulated by starting MainActivity with the contentIntent's
        // saved intent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        prefs().setLastLaunchTime(System.currentTimeMillis());
        prefs().setCategoryPosition(1);
        Robolectric.buildActivity(MainActivity.class, open).setup();
        for (KaomojiAddress stamp : stamps) {
            assertTrue(KaomojiCollection.getInstance().isUnlocked(stamp.getCategory(), stamp.getSubcategory(), stamp.getIndex()));
        }
        // The launch also shows the bonus dialog, with the one-day title and the fourth stamp in
        // TextStamp04.
        assertEquals(app().getString(R.string.dialog_bouns_1day_title), dialogText(R.id.TextBonusTitle));
        assertEquals(app().getString(KaomojiCollection.getTextResId(stamps.get(3))), dialogText(R.id.TextStamp04));
        // The dialog's gacha button leaves the star count at 4 and starts GachaActivity.
        dialogTap(R.id.ButtonGacha);
        assertEquals(4, prefs().getGameGachaStar());
        assertTrue(nextStarted().getComponent().getClassName().endsWith("GachaActivity"));
    }

    @Test
    public void pushStatusStepsDailyBelowTheRemoteIntervalThenWeekly() {
        System.setProperty("notification_interval", "3");
        long now = System.currentTimeMillis();
        prefs().setLocalPushStatus(1);
        prefs().setLocalPushStartTime(now - 2 * DAY);
        // With interval 3 and a start two days back, the status moves from 1 to 2 and notification
        // 300 is posted.
        LocalPushScheduler.scheduleLocalPush(app());
        assertEquals(2, prefs().getLocalPushStatus());
        assertNotNull(notifications().getNotification(300));

        // The notifications are cleared so that the null check below shows the second call posted
        // nothing.
        app().getSystemService(NotificationManager.class).cancelAll();
        // A start of two days and one second back leaves the status at 2, and no new notification
        // is posted.
        prefs().setLocalPushStartTime(now - 2 * DAY - 1000);
        LocalPushScheduler.scheduleLocalPush(app());
        assertEquals(2, prefs().getLocalPushStatus());
        assertNull(notifications().getNotification(300));

        prefs().setLocalPushStatus(3);
        // With a start ten days back, status 3 jumps straight to 10.
        prefs().setLocalPushStartTime(now - 10 * DAY);
        LocalPushScheduler.scheduleLocalPush(app());
        assertEquals(10, prefs().getLocalPushStatus());

        // With the property cleared, the interval is 0, and status 1 with a start eight days back
        // goes straight to 8.
        System.clearProperty("notification_interval");
        prefs().setLocalPushStatus(1);
        prefs().setLocalPushStartTime(now - 8 * DAY);
        LocalPushScheduler.scheduleLocalPush(app());
        assertEquals(8, prefs().getLocalPushStatus());
    }

    @Test
    public void malformedSavedBonusStampsGiveNull() {
        // Each of these gives null: an empty string, three groups instead of four, a group with
        // two fields, and a field that is not a number.
        String[] malformed = {"", "1,2,3&1,2,3&1,2,3", "1,2,3&1,2&1,2,3&1,2,3", "1,2,3&1,x,3&1,2,3&1,2,3"};
        for (String saved : malformed) {
            prefs().setBonusStamp(saved);
            assertNull(saved, LocalPushScheduler.getBonusStamps());
        }
        // A valid value is four groups separated by '&', each of three comma-separated numbers;
        // the third group is 8,12,27, so its index is 27.
        prefs().setBonusStamp("1,2,3&0,0,5&8,12,27&4,0,9");
        assertEquals(27, LocalPushScheduler.getBonusStamps().get(2).getIndex());
    }

    @Test
    public void recoveryAlarmOnLeavingTheMainScreenShowsTheGachaNotification() {
        prefs().setGachaNotificationEnabled(true);
        prefs().setGameGachaStar(3);
        prefs().setLastLaunchTime(System.currentTimeMillis());
        // While the main screen is resumed, no gacha alarm is set.
        ActivityController<MainActivity> controller = main(Intent.ACTION_MAIN);
        String action = "org.garvivo.android.simplekaomoji.alarm.GACHA_NOTIFICATION";
        assertNull(alarmFor(action));
        controller.pause();
        ScheduledAlarm recovery = alarmFor(action);
        // The recovery alarm is set only when the main screen pauses.
        long wait = recovery.triggerAtTime - System.currentTimeMillis();
        // The alarm must be due more than 540,000 ms and at most 600,000 ms after now.
        assertTrue(wait > 9 * 60000L && wait <= 10 * 60000L);
        controller.resume();
        // Resuming the main screen cancels the alarm.
        assertNull(alarmFor(action));

        // Pausing again sets the alarm a second time, and firing it posts notification id 2.
        controller.pause();
        fire(alarmFor(action));
        Notification notification = notifications().getNotification(2);
        assertEquals(app().getString(R.string.gacha_notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The notification reopens MainActivity with its own action, not ACTION_MAIN.
        assertEquals("action_launch_from_gacha_notification", open.getAction());
    }
}
