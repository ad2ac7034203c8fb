/*
 * Runs one gacha draw for the group chosen by the launching screen. onCreate reads the category
 * and subcategory indexes from the intent, builds the view and starts the animation. When the
 * animation ends, the listener picks a locked kaomoji, unlocks it and shows a win result, or shows
 * a lose result when nothing is picked. It picks from the chosen group, or from all locked kaomoji
 * when the group is complete or the category index is negative. The two index fields are the state
 * shared between onCreate and that callback. onResume shows a hint bar while notifications or
 * exact alarms are not allowed, and tapping the bar opens the matching settings screen.
 */
package org.garvivo.android.simplekaomoji.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.garvivo.android.simplekaomoji.CategoryData;
import org.garvivo.android.simplekaomoji.GachaSoundPlayer;
import org.garvivo.android.simplekaomoji.KaomojiAddress;
import org.garvivo.android.simplekaomoji.KaomojiCollection;
import org.garvivo.android.simplekaomoji.PermissionHelper;
import org.garvivo.android.simplekaomoji.PrefsManager;
import org.garvivo.android.simplekaomoji.R;
import org.garvivo.android.simplekaomoji.util.AdLoader;
import org.garvivo.android.simplekaomoji.util.Analytics;
import org.garvivo.android.simplekaomoji.util.AppUtils;
import org.garvivo.android.simplekaomoji.ui.view.GachaAnimImageView;

public class GachaActivity extends Activity {
    //Category & SubCategory int id that this gacha open
    private int categoryIndex;
    /**
     * A negative categoryIndex, such as the -1 MainActivity passes when its selection is 0, makes
     * the draw pick from all locked kaomoji instead of one group.
     */
    private int categorySubIndex;

    /**
     * Creates a new AdLoader on each call, starts its load and attaches it to ad_container. It is
     * called from onCreate after setupViews, so the container is already inflated.
     */
    private void setupAdBanner(){
        LinearLayout adLayout = findViewById(R.id.ad_container);
        AdLoader adLoader = new AdLoader(this);
        adLoader.load();
        adLoader.addToContainer(adLayout);
    }

