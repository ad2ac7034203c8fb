/*
 * Static helpers that turn a kaomoji, addressed by category, subcategory and page, into a user
 * action: sharing it through an ACTION_SEND intent from a dialog, or copying it to the clipboard.
 * Each send button and each copy records the address with KaomojiCollection.pushHistory, and may
 * finish the calling activity afterwards. When a dialog is shown, finishing waits for its button.
 * The share dialog's layout depends on the locale, and both layouts offer a promotion dialog when
 * a given package is not installed. The last methods set or cancel a wake-up alarm whose delay
 * grows with the number of gacha stars below five.
 */
package org.garvivo.android.simplekaomoji;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.garvivo.android.simplekaomoji.util.AlarmUtil;
import org.garvivo.android.simplekaomoji.util.AppUtils;
import org.garvivo.android.simplekaomoji.util.CustomDialog;

/**
 * kaomoji action utils.
 */
public class KaomojiActions {

    /**
     * show send dialog.
     * @param activity activity
     * @param category category
     * @param subCategory sub category
     * @param page page
     * @param finishActivity whether to finish the activity after sending
     */
    public static void showSendDialog(final Activity activity, final int category, final int subCategory, final int page, final boolean finishActivity) {
        // One inflater serves both locale branches; each branch inflates its own layout and wires
        // only the buttons that layout contains.
        LayoutInflater inflater = LayoutInflater.from(activity);

        final CustomDialog dialog = new CustomDialog(activity);

        // Checked once before the dialog is built; it decides whether the promotion image at the
        // bottom of either layout is shown.
        boolean isStampCreatorsInstalled = AppUtils.isAppInstalled(
                activity.getApplicationContext(), "org.garvivo.android.linestampcreators");

        // show the dialog
        if(AppUtils.isJapaneseLocale()) {
            // The Japanese layout has two send buttons, one open to any app and one aimed at a
            // fixed package, plus a close button. The other layout has a single send button.
            View contentView = inflater.inflate(R.layout.dialog_send_icon_ja, null);
            dialog.setDialogView(contentView);

            // Resolved once and captured by the listeners below, so every button shares the same
            // kaomoji the dialog displays.
            final int textResId = KaomojiCollection.getTextResId(category, subCategory, page);
            ((TextView) contentView.findViewById(R.id.TextKaomoji)).setText(textResId);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing null as the package leaves the choice of receiving app to the
                    // system, because shareText only restricts the intent when the package is
                    // non-empty.
                    shareText(activity, activity.getString(textResId), null);

                    // Each send listener records history, then cancels the dialog, then finishes
                    // the activity if asked. Finishing last keeps the activity alive while the
                    // dialog is torn down.
                    KaomojiCollection.getInstance().pushHistory(category, subCategory, page);
                    dialog.cancel();

                    if(finishActivity) {
                        activity.finish();
                    }
                }
            };

            contentView.findViewById(R.id.ButtonOther).setOnClickListener(onClickListener);

            // send line
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before sharing, asks the system to kill the background processes of the same
                    // package the intent is then restricted to.
                    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.killBackgroundProcesses("jp.naver.line.android");
                    // With the package set, only that app may receive the intent; if it is absent,
                    // shareText catches ActivityNotFoundException and shows a toast instead.
                    shareText(activity, activity.getString(textResId), "jp.naver.line.android");

                    KaomojiCollection.getInstance().pushHistory(category, subCategory, page);
                    dialog.cancel();

