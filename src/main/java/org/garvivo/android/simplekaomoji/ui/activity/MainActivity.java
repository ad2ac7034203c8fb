/*
 * Main kaomoji screen, building on KaomojiBaseActivity with its own row layout, tap handlers and
 * gacha area. tryGacha spends one gacha star, whose count is stored in PrefsManager, and opens
 * GachaActivity for the selected group. Tapping a locked entry brings up a dialog that offers a
 * gacha instead. When stars reach zero and three hours have passed since the last reward video,
 * onResume loads a rewarded ad whose reward sets the stars to 5. Intent actions from onCreate and
 * onNewIntent go through handleIntent, and onPause schedules a recovery alarm that onResume
 * cancels again.
 */
package org.garvivo.android.simplekaomoji.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.garvivo.android.simplekaomoji.GachaSoundPlayer;
import org.garvivo.android.simplekaomoji.KaomojiActions;
import org.garvivo.android.simplekaomoji.KaomojiAddress;
import org.garvivo.android.simplekaomoji.KaomojiCollection;
import org.garvivo.android.simplekaomoji.LocalPushScheduler;
import org.garvivo.android.simplekaomoji.PermissionHelper;
import org.garvivo.android.simplekaomoji.PrefsManager;
import org.garvivo.android.simplekaomoji.R;
import org.garvivo.android.simplekaomoji.UpgradeDialog;
import org.garvivo.android.simplekaomoji.util.AppUtils;
import org.garvivo.android.simplekaomoji.util.Analytics;
import org.garvivo.android.simplekaomoji.util.CustomDialog;
import org.garvivo.android.simplekaomoji.util.DelayedRunner;
import org.garvivo.android.simplekaomoji.util.RewardedAds;
import org.garvivo.android.simplekaomoji.util.StartupTask;

public class MainActivity extends KaomojiBaseActivity{
    /**
     * Dispatches on the intent action, and a null or unknown action does nothing. The try-now
     * action, which SelectStampActivity sends, runs tryGacha after a 700 ms delay through
     * DelayedRunner instead of calling it directly.
     */
    private void handleIntent(Intent intent){
        if(intent == null){
            return;
        }
        String action = intent.getAction();
        if(TextUtils.equals(action, "action_launch_from_gacha_notification")){
            Analytics.getInstance().logEvent("notiication", "gacha_full");
        }else if("action_upgrade_notify".equals(action)){
            Analytics.getInstance().logEvent("notiication", "upgrade");
            UpgradeDialog.showUpgradeDialog(this);
        }else if(TextUtils.equals(action, "action_launch_from_gacha_try_now")){
            //use delayed launch
            DelayedRunner.runAfter(new DelayedRunner.Task() {
                @Override
                public void run() {
                    tryGacha();
                }
            }, 700);
        }else if("action_local_push_bouns".equals(action)){
            // Unlocks the bonus stamps and shows their dialog, but only when the scheduler returns
            // exactly four of them.
            grantBonusStamps();
        }
    }

    /**
     * Called from onAdLoaded. It reveals the reward caption and swaps the disabled drawable set by
     * showRewardAdLoading for the active selector.
     */
    private void showRewardVideoButton(){
        findViewById(R.id.TextRewardVideoText).setVisibility(View.VISIBLE);
        ImageButton btnRewardVideo = findViewById(R.id.ButtonRewardVideo);
        btnRewardVideo.setBackgroundResource(R.drawable.btn_video_reward_selector);
    }

    /**
     * Any result other than exactly four addresses, including null, grants nothing and shows no
     * dialog. This matters because showBonusDialog reads indexes 0 to 3 directly.
     */
    private void grantBonusStamps(){
        List<KaomojiAddress> addressList = LocalPushScheduler.getBonusStamps();
        if(addressList != null && addressList.size() == 4){
            KaomojiCollection kaomojiCollection = KaomojiCollection.getInstance();
            for(int i=0; i<4; i++){
                KaomojiAddress addr = addressList.get(i);
                kaomojiCollection.setUnlocked(getApplicationContext(), addr, true);
            }

            showBonusDialog(addressList);
        }
    }

