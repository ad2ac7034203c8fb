/*
 * Schedules a daily wake-up alarm and decides, through scheduleLocalPush, whether to post a
 * notification showing four locked kaomoji. Both scheduling entry points cancel the existing alarm
 * before setting a new one 24 hours ahead, and scheduleLocalPush sends a push in between. Progress
 * lives in preferences: a start time, a status that serves as the day count of the last push sent,
 * and the four drawn stamps. The stamps are saved as text by saveBonusStamps and parsed back by
 * getBonusStamps. Push days advance by one until the remote config value notification_interval is
 * reached, then by seven.
 */
package org.garvivo.android.simplekaomoji;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.simplekaomoji.receiver.LineStampAlarmReceiver;
import org.garvivo.android.simplekaomoji.util.AlarmUtil;
import org.garvivo.android.simplekaomoji.util.Analytics;

/**
 * manage local push
 */
public class LocalPushScheduler {

    /**
     * create pending intent for bonus
     * @param con context
     * @return pending intent
     */
    public static PendingIntent createBonusPendingIntent(Context con) {
        // An explicit receiver class plus action and package; with request code 0 every call
        // yields an equal PendingIntent, so cancelBonusAlarm matches the alarm scheduleBonusAlarm
        // set.
        Intent intent = new Intent(con, LineStampAlarmReceiver.class);
        intent.setAction("org.garvivo.android.simplekaomoji.alarm.BOUNS_NOTIFICATION");
        intent.setPackage(con.getPackageName());

        return PendingIntent.getBroadcast(con, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * register notification
     * @param con context
     */
    public static void scheduleBonusNotification(Context con) {
        cancelBonusAlarm(con);
        scheduleBonusAlarm(con);
    }

    /**
     * schedule local push
     * @param con context
     */
    public static void scheduleLocalPush(Context con) {
        // Order matters: the old alarm is cleared, a push is sent if due, then the next check is
        // set one day later.
        cancelBonusAlarm(con);
        sendLocalPush(con);
        scheduleBonusAlarm(con);
    }

    /**
     * register notification for bonus
     * @param con context
     */
    public static void scheduleBonusAlarm(Context con) {
        long timeInMilliSec = 24 * 60 * 60 * 1000;
        long timeToSet = System.currentTimeMillis() + timeInMilliSec;

        AlarmUtil alarmUtil = new AlarmUtil(con);
        alarmUtil.setAlarm(AlarmManager.RTC_WAKEUP, timeToSet, createBonusPendingIntent(con));
    }

    /**
     * save bonus stamps
     */
    private static void saveBonusStamps(List<KaomojiAddress> stamps) {
        StringBuilder stampBuilder = new StringBuilder();
        int stampNum = stamps.size();
        for(int i = 0; i < stampNum; ++i) {
            KaomojiAddress stamp = stamps.get(i);
            // Writes "category,subcategory,index" per stamp joined by "&"; for example (1,2,3) and
            // (4,5,6) become "1,2,3&4,5,6", with no separator after the last entry.
            stampBuilder.append(stamp.getCategory() + "," + stamp.getSubcategory() + "," + stamp.getIndex());
            if(i != stampNum - 1) {
                stampBuilder.append("&");
            }
        }

        PrefsManager.getInstance().setBonusStamp(stampBuilder.toString());
    }

    /**
     * get bonus stamps.
     * @return stamps array
     */
    public static List<KaomojiAddress> getBonusStamps() {
        List<KaomojiAddress> stamps = new ArrayList<KaomojiAddress>();

        // Accepts exactly four "&"-separated entries of three comma-separated integers each; any
        // other count or a non-numeric part returns null rather than a partial list.
        String[] stampStrings = PrefsManager.getInstance().getBonusStamp().split("&");
        if(stampStrings.length != 4) {
            return null;
        }

        for(int i = 0; i < 4; ++i) {
            String[] parts = stampStrings[i].split(",");
            if(parts.length != 3) {
                return null;
            }

            try {
                int category = Integer.parseInt(parts[0]);
                int subCategory = Integer.parseInt(parts[1]);
                int page = Integer.parseInt(parts[2]);
                stamps.add(new KaomojiAddress(category, subCategory, page));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
        }

        return stamps;
    }

    /**
     * cancel notification for bonus
     * @param con context
     */
    public static void cancelBonusAlarm(Context con) {
        AlarmUtil alarmUtil = new AlarmUtil(con);
        alarmUtil.cancel(createBonusPendingIntent(con));
    }

    /**
     * is due after X days
     * @param days day
     * @return true if after X days.
     */
    private static boolean isDueAfterDays(int days) {
        long start = PrefsManager.getInstance().getLocalPushStartTime();
        long current = System.currentTimeMillis();
        // The absolute difference counts a clock set before the start time as elapsed time too.
        // Example: isDueAfterDays(3) needs at least 3 * 86400000 = 259200000 ms.
        long diff = Math.abs(current - start);
        return (diff >= days * 86400000L);
    }

    /**
     * log local push dialog call.
     * @param status status
     */
    public static void logDialogPush(int status) {
        Analytics.getInstance().logEvent("dialog", "local_push_" + status);
    }

    /**
     * log local push notification call
     * @param status status
     */
    public static void logNotificationPush(int status) {
        Analytics.getInstance().logEvent("notification", "local_push_" + status);
    }

    /**
     * send local push stamps.
     * @param con context
     * @param titleRes title
     * @param contentRes content
     */
    private static void sendLocalPushStamps(Context con, int titleRes, int contentRes) {
        // show notification
        List<KaomojiAddress> stamps = KaomojiCollection.getInstance().drawFourLocked();
        // When the draw returns null, nothing is saved, shown or logged. Otherwise the first four
        // entries are read.
        if(stamps != null) {
            LocalPushScheduler.saveBonusStamps(stamps);

          List<Integer> stampIds = new ArrayList<Integer>();
            for(int i = 0; i < 4; ++i) {
                stampIds.add(KaomojiCollection.getTextResId(stamps.get(i)));
            }

            NotificationHelper.showStampNotification(con,
                "action_local_push_bouns",
                titleRes, contentRes, stampIds);
            // The status logged is the one sendLocalPush has just stored, because it saves the new
            // status before calling this method.
            logNotificationPush(PrefsManager.getInstance().getLocalPushStatus());
        }
    }

    /**
     * send local push
     * @param con context
     */
    private static void sendLocalPush(Context con) {
        int status = PrefsManager.getInstance().getLocalPushStatus();
        // status 0: nothing sent yet, 1: first-day push sent, otherwise days since start
        if(status == 0) {
            status = 1;
            PrefsManager.getInstance().setLocalPushStatus(status);

            sendLocalPushStamps(con, R.string.notification_1day_title, R.string.notification_1day_text);
        } else {
            // Example with notification_interval 5: status 3 targets day 4, and status 5 targets 5
            // + 7 = 12. The target is saved only when that many days have passed since the start
            // time; otherwise the stored status stays, and the same target is checked again on the
            // next call.
            if(status < FirebaseRemoteConfig.getInstance().getLong("notification_interval")) {
                status++;
                if(isDueAfterDays(status)) {
                    PrefsManager.getInstance().setLocalPushStatus(status);
                    sendLocalPushStamps(con, R.string.notification_local_push_title, R.string.notification_local_push_text);
                }
            } else {
                status += 7;
                if(isDueAfterDays(status)) {
                    PrefsManager.getInstance().setLocalPushStatus(status);
                    sendLocalPushStamps(con, R.string.notification_local_push_title, R.string.notification_local_push_text);
                }
            }
        }
    }
}
