/*
 * Checks notification and exact-alarm permissions and sends the user to the matching system
 * screens. The check methods read NotificationManagerCompat and AlarmUtil. The open methods launch
 * specific settings screens and fall back to the app-details screen when the specific screen fails
 * to start. showPermissionDialog explains the need in a CustomDialog and routes type 1 to
 * notification settings and type 2 to exact-alarm settings. requestNotificationPermission uses the
 * runtime prompt instead.
 */
package org.garvivo.android.simplekaomoji;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import org.garvivo.android.simplekaomoji.util.Analytics;
import org.garvivo.android.simplekaomoji.util.AlarmUtil;
import org.garvivo.android.simplekaomoji.util.CustomDialog;

public class PermissionHelper {

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    public static boolean canScheduleExactAlarms(Activity activity) {
        return AlarmUtil.canScheduleExact((AlarmManager) activity.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    public static void openNotificationSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, "org.garvivo.android.simplekaomoji");
            // NEW_TASK is needed because showPermissionDialog passes the application context,
            // which is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception from starting this screen falls back to the app-details screen.
            openAppDetailsSettings(context);
        }
    }

    public static void openExactAlarmSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            openAppDetailsSettings(context);
        }
    }

    public static void openAppDetailsSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // This is the last fallback, so a failure here is only logged and nothing is shown.
            e.printStackTrace();
        }
    }

    /**
     * android 13 permission ask
     */
    public static void requestNotificationPermission(Activity activity) {
        // Before API 33 there is no runtime notification permission, so the method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;

        if(ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The result returns to the activity's permission callback with request code 100.
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 100);
        }
    }

    /* ====== Permission Intent ====== */
    public static void showPermissionDialog(final Activity activity, final int type) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_request_permission, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogView(view);

        TextView textMessage = view.findViewById(R.id.TextMessage);
        // Any type other than 1 or 2 keeps the layout's default message, and the request button
        // then only closes the dialog.
        if(type == 1) {
            textMessage.setText(R.string.request_notification);
        } else if(type == 2) {
            textMessage.setText(R.string.request_alarm_schedule);
        }


        //Close
        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        //Request permission
        view.findViewById(R.id.ButtonRequestPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == 1) {
                    PermissionHelper.openNotificationSettings(activity.getApplicationContext());
                } else if(type == 2) {
                    PermissionHelper.openExactAlarmSettings(activity.getApplicationContext());
                }
                dialog.cancel();
            }
        });
        dialog.show();
        // Logged each time the dialog is shown, not when the user grants anything.
        Analytics.getInstance().logEvent("dialog", "request_permission");
    }
}