    /**
     * Returns true only when the star count is exactly 0 and more than 10,800,000 ms (3 hours)
     * separate now from the last reward time. For example, a last reward at 0 and now at
     * 10,800,001 gives true. Because of Math.abs, a stored time in the future also counts by its
     * distance.
     */
    private boolean isRewardVideoAvailable(){
        if(PrefsManager.getInstance().getGameGachaStar() != 0){
            //there are still gacha star left
            return false;
        }
        long lastRewardVideoTime = PrefsManager.getInstance().getLastRewardVideoTime();
        // 3 hours
        return Math.abs(System.currentTimeMillis() - lastRewardVideoTime) > 10800000L;
    }

    /**
     * The category is passed as the selection minus one: a selection of 0 becomes -1, which
     * GachaActivity treats as "pick from all locked", and a selection of 3 opens group 2.
     */
    private void openGacha(){
        Intent intent = new Intent(getApplicationContext(), GachaActivity.class);
        intent.putExtra("extra_category_index", getSelectedCategory() - 1);
        intent.putExtra("extra_category_sub_index", getSelectedSub());
        startActivity(intent);
    }

    /**
     * With 0 or fewer stars, only the dialog appears. Otherwise, for example with 3 stars, 2 is
     * stored and shown before the start sound plays and GachaActivity opens.
     */
    private void tryGacha(){
        //decrement gacha star and show message
        int gachaStar = PrefsManager.getInstance().getGameGachaStar();
        if(gachaStar <= 0){
            showNotEnoughStarDialog();
        }else{
            PrefsManager.getInstance().setGameGachaStar(gachaStar - 1);
            //update view
            updateStars(gachaStar - 1);

            //play start sound
            if(PrefsManager.getInstance().isSoundEnabled()){
                GachaSoundPlayer.getInstance().playStartSound();
            }

            //send user to gacha page and start gacha
            openGacha();

            //check tutorial flag and hide if needed
            View tutorialImage = findViewById(R.id.image_tutorial);
            // The tutorial image being visible stands in for the first-gacha flag. Clearing the
            // preference keeps setupViews from showing the tutorial again.
            if(tutorialImage.getVisibility() == View.VISIBLE){
                PrefsManager.getInstance().setFirstGacha(false);
                tutorialImage.setVisibility(View.GONE);
            }
        }
    }