    /**
     * Unlike showWinResult, this also hides TextMsg, and it reuses TextKaomoji for the lose text.
     * TextMsg2 and TextKaomojiRuby are left as the layout defines them.
     */
    private void showLoseResult(){
        //hide gacha button
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.TextMsg).setVisibility(View.GONE);
        //show result part
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);
        //show lose message
        TextView textKaomoji = findViewById(R.id.TextKaomoji);
        textKaomoji.setText(R.string.gacha_lose_text);
    }

    private void showWinResult(KaomojiAddress address){
        //hide gacha button
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        //show result part
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);
        //show category subcategory info
        TextView textMsg2 = findViewById(R.id.TextMsg2);
        int category = address.getCategory();
        int subCategory = address.getSubcategory();
        int index = address.getIndex();
        // Builds the header as the category name followed by the subcategory name in fullwidth
        // parentheses; for example, names A and B give "A（B）". Both indexes come from the address
        // and must fit the CategoryData tables.
        textMsg2.setText(getString(CategoryData.categoryInfo[category][0]) + "\uff08"
                + getString(CategoryData.subcategoryNames[category][subCategory]) + "\uff09");
        //show kaomoji
        TextView textKaomoji = findViewById(R.id.TextKaomoji);
        textKaomoji.setText(KaomojiCollection.getTextResId(category, subCategory, index));
        TextView rubyText = findViewById(R.id.TextKaomojiRuby);
        //show extra data if any
        String extraText = getString(KaomojiCollection.getKaomojiExtra(category, subCategory, index));
        rubyText.setText(extraText);
    }

    private void setupViews(){
        setContentView(R.layout.activity_gacha);
        //setup click listener
        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //setup anim view event
        GachaAnimImageView gachaAnimImageView = findViewById(R.id.GachaAnimView);
        // All result logic runs here, after the animation has finished, so nothing is picked or
        // shown until then.
        gachaAnimImageView.setOnListener(new GachaAnimImageView.AnimListener() {
            @Override
            public void onAnimFinished() {
                // The sound setting is read once and reused for both the reset and the end or hit
                // sound, so both follow the same value.
                boolean sound = PrefsManager.getInstance().isSoundEnabled();
                if(sound) {
                    GachaSoundPlayer.getInstance().resetStartSound(getApplicationContext());
                }

                //check if the current group/subgroup is complete, or if there is none (history tab)
                //if true pick from all locked kaomoji
                boolean isGroupCleared = categoryIndex < 0
                        || KaomojiCollection.getInstance().isGroupComplete(categoryIndex, categorySubIndex);

                //pick gacha result kaomoji address, null if no one chosen
                KaomojiCollection kaomojiCollection = KaomojiCollection.getInstance();
                // With categoryIndex -1, the short-circuit in isGroupCleared skips
                // isGroupComplete, so it is never called with a negative index, and the pick comes
                // from pickRandomLocked.
                KaomojiAddress address = isGroupCleared ? kaomojiCollection.pickRandomLocked():
                        kaomojiCollection.pickLockedInGroup(categoryIndex, categorySubIndex);
                if(address == null){
                    if(sound) {
                        GachaSoundPlayer.getInstance().playEndSound(getApplicationContext());
                    }
                    showLoseResult();
                }else{
                    if(sound){
                        GachaSoundPlayer.getInstance().playHitSound(getApplicationContext());
                    }
                    showWinResult(address);
                    //store category_subcategory to unlocked list
                    int category = address.getCategory();
                    int subcategory = address.getSubcategory();
                    int index = address.getIndex();
                    // The same address that was just displayed is the one unlocked, so the shown
                    // result and the unlocked entry always match.
                    KaomojiCollection.getInstance().setUnlocked(getApplicationContext(), category, subcategory, index, true);
                    //mark category/subCategory as new when picked outside the cleared group
                    if(isGroupCleared){
                        PrefsManager.getInstance().setNewCategory(category, true);
                        PrefsManager.getInstance().setNewSubCategory(category, subcategory, true);
                    }
                }
            }
        });
        //start anim
        gachaAnimImageView.start();

        //setup permission request view
        findViewById(R.id.LayoutHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifications are checked first, and the method returns after opening their
                // settings. The alarm settings open only once notifications are enabled, in the
                // same order onResume uses to choose the hint text.
                if(!PermissionHelper.areNotificationsEnabled(getApplicationContext())){
                    PermissionHelper.openNotificationSettings(getApplicationContext());
                    Analytics.getInstance().logEvent("permission", "notification");
                    return;
                }
                if(!PermissionHelper.canScheduleExactAlarms(GachaActivity.this)) {
                    PermissionHelper.openExactAlarmSettings(getApplicationContext());
                    Analytics.getInstance().logEvent("permission", "alarm");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //get category index that launch this gacha activity
        Intent intent = getIntent();
        // When an extra is missing, the default 0 selects the first category and subcategory. It
        // does not select the all-locked path, which needs a negative index.
        categoryIndex = intent.getIntExtra("extra_category_index", 0);
        categorySubIndex = intent.getIntExtra("extra_category_sub_index", 0);

        // The view is set up before super.onCreate. setupViews inflates the layout and starts the
        // animation, and setupAdBanner later needs the container that layout provides.
        setupViews();

        //play sound
        if(PrefsManager.getInstance().isSoundEnabled()){
            GachaSoundPlayer.getInstance().playStartSound();
        }

        //adbanner
        setupAdBanner();

        // super.onCreate is called after the views, the start sound and the ad banner are set up,
        // and the status bar colour is applied last.
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, R.color.stamp_statusbar_color);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //setting hint message for notification start
        if(!PermissionHelper.areNotificationsEnabled(getApplicationContext())) {
            findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
            TextView hintText = findViewById(R.id.text_hint);
            hintText.setText(R.string.hint_notification);
            Analytics.getInstance().logEvent("permission_message", "notification");
        }else if(!PermissionHelper.canScheduleExactAlarms(this)){
            findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
            TextView hintText = findViewById(R.id.text_hint);
            hintText.setText(R.string.hint_alarm_schedule);
            Analytics.getInstance().logEvent("permission_message", "alarm");
        }else{
            findViewById(R.id.LayoutHint).setVisibility(View.GONE);
        }
    }
}
