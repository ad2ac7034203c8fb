package org.garvivo.android.simplekaomoji.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Sets and cancels the app's alarms, exact where the app may set exact alarms.
 */
public class AlarmUtil {
    private final AlarmManager alarmManager;

    public AlarmUtil(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static boolean canScheduleExact(AlarmManager alarmManager) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
    }

    /**
     * @param type an AlarmManager type, such as RTC_WAKEUP
     */
    public void setAlarm(int type, long triggerAtMillis, PendingIntent operation) {
        if (canScheduleExact(alarmManager)) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            alarmManager.setAndAllowWhileIdle(type, triggerAtMillis, operation);
        }
    }

    public void cancel(PendingIntent operation) {
        alarmManager.cancel(operation);
    }
}
