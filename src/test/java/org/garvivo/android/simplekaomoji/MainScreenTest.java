/*
 * Robolectric tests of the main screen: what application start prepares, tab and subcategory
 * browsing with new marks, copying, sending and history, locked cells that lead to the gacha, the
 * completion rate, and the upgrade, rate, permission and house-ad prompts. Each test drives the
 * screen through the static Screens helpers, then checks PrefsManager, KaomojiCollection, the
 * clipboard, toasts, dialogs and started intents.
 */
package org.garvivo.android.simplekaomoji;

import static org.garvivo.android.simplekaomoji.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import org.garvivo.android.simplekaomoji.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startPreparesTheAppAndOpensOnTheStoredTab() {
        assertTrue(app() instanceof KaomojiApplication);
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("channel_id"));
        assertNotNull(nm.getNotificationChannel("channel_id_kaomoji"));
        // Application start has already created both notification channels, stored a local push
        // start time and scheduled exactly one alarm.
        assertTrue(prefs().getLocalPushStartTime() > 0);
        AlarmManager am = app().getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        prefs().setCategoryPosition(2);
        prefs().setCategorySubPosition(3);
        // Category position 2 shows "Category 2" but lists category index 1, while sub position 3
        // lists sub index 3, so the category position is one-based and the sub position
        // zero-based.
        MainActivity main = startMain();
        assertEquals("Category 2", text(main, R.id.TextTitle));
        assertEquals(kaomoji(1, 3, 0), cellText(main, 0));
    }

    @Test
    public void browsingSwapsHeaderLabelsAndListAndClearsNewMarks() {
        prefs().setNewCategory(2, true);
        prefs().setNewSubCategory(2, 1, true);
        MainActivity main = startMain();
        // The third tab's attention mark stays on after that tab opens, and clears only once its
        // new subcategory, the second (index 1), is opened, which also clears both stored new
        // marks.
        assertTrue(visible(main, R.id.ImageAttention03));

        tap(main, R.id.LayoutCategory03);
        assertEquals("Category 3", text(main, R.id.TextTitle));
        // Category 3 has twelve subcategories, so the thirteenth label is hidden.
        assertEquals("Sub 3-12", text(main, R.id.TextCategorySub12));
        assertFalse(visible(main, R.id.TextCategorySub13));
        assertEquals(kaomoji(2, 0, 0), cellText(main, 0));
        // In a fresh collection the first five kaomoji of a group are uncovered and the sixth
        // onward covered.
        assertFalse(covered(main, 4));
        assertTrue(covered(main, 5));
        assertTrue(visible(main, R.id.ImageAttention03));

        tap(main, R.id.TextCategorySub02);
        assertEquals(kaomoji(2, 1, 0), cellText(main, 0));
        assertFalse(visible(main, R.id.ImageAttention03));
        assertFalse(prefs().isNewSubCategory(2, 1));
        assertFalse(prefs().isNewCategory(2));
    }

    @Test
    public void tapCopiesAndRecordsHistoryWithTheFirstCopyDialogUntilTicked() {
        MainActivity main = startMain();
        // A tap copies the kaomoji to the clipboard and records it at history slot 0.
        cell(main, 1).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(kaomoji(0, 0, 1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, KaomojiCollection.getInstance().getHistory(0).getIndex());

        // After OK the first-copy dialog keeps appearing until its checkbox is ticked; from then
        // on a copy shows only a toast that ends with the kaomoji.
        dialogTap(R.id.ButtonPositive);
        assertTrue(prefs().isFirstCopy());
        cell(main, 2).performClick();
        ((CheckBox) dialog().findViewById(R.id.CheckNoDisplay)).setChecked(true);
        dialogTap(R.id.ButtonPositive);
        assertFalse(prefs().isFirstCopy());

        cell(main, 0).performClick();
        assertNull(dialog());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(kaomoji(0, 0, 0)));
    }

    @Test
    public void copyWithLongTapSwapsTapAndLongTap() {
        prefs().setFirstCopy(false);
        prefs().setCopyWithLongTap(true);
        MainActivity main = startMain();
        // With copy-with-long-tap set the roles swap: a tap opens the send dialog and a long tap
        // copies.
        cell(main, 0).performClick();
        assertNotNull(dialog().findViewById(R.id.ButtonSend));
        dialogTap(R.id.ButtonClose);

        cell(main, 1).performLongClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(kaomoji(0, 0, 1)));
    }

    @Test
    public void longTapSendsTheKaomojiAsTextAndPromoOpensTheSuggestDialog() {
        MainActivity main = startMain();
        cell(main, 0).performLongClick();
        dialogTap(R.id.ButtonSend);
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(kaomoji(0, 0, 0), send.getStringExtra(Intent.EXTRA_TEXT));
        // Sending also records history, here index 0 at slot 0.
        assertEquals(0, KaomojiCollection.getInstance().getHistory(0).getIndex());

        cell(main, 0).performLongClick();
        // The promotion image opens the suggest dialog, whose positive button links to the base
        // app's store page.
        dialogTap(R.id.ImageLineStampCreators);
        dialogTap(R.id.ButtonPositive);
        assertEquals("market://details?id=org.garvivo.android.linestampcreators",
                nextStarted().getDataString());
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseSendOffersLine() {
        MainActivity main = startMain();
        cell(main, 0).performLongClick();
        dialogTap(R.id.ButtonLine);
        Intent send = nextStarted();
        assertEquals("jp.naver.line.android", send.getPackage());
        assertEquals(kaomoji(0, 0, 0), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void historyTabListsNewestFirstAndSurvivesARestart() {
        prefs().setFirstCopy(false);
        MainActivity main = startMain();
        // Copying 0, 1 and then 0 leaves history as 0 then 1: a repeated entry moves to the front
        // instead of taking a second slot.
        cell(main, 0).performClick();
        cell(main, 1).performClick();
        cell(main, 0).performClick();

        // A new collection loaded from stored state sees the same two entries and nothing at slot
        // 2, so history survives a restart.
        KaomojiCollection restarted = new KaomojiCollection();
        restarted.loadState(app());
        assertEquals(1, restarted.getHistory(1).getIndex());
        assertNull(restarted.getHistory(2));
        tap(main, R.id.LayoutCategoryHistory);
        assertEquals("History", text(main, R.id.TextTitle));
        assertEquals(kaomoji(0, 0, 0), cellText(main, 0));
        assertEquals(kaomoji(0, 0, 1), cellText(main, 1));
        assertFalse(visible(main, R.id.ButtonGacha));

        // Copying from the history list moves kaomoji 1 back to the front.
        cell(main, 1).performClick();
        assertEquals(1, KaomojiCollection.getInstance().getHistory(0).getIndex());
    }

    @Test
    public void historyKeepsFiftySlotsWithoutDuplicates() {
        KaomojiCollection collection = KaomojiCollection.getInstance();
        // Sixty pushes, with sub as the inner loop, leave the newest fifty in the fifty slots;
        // pushing (sub 1, index 10) again moves it from slot 28 to slot 0.
        for (int i = 0; i < 20; i++) {
            for (int sub = 0; sub < 3; sub++) {
                collection.pushHistory(0, sub, i);
            }
        }
        collection.pushHistory(0, 1, 10);
        collection = new KaomojiCollection();
        collection.loadState(app());
        KaomojiAddress newest = collection.getHistory(0);
        assertEquals(1, newest.getSubcategory());
        assertEquals(10, newest.getIndex());
        assertEquals(19, collection.getHistory(1).getIndex());
        // Traced: before the second push, slot k held index 19 - k / 3 in sub 2 - k % 3; slots 29
        // to 49 do not shift, so slot 49 is index 19 - 16 = 3 in sub 1.
        assertEquals(3, collection.getHistory(49).getIndex());
        assertEquals(1, collection.getHistory(49).getSubcategory());
        for (int i = 1; i < 50; i++) {
            KaomojiAddress a = collection.getHistory(i);
            assertFalse(a.getSubcategory() == 1 && a.getIndex() == 10);
        }
    }

    @Test
    public void lockedKaomojiOffersTheGacha() {
        MainActivity main = startMain();
        cell(main, 5).performClick();
        assertEquals(app().getString(R.string.protect_stamp_message), dialogText(R.id.TextMessage));
        dialogTap(R.id.ButtonPositive);
        // Accepting the offer spends a star, five down to four, and starts the gacha screen.
        assertEquals(4, prefs().getGameGachaStar());
        assertTrue(nextStarted().getComponent().getClassName().endsWith("GachaActivity"));
    }

    @Test
    public void completionRateShowsThePercentUnlocked() {
        MainActivity main = startMain();
        // A fresh collection shows 595 of 2512 unlocked, and 595 * 100 / 2512 is 23 in integer
        // division.
        assertEquals("Complete: 23%", text(main, R.id.TextCompleteRate));
        for (int sub = 0; sub < 18; sub++) {
            for (int i = 5; i < CategoryData.kaomojiTable[0][sub].length; i++) {
                KaomojiCollection.getInstance().setUnlocked(app(), 0, sub, i, true);
            }
        }
        // Category 0 starts with five unlocked in each of its 18 groups; once the rest are
        // unlocked, those 90 give way to the full lengths of its groups.
        int unlocked = 595 - 18 * 5;
        for (int sub = 0; sub < 18; sub++) {
            unlocked += CategoryData.kaomojiTable[0][sub].length;
        }
        main = startMain();
        // The percent is truncated, not rounded, as integer division gives it.
        assertEquals("Complete: " + unlocked * 100 / 2512 + "%", text(main, R.id.TextCompleteRate));
    }

    @Test
    public void upgradeActionShowsTheUpgradeDialog() {
        main("action_upgrade_notify");
        dialogTap(R.id.ButtonYes);
        assertEquals("market://details?id=org.garvivo.android.linestampcreators", nextStarted().getDataString());
    }

    @Test
    public void rateDialogAsksOnTheThirdStartOnly() {
        // Two starts show nothing, the third shows the prompt, and after Cancel a fourth shows
        // nothing.
        startMain();
        startMain();
        assertNull(dialog());
        startMain();
        assertEquals(app().getString(R.string.rate_prompt_message), dialogText(R.id.TextMessage));
        dialogTap(R.id.ButtonNegative);
        startMain();
        assertNull(dialog());
    }

    @Test
    public void notificationPermissionIsRequestedUntilGranted() {
        MainActivity main = startMain();
        // The first start requests POST_NOTIFICATIONS; once it is granted, a new start requests
        // nothing.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(startMain()).getLastRequestedPermission());
    }

    @Test
    public void houseAdPromotesTheBaseApp() {
        MainActivity main = startMain();
        assertEquals(app().getString(R.string.ad_linestampcreators), text(main, R.id.TextAd));
        // A tap on the house-ad image opens the base app's store page.
        tap(main, R.id.ImageAd);
        assertEquals("market://details?id=org.garvivo.android.linestampcreators", nextStarted().getDataString());
    }
}
