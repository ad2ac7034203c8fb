/*
 * Robolectric tests of the gacha flow: spending and recovering stars on the main screen, drawing
 * in GachaActivity, what a win unlocks and marks, the hint, the start sound and the reward-video
 * refill. draw builds and sets up a GachaActivity from an intent and then idles the main looper,
 * so the result screen is in place before any assertion runs. The tests drive screens through the
 * static Screens helpers and read results back from PrefsManager and KaomojiCollection.
 */
package org.garvivo.android.simplekaomoji;

import static org.garvivo.android.simplekaomoji.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.garvivo.android.simplekaomoji.ui.activity.GachaActivity;
import org.garvivo.android.simplekaomoji.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GachaTest {

    private static GachaActivity draw(Intent intent) {
        ActivityController<GachaActivity> controller = Robolectric.buildActivity(GachaActivity.class, intent).setup();
        // Three seconds of idling runs main-thread work posted with delays up to that long before
        // the activity is returned.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return controller.get();
    }

    /** Draws from the main screen's gacha intent until a win, at most 30 times (a loss is 19%). */
    private static GachaActivity drawUntilWin(Intent intent) {
        // With a 19% loss chance, thirty losses in a row has a chance of about 0.19^30, roughly 2
        // in 10^22.
        for (int i = 0; i < 30; i++) {
            GachaActivity gacha = draw(intent);
            if (!text(gacha, R.id.TextKaomoji).equals(app().getString(R.string.gacha_lose_text))) {
                return gacha;
            }
        }
        throw new AssertionError("no win in 30 draws");
    }

    private static int lockedIn(int category, int sub) {
        int locked = 0;
        for (boolean flag : KaomojiCollection.getInstance().getUnlockFlags(category, sub)) {
            locked += flag ? 0 : 1;
        }
        return locked;
    }

    @Test
    public void gachaButtonSpendsAStarAndOpensTheGachaOnTheSelectedGroup() {
        // Category position 3 arrives in the intent as index 2, one less, while sub position 2
        // stays 2; the bonus test below shows that position 0 sends -1.
        prefs().setCategoryPosition(3);
        prefs().setCategorySubPosition(2);
        MainActivity main = startMain();
        assertTrue(visible(main, R.id.image_tutorial));
        tap(main, R.id.ButtonGacha);
        // A fresh start holds five stars; one tap leaves four, hides the fifth star image and the
        // first-gacha tutorial, and clears the first-gacha flag.
        assertEquals(4, prefs().getGameGachaStar());
        assertFalse(visible(main, R.id.ImageStar5));
        assertTrue(visible(main, R.id.ImageStar4));
        assertFalse(visible(main, R.id.image_tutorial));
        assertFalse(prefs().isFirstGacha());
        Intent gacha = nextStarted();
        assertEquals(2, gacha.getIntExtra("extra_category_index", -1));
        assertEquals(2, gacha.getIntExtra("extra_category_sub_index", -1));

        // With no stars the tap shows the not-enough-stars message and starts nothing; the restart
        // after it checks that the tutorial stays hidden.
        prefs().setGameGachaStar(0);
        shadowOf(app()).clearNextStartedActivities();
        tap(main, R.id.ButtonGacha);
        assertEquals(app().getString(R.string.gacha_not_enough_star_for_m), dialogText(R.id.TextMessage));
        assertNull(nextStarted());
        assertFalse(visible(startMain(), R.id.image_tutorial));
    }

    @Test
    public void starsComeBackOneEveryFiveMinutesAcrossRestarts() {
        // Worked case: twelve minutes away with two stars and a stored recover time of one minute
        // yields two stars back, four in all, and a stored recover time from three minutes up to,
        // but not including, four.
        long now = System.currentTimeMillis();
        prefs().setGameGachaStar(2);
        prefs().setLastLaunchTime(now - 12 * 60000L);
        prefs().setRecoverTimeForStar(60000L);
        MainActivity main = startMain();
        assertEquals(4, prefs().getGameGachaStar());
        assertTrue(prefs().getRecoverTimeForStar() >= 3 * 60000L && prefs().getRecoverTimeForStar() < 4 * 60000L);
        assertFalse(visible(main, R.id.ImageStar5));

        // Sixty minutes is more than enough: stars stop at five and the recover time drops to
        // zero.
        prefs().setLastLaunchTime(now - 60 * 60000L);
        main = startMain();
        assertEquals(5, prefs().getGameGachaStar());
        assertEquals(0, prefs().getRecoverTimeForStar());
        assertTrue(visible(main, R.id.ImageStar5));
    }

    @Test
    public void gachaScreenShowsAWinUnlocksItAndTheMainScreenUncoversIt() {
        MainActivity main = startMain();
        tap(main, R.id.ButtonGacha);
        Intent intent = nextStarted();
        GachaActivity gacha = drawUntilWin(intent);
        assertTrue(visible(gacha, R.id.LayoutGachaEnd));
        assertEquals("Category 1\uff08Sub 1-1\uff09", text(gacha, R.id.TextMsg2));
        String won = text(gacha, R.id.TextKaomoji);
        // The kaomoji strings used here end in ".N" with N one-based, so text ending in ".7" gives
        // index 6, and the ruby text follows the same numbering.
        int index = Integer.parseInt(won.substring(won.lastIndexOf('.') + 1)) - 1;
        assertEquals("ruby 1.1." + (index + 1), text(gacha, R.id.TextKaomojiRuby));
        assertTrue(KaomojiCollection.getInstance().isUnlocked(0, 0, index));
        assertTrue(prefs().getPrefBoolean(won, false));
        assertEquals(1, ((LinearLayout) gacha.findViewById(R.id.ad_container)).getChildCount());
        assertTrue(((LinearLayout) gacha.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);

        tap(gacha, R.id.ImageBack);
        assertTrue(gacha.isFinishing());
        main = startMain();
        assertFalse(covered(main, index));
        // Still 23%: a fresh start shows 595 of 2512 unlocked, and both 595 * 100 / 2512 and 596 *
        // 100 / 2512 truncate to 23.
        assertEquals("Complete: 23%", text(main, R.id.TextCompleteRate));
    }

    @Test
    public void aCompleteGroupDrawsFromAllLockedAndMarksItNew() {
        boolean[] group = KaomojiCollection.getInstance().getUnlockFlags(0, 0);
        java.util.Arrays.fill(group, true);
        Intent intent = new Intent(app(), GachaActivity.class);
        GachaActivity gacha = drawUntilWin(intent);
        String msg = text(gacha, R.id.TextMsg2);
        assertNotEquals("Category 1\uff08Sub 1-1\uff09", msg);
        // Takes the digit after "Category " and subtracts '1', so "Category 4" gives zero-based
        // index 3.
        int category = msg.charAt("Category ".length()) - '1';
        boolean marked = false;
        for (int sub = 0; sub < KaomojiCollection.getSubcategoryCount(category); sub++) {
            marked |= prefs().isNewSubCategory(category, sub);
        }
        assertTrue(prefs().isNewCategory(category));
        assertTrue(marked);
    }

    @Test
    public void bonusGachaFromTheHistoryTabDrawsFromAllLocked() {
        // Four comma-separated triples joined by '&'. With category position 0 and a launch time
        // of now, the bonus push action opens a dialog whose gacha button starts a draw.
        prefs().setBonusStamp("0,0,7&1,2,9&3,0,6&8,1,5");
        prefs().setCategoryPosition(0);
        prefs().setLastLaunchTime(System.currentTimeMillis());
        main("action_local_push_bouns");
        dialogTap(R.id.ButtonGacha);
        Intent intent = nextStarted();
        assertEquals(-1, intent.getIntExtra("extra_category_index", 0));
        assertTrue(visible(draw(intent), R.id.LayoutGachaEnd));
    }

    @Test
    public void nothingLockedIsALoss() {
        for (int c = 0; c < CategoryData.kaomojiTable.length; c++) {
            for (int s = 0; s < CategoryData.kaomojiTable[c].length; s++) {
                java.util.Arrays.fill(KaomojiCollection.getInstance().getUnlockFlags(c, s), true);
            }
        }
        GachaActivity gacha = draw(new Intent(app(), GachaActivity.class));
        assertTrue(visible(gacha, R.id.LayoutGachaEnd));
        // On a loss the result layout shows the lose text in the kaomoji slot and hides TextMsg.
        assertFalse(visible(gacha, R.id.TextMsg));
        assertEquals(app().getString(R.string.gacha_lose_text), text(gacha, R.id.TextKaomoji));
    }

    @Test
    public void hintLeadsToTheMissingSettingUntilBothAreAllowed() {
        GachaActivity gacha = draw(new Intent(app(), GachaActivity.class));
        // While exact alarms are not allowed, the hint names the alarm setting, and a tap opens
        // the system screen that requests exact alarms.
        assertEquals(app().getString(R.string.hint_alarm_schedule), text(gacha, R.id.text_hint));
        tap(gacha, R.id.LayoutHint);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, nextStarted().getAction());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        gacha = draw(new Intent(app(), GachaActivity.class));
        assertFalse(visible(gacha, R.id.LayoutHint));
    }

    @Test
    public void gachaStartSoundFollowsTheSoundSetting() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each fake player reports 300 ms of media and no preparation delay, and players are
        // collected in the order they are created, so index 0 is the start sound from loadSounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        GachaSoundPlayer.getInstance().loadSounds(app());
        ShadowMediaPlayer startSound = players.get(0);
        prefs().setSoundEnabled(false);
        MainActivity main = startMain();
        tap(main, R.id.ButtonGacha);
        // With sound off the tap leaves the start player prepared but not playing; with sound on
        // the next tap starts it.
        assertEquals(ShadowMediaPlayer.State.PREPARED, startSound.getState());
        prefs().setSoundEnabled(true);
        tap(main, R.id.ButtonGacha);
        assertEquals(ShadowMediaPlayer.State.STARTED, startSound.getState());
        draw(nextStarted());
        // The start player is replaced before the result, and the result's player two seconds on;
        // each replaced player is released.
        assertEquals(ShadowMediaPlayer.State.END, startSound.getState());
        assertTrue(players.get(1).getState() == ShadowMediaPlayer.State.END
                ^ players.get(2).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void rewardVideoRefillsTheStarsThenShowsItsMessageOnce() {
        prefs().setGameGachaStar(0);
        prefs().setLastLaunchTime(System.currentTimeMillis());
        ActivityController<MainActivity> controller = main(Intent.ACTION_MAIN);
        MainActivity main = controller.get();
        assertTrue(visible(main, R.id.LayoutRewardViedeo));
        assertTrue(visible(main, R.id.TextRewardVideoText));
        assertFalse(visible(main, R.id.LayoutGacha));

        tap(main, R.id.ButtonRewardVideo);
        assertEquals(5, prefs().getGameGachaStar());
        assertTrue(visible(main, R.id.LayoutGacha));
        controller.pause().resume();
        // The reward message appears only on the next resume; after OK, a further resume shows no
        // dialog.
        assertEquals(app().getString(R.string.reward_rewarded_meesage), dialogText(R.id.TextMessage));
        dialogTap(R.id.ButtonPositive);
        controller.pause().resume();
        assertNull(dialog());

        prefs().setGameGachaStar(0);
        controller.pause().resume();
        // Once the reward has been used, running out of stars again no longer offers the video.
        assertFalse(visible(main, R.id.LayoutRewardViedeo));
    }
}