    private void showBonusDialog(List<KaomojiAddress> addressList){
        // The status is read once. It chooses the dialog title, where 1 selects the one-day title,
        // and it is passed to logDialogPush after the dialog is shown.
        int localpushStatus = PrefsManager.getInstance().getLocalPushStatus();

        LayoutInflater inflater = LayoutInflater.from(this);
        View contents = inflater.inflate(R.layout.dialog_4bonus_stamp, null);

        TextView textStamp01 = contents.findViewById(R.id.TextStamp01);
        // This assumes at least four addresses, which grantBonusStamps guarantees by checking for
        // exactly four.
        textStamp01.setText(KaomojiCollection.getTextResId(addressList.get(0)));
        TextView textStamp02 = contents.findViewById(R.id.TextStamp02);
        textStamp02.setText(KaomojiCollection.getTextResId(addressList.get(1)));
        TextView textStamp03 = contents.findViewById(R.id.TextStamp03);
        textStamp03.setText(KaomojiCollection.getTextResId(addressList.get(2)));
        TextView textStamp04 = contents.findViewById(R.id.TextStamp04);
        textStamp04.setText(KaomojiCollection.getTextResId(addressList.get(3)));

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(contents);

        TextView textBonusTitle = contents.findViewById(R.id.TextBonusTitle);
        textBonusTitle.setText(localpushStatus == 1 ?
                R.string.dialog_bouns_1day_title : R.string.dialog_bouns_title);

        contents.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // tryGacha runs before the dialog closes. With no stars left, it opens the not-enough-star
        // dialog on top.
        contents.findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryGacha();
                dialog.cancel();
            }
        });

        // Tapping outside does not close this dialog, so only the close or gacha button dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        //store shown state so this is not displayed again
        LocalPushScheduler.logDialogPush(localpushStatus);
    }

    /**
     * Swaps the reward area for the gacha area. It is called when no reward is available and after
     * a rewarded ad is closed.
     */
    private void showGachaButton(){
        findViewById(R.id.LayoutGacha).setVisibility(View.VISIBLE);
        findViewById(R.id.LayoutRewardViedeo).setVisibility(View.GONE);
    }

    private void showNotEnoughStarDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        final CustomDialog dialog = new CustomDialog(this);

        // On API 23 (M) and later, the dialog has one close button. Below that, the positive
        // button opens SettingActivity and the negative button just closes the dialog.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //show single message
            View contents = inflater.inflate(R.layout.dialog_message_1button, null);
            dialog.setDialogView(contents);
            TextView textView = contents.findViewById(R.id.TextMessage);
            textView.setText(R.string.gacha_not_enough_star_for_m);
            Button closeBtn = contents.findViewById(R.id.ButtonPositive);
            closeBtn.setText(R.string.close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    dialog.cancel();
                }
            });
        }else {
            //show 2 button
            View contents = inflater.inflate(R.layout.dialog_message_2button, null);
            dialog.setDialogView(contents);
            TextView textView = contents.findViewById(R.id.TextMessage);
            textView.setText(R.string.gacha_not_enough_star);
            Button positiveBtn = contents.findViewById(R.id.ButtonPositive);
            positiveBtn.setText(R.string.gacha_notification_setting_on);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                    startActivity(intent);
                }
            });
            Button negativeBtn = contents.findViewById(R.id.ButtonNegative);
            negativeBtn.setText(R.string.gacha_notification_setting_off);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
        dialog.show();
    }

    /**
     * Shown for locked entries. The positive button runs tryGacha directly on this screen, unlike
     * SelectStampActivity, which hands the gacha over to this activity.
     */
    private void showProtectStampDialog(){
        //load layout and set message
        LayoutInflater inflater = LayoutInflater.from(this);
        View contents = inflater.inflate(R.layout.dialog_message_2button, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(contents);
        TextView textView = contents.findViewById(R.id.TextMessage);
        textView.setText(R.string.protect_stamp_message);

        Button positiveBtn = contents.findViewById(R.id.ButtonPositive);
        positiveBtn.setText(R.string.try_gacha);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryGacha();
                dialog.cancel();
            }
        });

        Button negativeBtn = contents.findViewById(R.id.ButtonNegative);
        negativeBtn.setText(R.string.cancel);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Runs on every onResume. While an ad can be offered, the reward button is shown disabled
     * until onAdLoaded enables it, and onAdClosed returns to the gacha button. Otherwise the gacha
     * button is shown straight away.
     */
    private void loadRewardAd(){
        if(isRewardVideoAvailable()){
            showRewardAdLoading();
            RewardedAds.AdEventListener adEventListener = new RewardedAds.AdEventListener() {
                @Override
                public void onAdClosed() {
                    showGachaButton();
                }

                @Override
                public void onAdLoaded() {
                    showRewardVideoButton();
                }
            };
            RewardedAds.getInstance().loadAd(this, adEventListener);
        }else{
            showGachaButton();
        }
    }
    private void showRewardAdLoading(){
        //show reward area
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutRewardViedeo).setVisibility(View.VISIBLE);
        findViewById(R.id.TextRewardVideoText).setVisibility(View.GONE);
        ImageButton button = findViewById(R.id.ButtonRewardVideo);
        button.setBackgroundResource(R.drawable.btn_reward_disable);
    }

    /**
     * Shows only when RewardedAds reports ready, and it resets that flag first, so a later
     * onResume does not show the message again until the flag is set once more.
     */
    private void showRewardedMessage(){
        if(RewardedAds.getInstance().isReady()){
            //reset flag
            RewardedAds.getInstance().resetReady();

            LayoutInflater inflater = LayoutInflater.from(this);
            final CustomDialog dialog = new CustomDialog(this);

            View contents = inflater.inflate(R.layout.dialog_message_1button, null);
            dialog.setDialogView(contents);
            TextView textView = contents.findViewById(R.id.TextMessage);
            textView.setText(R.string.reward_rewarded_meesage);

            Button closeBtn = contents.findViewById(R.id.ButtonPositive);
            closeBtn.setText(R.string.close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }

    /**
     * The layout is set before super.setupViews, so the base setup finds its views inside
     * activity_main.
     */
    @Override
    protected void setupViews(){
        setContentView(R.layout.activity_main);
        super.setupViews();

        //gacha view
        findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryGacha();
            }
        });
        //reward video view
        findViewById(R.id.ButtonRewardVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reward sets the stars to exactly 5 rather than adding to them, and it stores
                // the current time. isRewardVideoAvailable then stays false while stars remain and
                // for 3 hours afterwards.
                RewardedAds.getInstance().showAd(MainActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        //give reward to player
                        //reset continue time for reward video
                        RewardedAds.getInstance().markRewardConsumed();
                        PrefsManager.getInstance().setGameGachaStar(5);
                        PrefsManager.getInstance().setLastRewardVideoTime(System.currentTimeMillis());
                    }
                });
            }
        });

        //tutorial view
        SimpleDraweeView tutorialImage = findViewById(R.id.image_tutorial);
        // The tutorial shows only while isFirstGacha holds, and tryGacha clears that flag. The
        // locale picks the Japanese or the default animated asset, which plays automatically.
        if(PrefsManager.getInstance().isFirstGacha()){
            Uri uri;
            if(AppUtils.isJapaneseLocale()){
                uri = Uri.parse("asset:///img_tutorial_ja.webp");
            }else{
                uri = Uri.parse("asset:///img_tutorial.webp");
            }
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            tutorialImage.setController(controller);
            tutorialImage.setVisibility(View.VISIBLE);
        }else{
            tutorialImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.list_kaomoji_item;
    }

    /**
     * StartupTask runs after the base rate prompt logic, on every call of this method.
     */
    @Override
    protected void showRatePrompt(){
        super.showRatePrompt();
        new StartupTask(this).run();
    }

    /**
     * Copies the history entry at this position, and does nothing when getHistory returns null.
     * The last argument is false here, while SelectStampActivity passes true.
     */
    @Override
    protected void onItemTap(int position) {
        KaomojiAddress item = KaomojiCollection.getInstance().getHistory(position);
        if(item != null){
            KaomojiActions.copyKaomoji(this, item.getCategory(), item.getSubcategory(), item.getIndex(), false);
        }
    }

    @Override
    protected void onSubItemTap(int category, int subCategory, int index) {
        // Only entries for which isUnlocked is true are copied. Others get the dialog offering a
        // gacha instead.
        if(isUnlocked(category, subCategory, index)){
            KaomojiActions.copyKaomoji(this, category, subCategory, index, false);
        }else{
            showProtectStampDialog();
        }
    }

    /**
     * The theme is set before super.onCreate so it applies before any view is created.
     * handleIntent runs after the base setup, so the dialogs it may open have a screen to attach
     * to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //first set theme for spash
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, R.color.stamp_statusbar_color);

        //handle input intent
        handleIntent(getIntent());

        //request notification permission
        PermissionHelper.requestNotificationPermission(this);
    }

    /**
     * Routes actions that reach an instance which already exists, such as a notification tap while
     * this screen is open.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * The recovery alarm is scheduled only when gacha notifications are enabled, and it is
     * cancelled again in onResume.
     */
    @Override
    protected void onPause() {
        //set gacha alram for recovery
        if(PrefsManager.getInstance().isGachaNotificationEnabled()) {
            KaomojiActions.scheduleGachaRecovery(getApplicationContext());
        }
        super.onPause();
    }

    /**
     * The alarm is cancelled before super.onResume. Loading the ad and showing the reward message
     * come after it, so each resume refreshes the reward area.
     */
    @Override
    protected void onResume() {
        //cancel alarm since it is working now
        if(PrefsManager.getInstance().isGachaNotificationEnabled()) {
            KaomojiActions.cancelGachaAlarm(getApplicationContext());
        }
        super.onResume();

        //show rewardvideo if ready
        loadRewardAd();
        //show message if reward is cunsumed
        showRewardedMessage();
    }

    /**
     * Opens the send dialog for a history entry, and does nothing when getHistory returns null.
     */
    @Override
    protected void onAltItemTap(int position) {
        KaomojiAddress item = KaomojiCollection.getInstance().getHistory(position);
        if(item != null){
            KaomojiActions.showSendDialog(this, item.getCategory(), item.getSubcategory(), item.getIndex(), false);
        }
    }

    /**
     * Mirrors onSubItemTap: unlocked entries get the send dialog, and locked entries get the
     * dialog offering a gacha.
     */
    @Override
    protected void onAltSubItemTap(int category, int subCategory, int index) {
        if(isUnlocked(category, subCategory, index)){
            KaomojiActions.showSendDialog(this, category, subCategory, index, false);
        }else{
            showProtectStampDialog();
        }
    }
}