                    if(finishActivity) {
                        activity.finish();
                    }
                }
            };

            contentView.findViewById(R.id.ButtonLine).setOnClickListener(onClickListener);

            // close dialog
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            };

            contentView.findViewById(R.id.ButtonClose).setOnClickListener(onClickListener);

            // Visible only while the checked package is missing; tapping it opens
            // showLineStampCreatorsDialog on top of this dialog.
            ImageView stampCreatorsImage = contentView.findViewById(R.id.ImageLineStampCreators);
            if(!isStampCreatorsInstalled) {
                stampCreatorsImage.setVisibility(View.VISIBLE);
                stampCreatorsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLineStampCreatorsDialog(activity);
                    }
                });
            } else {
                stampCreatorsImage.setVisibility(View.GONE);
            }

        } else {
            View contentView = inflater.inflate(R.layout.dialog_send_icon, null);
            dialog.setDialogView(contentView);

            final int textResId = KaomojiCollection.getTextResId(category, subCategory, page);
            ((TextView) contentView.findViewById(R.id.TextKaomoji)).setText(textResId);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the Japanese branch, this branch fetches the text through
                    // KaomojiCollection.getKaomojiText at click time rather than reading the
                    // captured string resource directly.
                    String kaomojiText =
                        KaomojiCollection.getKaomojiText(activity.getApplicationContext(), category, subCategory, page);
                    shareText(activity, kaomojiText, null);

                    KaomojiCollection.getInstance().pushHistory(category, subCategory, page);
                    dialog.cancel();

                    if(finishActivity) {
                        activity.finish();
                    }
                }
            };

            contentView.findViewById(R.id.ButtonSend).setOnClickListener(onClickListener);

            // close dialog
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            };

            contentView.findViewById(R.id.ButtonClose).setOnClickListener(onClickListener);

            ImageView stampCreatorsImage = contentView.findViewById(R.id.ImageLineStampCreators);
            if(!isStampCreatorsInstalled) {
                stampCreatorsImage.setVisibility(View.VISIBLE);
                stampCreatorsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLineStampCreatorsDialog(activity);
                    }
                });
            } else {
                stampCreatorsImage.setVisibility(View.GONE);
            }
        }

        // Shown only after every listener in the chosen branch is attached, so no button is live
        // before it is wired.
        dialog.show();
    }

    /**
     * share text
     * @param activity activity
     * @param text text to share
     * @param packageName target package, or empty for any app
     */
    public static void shareText(Activity activity, String text, String packageName) {
        // Builds a plain-text share intent. Without a package the system chooses or asks for the
        // receiver; with one, delivery is limited to that app.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // TextUtils.isEmpty treats null and "" alike, so both mean "any app".
        if(!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        // startActivity throws ActivityNotFoundException when no activity matches, for example
        // when the target package is not installed; the error is logged and a short toast is shown
        // instead of crashing.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), "Miss!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * show line stamp creators dialog.
     * @param activity activity
     */
    public static void showLineStampCreatorsDialog(final Activity activity) {
        // The promotion dialog has two buttons; both close it, and only the positive one first
        // opens the store page for the package.
        LayoutInflater inflater = LayoutInflater.from(activity);
        final CustomDialog dialog = new CustomDialog(activity);
        View view = inflater.inflate(R.layout.dialog_suggest_linestampcreators, null);

        dialog.setDialogView(view);
        view.findViewById(R.id.ButtonPositive).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openStoreLink(activity, "org.garvivo.android.linestampcreators");
                    dialog.cancel();
                }
            });

        view.findViewById(R.id.ButtonNegative).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

        dialog.show();
    }

    /**
     * show first copy dialog.
     * @param activity activity
     * @param finishActivity whether to finish the activity after closing
     */
    private static void showFirstCopyDialog(final Activity activity, final boolean finishActivity) {
        // Shown on the first copy instead of the toast. The caller defers finishing the activity
        // to this dialog's button so the dialog is not destroyed with it.
        LayoutInflater inflater = LayoutInflater.from(activity);

        final View view = inflater.inflate(R.layout.dialog_first_copy, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogView(view);

        view.findViewById(R.id.ButtonPositive).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first-copy flag is cleared only when the checkbox is ticked, so
                        // leaving it unticked shows this dialog again on the next copy.
                        if(((CheckBox) view.findViewById(R.id.CheckNoDisplay)).isChecked()) {
                            PrefsManager.getInstance().setFirstCopy(false);
                        }
                        dialog.cancel();
                        if(finishActivity) {
                            activity.finish();
                        }
                    }
                });

        dialog.show();
    }

    /**
     * copy to clip board.
     * @param resId resource id of string.
     */
    private static String copyToClipboard(Context context, int resId) {
        // Returns the resolved string so copyKaomoji can echo it in its toast without looking it
        // up twice.
        String text = context.getString(resId);
        copyToClipboard(context, text);
        return text;
    }

    /**
     * copy to clip board.
     * @param text text to copy.
     */
    private static void copyToClipboard(Context context, String text) {
        // The service object is cast per API level: the legacy android.text.ClipboardManager below
        // Honeycomb, otherwise android.content.ClipboardManager with a ClipData item.
        Object service = context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clip = (ClipboardManager) service;
            clip.setText(text);
        } else {
            android.content.ClipboardManager clip = (android.content.ClipboardManager) service;
            // The label is fixed and only the text content carries the kaomoji.
            ClipData clipData = ClipData.newPlainText("text label", text);
            clip.setPrimaryClip(clipData);
        }
    }

    /**
     * copy kaomoji to clipboard
     */
    public static void copyKaomoji(Activity activity, int category, int subCategory, int page, boolean finishActivity) {
        // Copies first and records history, then either explains copying once through a dialog or
        // confirms with a toast.
        String text = copyToClipboard(activity.getApplicationContext(),
                KaomojiCollection.getTextResId(category, subCategory, page));
        KaomojiCollection.getInstance().pushHistory(category, subCategory, page);
        if(PrefsManager.getInstance().isFirstCopy()) {
            showFirstCopyDialog(activity, finishActivity);
        } else {
            // The toast shows the confirmation string, a blank line, and the copied text, centred
            // on screen.
            Toast toast = Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.copy_to_clipboard) + "\n\n" + text,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            if(finishActivity) {
                activity.finish();
            }
        }
    }

    /**
     * create pending intent
     * @param context context
     */
    private static PendingIntent createGachaPendingIntent(Context context) {
        // The action names the broadcast and the package limits it to this app. The same action,
        // package and request code 0 make every call produce a matching PendingIntent, which lets
        // cancelGachaAlarm find the alarm scheduleGachaRecovery set.
        Intent intent = new Intent();
        intent.setAction("org.garvivo.android.simplekaomoji.alarm.GACHA_NOTIFICATION");
        intent.setPackage(context.getPackageName());

        // FLAG_IMMUTABLE marks the intent as unchangeable by the receiver of the PendingIntent.
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes its extras.
        return PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * register notification for gacha recover
     * @param con context
     */
    public static void scheduleGachaRecovery(Context con) {
        // The preference defaults to 5 stars, so with nothing stored no alarm is set.
        int gachaStar = PrefsManager.getInstance().getGameGachaStar();
        if(gachaStar < 5) {
            // five minutes per missing star
            long diff = (5 - gachaStar) * 300000L;
            long timeToSet = System.currentTimeMillis() + diff;

            AlarmUtil alarmUtil = new AlarmUtil(con);
            alarmUtil.setAlarm(AlarmManager.RTC_WAKEUP, timeToSet, createGachaPendingIntent(con));
        }
    }

    /**
     * cancel notification for gacha recover
     * @param con context
     */
    public static void cancelGachaAlarm(Context con) {
        // A freshly built but equal PendingIntent matches the one used when the alarm was set, so
        // it identifies that alarm.
        AlarmUtil alarmUtil = new AlarmUtil(con);
        alarmUtil.cancel(createGachaPendingIntent(con));
    }
}
