/*
 * Builds and posts the app's two kinds of notifications. createNotificationChannels registers
 * "channel_id" at default importance and "channel_id_kaomoji" at high importance. Both channels
 * are silent, with no vibration or lights, and are public on the lock screen. They should exist
 * before posting on Android O and later, because the builders target those IDs.
 * showStampNotification shows four kaomoji texts in custom layouts under notification ID 300, and
 * showGachaNotification posts a plain title and text under ID 2. Each opens MainActivity with an
 * action string that identifies which notification launched it.
 */
package org.garvivo.android.simplekaomoji;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;

import org.garvivo.android.simplekaomoji.ui.activity.MainActivity;

public class NotificationHelper {

    public static void createNotificationChannels(Context context) {
        // Notification channels exist only from API 26; on earlier versions the method returns
        // without registering anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationChannel channelHigh = new NotificationChannel(
                "channel_id",
                context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        channelHigh.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channelHigh.enableVibration(false);
        channelHigh.enableLights(false);
        // A null sound URI makes notifications on this channel silent.
        channelHigh.setSound(null, null);
        channelHigh.setShowBadge(true);

        NotificationChannel channelMax = new NotificationChannel(
                "channel_id_kaomoji",
                context.getString(R.string.notification_channel_name_stamp),
                NotificationManager.IMPORTANCE_HIGH);
        channelMax.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channelMax.enableVibration(false);
        channelMax.enableLights(false);
        channelMax.setSound(null, null);
        channelMax.setShowBadge(true);

        // Register the channels with the system
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channelHigh);
        notificationManager.createNotificationChannel(channelMax);
    }

    /**
     * コレクションアップグレード通知
     * @param context Context
     * @param action  PendingIntentのアクション文字列
     * @param titleResId  タイトルリソースID
     * @param textResId   テキストリソースID
     * @param list  スタンプ文字列リソースID
     */
    public static void showStampNotification(final Context context, String action, int titleResId, int textResId, List<Integer> list) {
        // The list must hold at least four string resource IDs, because indexes 0 to 3 are read
        // without a size check.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before a new one is created.
        // FLAG_IMMUTABLE is required on API 31 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id_kaomoji");
        builder.setSmallIcon(R.drawable.img_upgrade_notification);
        builder.setContentIntent(pendingIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // setWhen(0) gives the notification a fixed zero timestamp instead of the posting time.
        builder.setWhen(0);

        // From API 31, separate collapsed and expanded layouts are set. The collapsed view shows
        // the stamps and the title; the expanded view also shows the body text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_collapsed);
            rv.setTextViewText(R.id.TextStamp01,  context.getString( list.get(0) ));
            rv.setTextViewText(R.id.TextStamp02,  context.getString( list.get(1) ));
            rv.setTextViewText(R.id.TextStamp03,  context.getString( list.get(2) ));
            rv.setTextViewText(R.id.TextStamp04,  context.getString( list.get(3) ));
            rv.setTextViewText(R.id.TextTitle,    context.getString( titleResId ));

            RemoteViews bv = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_expanded);
            bv.setTextViewText(R.id.TextStamp01,  context.getString( list.get(0) ));
            bv.setTextViewText(R.id.TextStamp02,  context.getString( list.get(1) ));
            bv.setTextViewText(R.id.TextStamp03,  context.getString( list.get(2) ));
            bv.setTextViewText(R.id.TextStamp04,  context.getString( list.get(3) ));
            bv.setTextViewText(R.id.TextTitle,    context.getString( titleResId ));
            bv.setTextViewText(R.id.TextText,     context.getString( textResId ));

            builder.setCustomBigContentView(bv);
            builder.setCustomContentView(rv);

            Notification notify = builder.build();
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed ID 300 makes each new stamp notification replace the previous one.
            mgr.notify(300, notify);
        } else {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push);
            rv.setTextViewText(R.id.TextStamp01,  context.getString( list.get(0) ));
            rv.setTextViewText(R.id.TextStamp02,  context.getString( list.get(1) ));
            rv.setTextViewText(R.id.TextStamp03,  context.getString( list.get(2) ));
            rv.setTextViewText(R.id.TextStamp04,  context.getString( list.get(3) ));
            rv.setTextViewText(R.id.TextTitle,    context.getString( titleResId ));
            rv.setTextViewText(R.id.TextText,     context.getString( textResId ));

            // This branch runs only below API 31. On API 24 to 26 the single layout becomes the
            // expanded view; otherwise it becomes the normal content view.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                builder.setCustomBigContentView(rv);
            } else {
                builder.setCustomContentView(rv);
            }
            Notification notify = builder.build();
            // On API 16 to 23 the layout is also assigned straight to the built notification's
            // bigContentView field.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notify.bigContentView = rv;
            }
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.notify(300, notify);
        }
    }

    /**
     * ガチャ通知
     * @param context context
     */
    public static void showGachaNotification(final Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("action_launch_from_gacha_notification");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id");
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.img_gacha_notification);
        builder.setContentTitle(context.getString(R.string.gacha_notification_title));
        builder.setContentText(context.getString(R.string.gacha_notification_text));
        // The ticker joins title and text with no separator between them.
        builder.setTicker(context.getString(R.string.gacha_notification_title) + context.getString(R.string.gacha_notification_text));

        builder.setWhen(0);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        Notification notify = builder.build();
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 2 makes a new gacha notification replace the previous one.
        mgr.notify(2, notify);
    }
}
