/*
 * Robolectric tests of the settings screen, the settings and apps buttons on the main screen, the
 * SelectStampActivity picker, the base-app suggestion, and BitmapAlpha.applyAlpha. Each test
 * builds its activities through the Screens helpers and then checks the stored preferences, the
 * dialog shown, or the intents that Robolectric records instead of launching. Whether a package is
 * installed in the shadow PackageManager decides the branch taken: quick launch shows a dialog
 * without the base app and a deep link with it, and the base-app suggestion appears only while
 * that app is missing.
 */
package org.garvivo.android.simplekaomoji;

import static org.garvivo.android.simplekaomoji.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;

import app.image.AlphaTarget;
import app.image.BitmapAlpha;
import com.facebook.common.references.CloseableReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import org.garvivo.android.simplekaomoji.ui.activity.BaseAppSuggestActivity;
import org.garvivo.android.simplekaomoji.ui.activity.MainActivity;
import org.garvivo.android.simplekaomoji.ui.activity.SelectStampActivity;
import org.garvivo.android.simplekaomoji.ui.activity.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPickerTest {

    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static CheckBox check(SettingActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Registers the package with the shadow PackageManager, so the app's checks by package name
     * find it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void gachaNotificationNeedsItsPermissionsThenSetsOrCancelsTheAlarm() {
        SettingActivity activity = settings();
        // Without the exact-alarm permission, checking the box shows a request dialog, puts the
        // box back to unchecked and leaves the preference off.
        check(activity, R.id.CheckGachaNotification).setChecked(true);
        assertEquals(app().getString(R.string.request_alarm_schedule), dialogText(R.id.TextMessage));
        assertFalse(check(activity, R.id.CheckGachaNotification).isChecked());
        assertFalse(prefs().isGachaNotificationEnabled());
        dialogTap(R.id.ButtonRequestPermission);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, nextStarted().getAction());

        // This is a static shadow setting, so it is set before the new settings screen is built.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        prefs().setGameGachaStar(3);
        activity = settings();
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        check(activity, R.id.CheckGachaNotification).setChecked(true);
        assertTrue(prefs().isGachaNotificationEnabled());
        // With the permission and 3 stars, checking the box stores the preference and adds one
        // alarm, for 2 in all; unchecking it removes that alarm and leaves 1.
        assertEquals(2, alarms.getScheduledAlarms().size());
        check(activity, R.id.CheckGachaNotification).setChecked(false);
        assertFalse(prefs().isGachaNotificationEnabled());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void settingsStoreChoicesAndOpenTheirPages() {
        SettingActivity activity = settings();
        check(activity, R.id.CheckCopyLongTap).setChecked(true);
        check(activity, R.id.CheckSe).setChecked(false);
        assertTrue(prefs().isCopyWithLongTap());
        assertFalse(prefs().isSoundEnabled());

        // The review mark shows until the review row is tapped; the tap opens the market page,
        // hides the mark and stores that the row was tapped.
        assertTrue(visible(activity, R.id.ImageReviewAttention));
        tap(activity, R.id.LayoutReview);
        assertEquals("market://details?id=" + app().getPackageName(), nextStarted().getDataString());
        assertFalse(visible(activity, R.id.ImageReviewAttention));
        assertTrue(prefs().isTappedReviewInSetting());

        tap(activity, R.id.LayoutShare);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text carries the store link with referrer=share.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app().getPackageName() + "&referrer=share"));
        tap(activity, R.id.LayoutPrivacyPolicy);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        // Without the base app, quick launch shows a dialog, and its negative button closes it.
        tap(activity, R.id.LayoutQuickLaunch);
        assertNotNull(dialog().findViewById(R.id.ButtonNegative));
        dialogTap(R.id.ButtonNegative);
        install("org.garvivo.android.linestampcreators");
        tap(activity, R.id.LayoutQuickLaunch);
        assertEquals("garvivo://quick_launch_setting", nextStarted().getDataString());
    }

    @Test
    public void settingsMarkReturnsFiveDaysAfterTheLastVisit() {
        // After 4 days the new-settings mark stays hidden, and after 6 days it shows, so the
        // threshold lies between the two.
        prefs().setLastSettingTapTime(System.currentTimeMillis() - 4 * 86400000L);
        assertFalse(visible(startMain(), R.id.ImageSettingNew));
        prefs().setLastSettingTapTime(System.currentTimeMillis() - 6 * 86400000L);
        MainActivity main = startMain();
        assertTrue(visible(main, R.id.ImageSettingNew));
        // Tapping the settings button hides the mark and starts SettingActivity.
        tap(main, R.id.ButtonSetting);
        assertFalse(visible(main, R.id.ImageSettingNew));
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        tap(main, R.id.ButtonApps);
        assertTrue(nextStarted().getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    @Test
    public void pickerCopiesOrSendsThenCloses() {
        prefs().setFirstCopy(false);
        SelectStampActivity picker = Robolectric.buildActivity(SelectStampActivity.class).setup().get();
        // The picker opens on category 0, subcategory 0, so cell 0 shows kaomoji (0, 0, 0).
        assertEquals(kaomoji(0, 0, 0), cellText(picker, 0));
        // A tap copies the kaomoji to the clipboard and closes the picker.
        cell(picker, 2).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(kaomoji(0, 0, 2), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(picker.isFinishing());

        picker = Robolectric.buildActivity(SelectStampActivity.class).setup().get();
        // A long press opens a dialog, and its send button starts an intent whose EXTRA_TEXT is
        // that kaomoji.
        cell(picker, 1).performLongClick();
        dialogTap(R.id.ButtonSend);
        assertEquals(kaomoji(0, 0, 1), nextStarted().getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(picker.isFinishing());

        picker = Robolectric.buildActivity(SelectStampActivity.class).setup().get();
        // A back key-down event alone closes the picker.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerGachaOpensTheMainScreenWhichRunsIt() {
        SelectStampActivity picker = Robolectric.buildActivity(SelectStampActivity.class).setup().get();
        // Cell 5 is row 1, column 2; tapping it opens a dialog, and its positive button closes the
        // picker and starts the main screen with the try_now action.
        cell(picker, 5).performClick();
        dialogTap(R.id.ButtonPositive);
        assertTrue(picker.isFinishing());
        Intent open = nextStarted();
        assertEquals("action_launch_from_gacha_try_now", open.getAction());

        prefs().setLastLaunchTime(System.currentTimeMillis());
        Robolectric.buildActivity(MainActivity.class, open).setup();
        // Right after setup the star count is still 5; within 700 ms of looper time it drops to 4
        // and GachaActivity starts, so the gacha runs after a delay of no more than 700 ms.
        assertEquals(5, prefs().getGameGachaStar());
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(4, prefs().getGameGachaStar());
        assertTrue(nextStarted().getComponent().getClassName().endsWith("GachaActivity"));
    }

    @Test
    public void baseAppIsSuggestedOnceWhileMissing() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The first start of the main screen starts BaseAppSuggestActivity; its OK button opens
        // the market page with its referrer and closes the suggestion.
        startMain();
        Intent suggest = nextStarted();
        assertEquals(BaseAppSuggestActivity.class.getName(), suggest.getComponent().getClassName());
        BaseAppSuggestActivity activity = Robolectric.buildActivity(BaseAppSuggestActivity.class, suggest).setup().get();
        tap(activity, R.id.ButtonOk);
        assertEquals("market://details?id=org.garvivo.android.linestampcreators&referrer=baseapp_suggest_organic_B",
                nextStarted().getDataString());
        assertTrue(activity.isFinishing());

        // A second start suggests nothing, so the suggestion is shown only once.
        startMain();
        assertNull(nextStarted());
    }

    @Test
    public void baseAppIsNotSuggestedWhenInstalled() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        install("org.garvivo.android.linestampcreators");
        // With the base app installed, starting the main screen starts no activity.
        startMain();
        assertNull(nextStarted());
    }

    @Test
    public void applyAlphaHandsTheBitmapOnMarkingAlphaWhereWanted() {
        // The one-element array lets the anonymous target record the bitmap it receives.
        final Bitmap[] received = new Bitmap[1];
        AlphaTarget target = new AlphaTarget() {
            public boolean isAlphaEnabled() {
                return true;
            }

            public void setBitmap(Bitmap bitmap) {
                received[0] = bitmap;
            }
        };
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The bitmap starts without alpha so that hasAlpha() returning true afterwards shows
        // applyAlpha set it.
        bitmap.setHasAlpha(false);
        // The release lambda does nothing, so closing the reference leaves the bitmap usable for
        // the checks below.
        assertTrue(BitmapAlpha.applyAlpha(target, CloseableReference.of(bitmap, value -> { })));
        assertSame(bitmap, received[0]);
        assertTrue(bitmap.hasAlpha());
        // A null reference or a null target makes applyAlpha return false.
        assertFalse(BitmapAlpha.applyAlpha(target, null));
        assertFalse(BitmapAlpha.applyAlpha(null, CloseableReference.of(bitmap, value -> { })));
    }
}
