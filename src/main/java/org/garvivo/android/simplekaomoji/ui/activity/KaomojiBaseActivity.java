/*
 * Drives a kaomoji browsing screen made of three parts: a row of ten category headers, a strip of
 * up to 29 subcategory labels, and a three-column list whose cells show text, ruby and a lock
 * cover. Header index 0 is the history view, and indexes 1 to 9 map to CategoryData entries 0 to
 * 8. The current selection is kept in PrefsManager rather than in fields, so every click handler
 * and onResume read the stored category and subcategory, update the views, then write the new
 * choice back. KaomojiAdapter turns a flat array of resource-id pairs into rows of three and sends
 * each cell's tap or long tap to abstract handlers supplied by a subclass. A gacha star counter is
 * refilled from elapsed wall-clock time on every resume.
 */
package org.garvivo.android.simplekaomoji.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.simplekaomoji.CategoryData;
import org.garvivo.android.simplekaomoji.KaomojiAddress;
import org.garvivo.android.simplekaomoji.KaomojiCollection;
import org.garvivo.android.simplekaomoji.PrefsManager;
import org.garvivo.android.simplekaomoji.R;
import org.garvivo.android.simplekaomoji.util.ActivityUtils;
import org.garvivo.android.simplekaomoji.util.HouseAdLoader;
import org.garvivo.android.simplekaomoji.util.RatePrompt;

/**
 * Subclasses supply the row layout and four tap handlers; the plain/alt pair lets a preference
 * swap which action a tap and a long tap perform.
 */
public abstract class KaomojiBaseActivity extends Activity {
    /**
     * Parallel arrays indexed by UI category: slot 0 is history, and slot i (1 to 9) corresponds
     * to CategoryData.categoryInfo[i-1]. All header arrays must keep the same length and order.
     */
    protected static final int[] categoryLayoutIds = { R.id.LayoutCategoryHistory, R.id.LayoutCategory01,
            R.id.LayoutCategory02, R.id.LayoutCategory03, R.id.LayoutCategory04, R.id.LayoutCategory05,
            R.id.LayoutCategory06, R.id.LayoutCategory07, R.id.LayoutCategory08, R.id.LayoutCategory09 };

    protected static final int[] categoryImageIds = { R.id.ImageCategoryHistory, R.id.ImageCategory01,
            R.id.ImageCategory02, R.id.ImageCategory03, R.id.ImageCategory04, R.id.ImageCategory05,
            R.id.ImageCategory06, R.id.ImageCategory07, R.id.ImageCategory08, R.id.ImageCategory09 };

    protected static final int[] categoryUnderIds = { R.id.ViewCategoryUnderHistory, R.id.ViewCategoryUnder01,
            R.id.ViewCategoryUnder02, R.id.ViewCategoryUnder03, R.id.ViewCategoryUnder04, R.id.ViewCategoryUnder05,
            R.id.ViewCategoryUnder06, R.id.ViewCategoryUnder07, R.id.ViewCategoryUnder08, R.id.ViewCategoryUnder09 };

    /**
     * Indexed the same way as the header arrays, so updateNewMarks reaches data category i through
     * slot i+1.
     */
    public static final int[] attentionImageIds = { R.id.ImageAttentionHistory, R.id.ImageAttention01, R.id.ImageAttention02, R.id.ImageAttention03,
            R.id.ImageAttention04, R.id.ImageAttention05, R.id.ImageAttention06, R.id.ImageAttention07,
            R.id.ImageAttention08, R.id.ImageAttention09 };

    /**
     * One label per subcategory position; the loops stop at this length, so a category with more
     * than 29 subcategories shows only the first 29.
     */
    protected static final int[] subTextIds = { R.id.TextCategorySub01, R.id.TextCategorySub02, R.id.TextCategorySub03,
            R.id.TextCategorySub04, R.id.TextCategorySub05, R.id.TextCategorySub06, R.id.TextCategorySub07,
            R.id.TextCategorySub08, R.id.TextCategorySub09, R.id.TextCategorySub10, R.id.TextCategorySub11,
            R.id.TextCategorySub12, R.id.TextCategorySub13, R.id.TextCategorySub14, R.id.TextCategorySub15,
            R.id.TextCategorySub16, R.id.TextCategorySub17, R.id.TextCategorySub18, R.id.TextCategorySub19,
            R.id.TextCategorySub20, R.id.TextCategorySub21, R.id.TextCategorySub22, R.id.TextCategorySub23,
            R.id.TextCategorySub24, R.id.TextCategorySub25, R.id.TextCategorySub26, R.id.TextCategorySub27,
            R.id.TextCategorySub28, R.id.TextCategorySub29 };

    /**
     * Created in setupList; the refresh methods dereference it, so setupViews must have run before
     * onResume.
     */
    private KaomojiAdapter adapter;
    /**
     * Header icon and title filled by showCategoryHeader; both stay null until
     * setupCategoryButtons runs.
     */
    private ImageView iconView;
    private TextView titleView;

    /**
     * Fills the ad image and text views through HouseAdLoader; called once from onCreate, after
     * the views are set up.
     */
    private void loadAd() {
        HouseAdLoader adLoader = new HouseAdLoader();
        adLoader.load(this, findViewById(R.id.ImageAd), findViewById(R.id.TextAd));
    }

    /**
     * The unlocked percentage from KaomojiCollection is passed as the format argument of
     * complete_rate_num, then the layout is made visible.
     */
    private void showCompleteRate() {
        ((TextView)findViewById(R.id.TextCompleteRate)).setText(getString(R.string.complete_rate_num, KaomojiCollection.getInstance().getUnlockedPercent()));
        findViewById(R.id.LayoutCompleteRate).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the history list by reading entries 0 to 49 until the first null, so at most 50
     * entries are shown and a gap ends the list early. Each entry becomes a {text id, ruby id}
     * pair.
     */
    private void refreshAllKaomoji() {
        List<int[]> history = new ArrayList<>();
        for (int i=0; i<50; i++) {
            KaomojiAddress address = KaomojiCollection.getInstance().getHistory(i);
            if (address == null) {
                break;
            }
            else {
                history.add(new int[]{getTextResId(address.getCategory(), address.getSubcategory(), address.getIndex()), getRubyResId(address.getCategory(), address.getSubcategory(), address.getIndex())});
            }
        }

        int historyNum = history.size();
        int[][] historyAdapterArray = new int[historyNum][2];
        // All flags are true, and true means the cover is GONE in getView, so history cells never
        // show a lock cover.
        boolean[] coverFlags = new boolean[historyNum];
        for (int i=0; i<historyNum; i++) {
            historyAdapterArray[i][0]= history.get(i)[0];
            historyAdapterArray[i][1]= history.get(i)[1];
            coverFlags[i] = true;
        }
        adapter.setData(historyAdapterArray, coverFlags);
        adapter.notifyDataSetInvalidated();
    }

    /**
     * category is already the zero-based data index, because updateList subtracts one before
     * calling here.
     */
    private void refreshSubKaomoji(int category, int subCategory) {
        adapter.setData(getKaomojiRows(category, subCategory), getCoverFlags(category, subCategory));
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Returns true if any subcategory of the zero-based category is still flagged new; it scans
     * every subcategory without stopping early.
     */
    private boolean hasNewKaomoji(int category) {
        boolean result = false;
        int subNum = KaomojiCollection.getSubcategoryCount(category);
        for (int i=0; i<subNum; i++) {
            if (PrefsManager.getInstance().isNewSubCategory(category, i)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Data category i uses attention slot i+1 because slot 0 is history, which never receives a
     * mark here.
     */
    private void updateNewMarks() {
        for (int i=0; i<CategoryData.categoryInfo.length; i++) {
            if (PrefsManager.getInstance().isNewCategory(i)) {
                findViewById(attentionImageIds[i+1]).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(attentionImageIds[i+1]).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires the ten header buttons plus the settings and apps buttons, then decides whether the
     * settings "new" mark shows.
     */
    protected void setupCategoryButtons() {
        // カテゴリ
        int n = categoryLayoutIds.length;
        for (int i = 0; i<n; i++) {
            View v = findViewById(categoryLayoutIds[i]);
            // The tag carries the UI index, so one listener shape serves all ten headers.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int)v.getTag();
                    onCategoryClick(tag);
                }
            });
            ImageView imageView = findViewById(categoryImageIds[i]);
            // Slot 0 gets the history image; every other slot takes the icon resource from column
            // 1 of categoryInfo.
            imageView.setImageResource(i==0?R.drawable.img_header_history:CategoryData.categoryInfo[i-1][1]);
        }

        iconView = findViewById(R.id.ImageIcon);
        titleView = findViewById(R.id.TextTitle);

        ImageButton button = findViewById(R.id.ButtonSetting);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping settings while the mark is visible hides it and restarts the five-day
                // timer by storing the current time.
                ImageView newIcon = findViewById(R.id.ImageSettingNew);
                if (newIcon.getVisibility() == View.VISIBLE) {
                    newIcon.setVisibility(View.GONE);
                    PrefsManager.getInstance().setLastSettingTapTime(System.currentTimeMillis());
                }
                openSettings();
            }
        });

        findViewById(R.id.ButtonApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a store page through ACTION_VIEW. Any exception, such as having no app to
                // handle the intent, is printed and swallowed so the screen stays up.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                try {
                    startActivity(intent);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // 最後に設定を開いてから5日以上経ったらNewマークを出す
        long now = System.currentTimeMillis();
        // The mark logic runs only until the user has tapped review in settings; after that the
        // mark keeps whatever visibility the layout gives it.
        if (!PrefsManager.getInstance().isTappedReviewInSetting()) {
            long last = PrefsManager.getInstance().getLastSettingTapTime();
            // On the first run, the current time is stored as a baseline instead of showing the
            // mark.
            if (last == 0) {
                PrefsManager.getInstance().setLastSettingTapTime(now);
            }
            else {
                // Math.abs makes a clock set backwards count as elapsed time too. For example, six
                // days since the last tap is 518,400,000 ms, which exceeds 432,000,000 ms, so the
                // mark shows.
                long diff = Math.abs(now - last);
                long fiveDays = 1000 * 60 * 60 * 24 * 5;
                if (diff < fiveDays) {
                    findViewById(R.id.ImageSettingNew).setVisibility(View.GONE);
                }
                else {
                    findViewById(R.id.ImageSettingNew).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Every label gets the default background, a tag holding its position, and a listener that
     * routes to onSubClick.
     */
    protected void setupSubButtons() {
        // サブカテゴリ
        int n = subTextIds.length;
        for (int i=0; i<n; i++) {
            View v = findViewById(subTextIds[i]);
            v.setBackgroundResource(R.drawable.bg_category_sub);
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int)v.getTag();
                    onSubClick(tag);
                }
            });
        }
    }

    /**
     * The adapter uses the application context only to obtain its inflater. Item clicks are
     * cleared because taps reach per-cell listeners set in getView, and rows report themselves
     * disabled.
     */
    protected void setupList() {
        // リスト
        ListView listView = findViewById(R.id.ListKaomoji);
        adapter = new KaomojiAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(null);
    }

    /**
     * Order matters here: setupCategoryButtons assigns iconView and titleView, and setupList
     * creates the adapter that later refresh calls use.
     */
    protected void setupViews() {
        setupCategoryButtons();
        setupSubButtons();
        setupList();
    }

    /**
     * UI category 0 shows history and ignores subCategory; every other category shifts down by one
     * to become the data category.
     */
    protected void updateList(int category, int subCategory) {
        if (category == 0) {
            refreshAllKaomoji();
        }
        else {
            refreshSubKaomoji(category - 1, subCategory);
        }
    }

    /**
     * On the history view, the gacha button and stars use INVISIBLE, so they keep their layout
     * space.
     */
    protected void updateGachaVisibility(int category) {
        if (category == 0) {
            findViewById(R.id.ButtonGacha).setVisibility(View.INVISIBLE);
            findViewById(R.id.LayoutStars).setVisibility(View.INVISIBLE);
        }
        else {
            findViewById(R.id.ButtonGacha).setVisibility(View.VISIBLE);
            findViewById(R.id.LayoutStars).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recovers one star per five minutes elapsed since the last launch, caps the total at five,
     * and carries leftover time forward.
     */
    protected void refillStars() {
        long now = System.currentTimeMillis();
        int star = PrefsManager.getInstance().getGameGachaStar();
        if (star == 5) {
            PrefsManager.getInstance().setRecoverTimeForStar(0);
        }
        else {
            // 前回の起動から今までの時間を足す
            long last = PrefsManager.getInstance().getLastLaunchTime();
            // Example: with 2 stars, 100,000 ms stored and 700,000 ms elapsed, recoverTime is
            // 800,000. Since 800,000 / 300,000 = 2, the result is 4 stars with 200,000 ms stored.
            long recoverTime = PrefsManager.getInstance().getRecoverTimeForStar() + Math.abs(now - last);

            // 勝手に追加される☆
            long fiveMinutes = 5 * 60 * 1000;
            star += (recoverTime / fiveMinutes);
            // When the cap is reached the leftover is dropped, so recovery restarts from zero once
            // a star is spent.
            if (star >= 5) {
                star = 5;
                PrefsManager.getInstance().setRecoverTimeForStar(0);
            }
            else {
                PrefsManager.getInstance().setRecoverTimeForStar(recoverTime % fiveMinutes);
            }
            // そっと保存
            PrefsManager.getInstance().setGameGachaStar(star);
        }
        // Launch time is updated in both branches, so the next call measures only newly elapsed
        // time.
        PrefsManager.getInstance().setLastLaunchTime(now);
        updateStars(star);
    }

    /**
     * These accessors read the persisted UI indices: category is 0 for history, and subcategory
     * indexes the labels.
     */
    protected int getSelectedCategory() {
        return PrefsManager.getInstance().getCategoryPosition();
    }
    protected int getSelectedSub() {
        return PrefsManager.getInstance().getCategorySubPosition();
    }
    protected boolean isUnlocked(int category, int subCategory, int index) {
        return KaomojiCollection.getInstance().isUnlocked(category, subCategory, index);
    }
    /**
     * The returned flags feed the adapter's cover logic, where true hides the cover.
     */
    protected boolean[] getCoverFlags(int category, int subCategory) {
        return KaomojiCollection.getInstance().getUnlockFlags(category, subCategory);
    }
    /**
     * Each row of the group is a {text id, extra id} pair, which is the shape setData expects.
     */
    protected int[][] getKaomojiRows(int category, int subCategory) {
        return KaomojiCollection.getKaomojiGroup(category, subCategory);
    }
    protected int getTextResId(int category, int subCategory, int index) {
        return KaomojiCollection.getTextResId(category, subCategory, index);
    }
    protected int getRubyResId(int category, int subCategory, int index) {
        return KaomojiCollection.getKaomojiExtra(category, subCategory, index);
    }

    /**
     * The layout must contain LayoutKaomoji01 to 03, TextKaomoji01 to 03, TextKaomojiRuby01 to 03
     * and ViewCover01 to 03, because getView looks all of them up.
     */
    protected abstract int getRowLayoutId();

    protected void showRatePrompt() {
        RatePrompt ratePrompt = new RatePrompt();
        ratePrompt.show(this);
    }

    /*--- リスナ類 ---*/
    protected void onCategoryClick(int category) {
        if (category != getSelectedCategory()) {
            hideCategoryUnder(getSelectedCategory());
            showCategoryHeader(category);
            updateSubCategories(category);
            setSubSelected(category, 0, true);
            setSelectedSub(0);
            updateList(category, 0);
            setSelectedCategory(category);
            updateGachaVisibility(category);
        }
    }

    /**
     * Deselects the stored subcategory before saving the new one, so the old label loses its
     * highlight; the category is unchanged.
     */
    protected void onSubClick(int subCategory) {
        int category = getSelectedCategory();
        setSubSelected(category, getSelectedSub(), false);
        setSubSelected(category, subCategory, true);
        updateList(getSelectedCategory(), subCategory);
        setSelectedSub(subCategory);
    }

    /**
     * row is a flat cell index into the current data (row * 3 + column), not a list row.
     */
    protected abstract void onItemTap(int row);

    /**
     * category is the zero-based data category, already shifted down from the UI index.
     */
    protected abstract void onSubItemTap(int category, int subCategory, int row);

    protected void openSettings() {
        startActivity(new Intent(getApplicationContext(),SettingActivity.class));
    }

    /*--- ライフサイクル ---*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before super.onCreate, so a subclass must set its content view first
        // or findViewById returns null.
        setupViews();
        loadAd();
        ActivityUtils.init(this);
        showRatePrompt();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Rebuilds the whole screen from stored state. Every underline is hidden first so only the
        // stored category's shows, then marks, labels, list, stars and completion rate are
        // refreshed.
        int category = getSelectedCategory();
        hideAllCategoryUnders();
        showCategoryHeader(category);
        updateNewMarks();
        updateSubCategories(category);
        setSubSelected(category, getSelectedSub(), true);
        updateList(category, getSelectedSub());
        refillStars();
        updateGachaVisibility(category);
        showCompleteRate();

        super.onResume();
    }

    /**
     * Alternate handlers; whether a plain tap calls these or the primary pair depends on
     * isCopyWithLongTap.
     */
    protected abstract void onAltItemTap(int row);

    protected abstract void onAltSubItemTap(int category, int subCategory, int row);

    /*--- ヘルパ類 ---*/

    protected void setSelectedCategory(int category) {
        PrefsManager.getInstance().setCategoryPosition(category);
    }
    protected void setSelectedSub(int sub) {
        PrefsManager.getInstance().setCategorySubPosition(sub);
    }

    /**
     * For a data category, puts its subcategory names in the first count labels, gives new ones
     * the new background, and hides the rest with GONE. History hides the whole strip.
     */
    protected void updateSubCategories(int category) {
        if (category == 0) {
            findViewById(R.id.LayoutCategorySub).setVisibility(View.INVISIBLE);
            return;
        }
        int selectedCategory = category - 1;
        findViewById(R.id.LayoutCategorySub).setVisibility(View.VISIBLE);

        int[] subCategoryNameIds = KaomojiCollection.getSubcategoryIds(selectedCategory);
        int count = subCategoryNameIds.length;

        int n = subTextIds.length;
        for (int i=0; i<n; i++) {
            TextView textView = findViewById(subTextIds[i]);
            // If a label id is missing from the layout, the remaining labels are left untouched.
            if (textView == null) {
                return;
            }
            if (i<count) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(subCategoryNameIds[i]);
                textView.setBackgroundResource(PrefsManager.getInstance().isNewSubCategory(selectedCategory, i)?R.drawable.bg_category_sub_new_02:R.drawable.bg_category_sub);
            }
            else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * category is the UI index. Selecting clears the subcategory's new flag; once no subcategory
     * is new, the category flag is cleared and its attention mark at slot category is hidden.
     */
    protected void setSubSelected(int category, int sub, boolean selected) {
        TextView textView = findViewById(subTextIds[sub]);
        if (selected) {
            textView.setBackgroundResource(R.drawable.bg_category_sub_on);
            int selectedCategory = category-1;
            PrefsManager.getInstance().setNewSubCategory(selectedCategory, sub, false);
            if (PrefsManager.getInstance().isNewCategory(selectedCategory)) {
                if (!hasNewKaomoji(selectedCategory)) {
                    PrefsManager.getInstance().setNewCategory(selectedCategory, false);
                    findViewById(attentionImageIds[category]).setVisibility(View.GONE);
                }
            }
        }
        else {
            textView.setBackgroundResource(R.drawable.bg_category_sub);
        }
    }

    /**
     * Shows stars 1 to n by visibility. Values 0 to 4 fall through to hide star 5, while 5 or more
     * shows all five and returns early.
     */
    protected void updateStars(int star) {
        ImageView s1 = findViewById(R.id.ImageStar1);
        ImageView s2 = findViewById(R.id.ImageStar2);
        ImageView s3 = findViewById(R.id.ImageStar3);
        ImageView s4 = findViewById(R.id.ImageStar4);
        ImageView s5 = findViewById(R.id.ImageStar5);

        if (star == 0) {
            s1.setVisibility(View.GONE);
            s2.setVisibility(View.GONE);
            s3.setVisibility(View.GONE);
            s4.setVisibility(View.GONE);
        }
        else if (star == 1) {
            s1.setVisibility(View.VISIBLE);
            s2.setVisibility(View.GONE);
            s3.setVisibility(View.GONE);
            s4.setVisibility(View.GONE);
        }
        else if (star == 2) {
            s1.setVisibility(View.VISIBLE);
            s2.setVisibility(View.VISIBLE);
            s3.setVisibility(View.GONE);
            s4.setVisibility(View.GONE);
        }
        else if (star == 3) {
            s1.setVisibility(View.VISIBLE);
            s2.setVisibility(View.VISIBLE);
            s3.setVisibility(View.VISIBLE);
            s4.setVisibility(View.GONE);
        }
        else if (star == 4) {
            s1.setVisibility(View.VISIBLE);
            s2.setVisibility(View.VISIBLE);
            s3.setVisibility(View.VISIBLE);
            s4.setVisibility(View.VISIBLE);
        }
        else {
            if (star >= 5) {
                s1.setVisibility(View.VISIBLE);
                s2.setVisibility(View.VISIBLE);
                s3.setVisibility(View.VISIBLE);
                s4.setVisibility(View.VISIBLE);
                s5.setVisibility(View.VISIBLE);
            }
            return;
        }
        s5.setVisibility(View.GONE);
    }

    protected void hideAllCategoryUnders() {
        int n = categoryUnderIds.length;
        for (int i = 0; i < n; i++) {
            hideCategoryUnder(i);
        }
    }

    /**
     * category is the UI index into categoryUnderIds.
     */
    protected void hideCategoryUnder(int category) {
        findViewById(categoryUnderIds[category]).setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the underline and sets the icon and title; column 0 of categoryInfo holds the name
     * resource and column 1 the icon.
     */
    protected void showCategoryHeader(int category) {
        findViewById(categoryUnderIds[category]).setVisibility(View.VISIBLE);
        if (category == 0) {
            iconView.setImageResource(R.drawable.img_header_history);
            titleView.setText(R.string.category_name_history);
        }
        else {
            iconView.setImageResource(CategoryData.categoryInfo[category - 1][1]);
            titleView.setText(CategoryData.categoryInfo[category - 1][0]);
        }
    }

    /**
     * Each list row holds three cells. The data is a flat array of {text id, ruby id} pairs with a
     * parallel array of cover flags.
     */
    private class KaomojiAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int[][] kaomojiData;
        /**
         * Number of pairs; rowCount is the ceiling of dataCount / 3.
         */
        private int dataCount;
        private int rowCount;
        private boolean[] coverFlags;

        public KaomojiAdapter(Context context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Positions past the data are padded with -1 so getView hides those cells. Example: with 7
         * items, row 2 reads index 6, and indexes 7 and 8 come back as -1.
         */
        private int[][] getRowData(int row) {
            int[][] result = new int[3][2];
            int kaomojiIndex = row * 3;
            if (kaomojiIndex < dataCount) {
                result[0][0] = kaomojiData[kaomojiIndex][0];
                result[0][1] = kaomojiData[kaomojiIndex][1];
            }
            else {
                result[0][0] = -1;
                result[0][1] = -1;
            }
            kaomojiIndex++;
            if (kaomojiIndex < dataCount) {
                result[1][0] = kaomojiData[kaomojiIndex][0];
                result[1][1] = kaomojiData[kaomojiIndex][1];
            }
            else {
                result[1][0] = -1;
                result[1][1] = -1;
            }
            kaomojiIndex++;
            if (kaomojiIndex < dataCount) {
                result[2][0] = kaomojiData[kaomojiIndex][0];
                result[2][1] = kaomojiData[kaomojiIndex][1];
            }
            else {
                result[2][0] = -1;
                result[2][1] = -1;
            }
            return result;
        }

        /**
         * Padding cells report true, meaning no cover, so invisible cells never show a cover.
         */
        private boolean[] getRowCoverFlags(int row) {
            boolean[] result = new boolean[3];
            int kaomojiIndex = row * 3;
            if (kaomojiIndex < dataCount) {
                result[0] = coverFlags[kaomojiIndex];
            }
            else {
                result[0] = true;
            }
            kaomojiIndex++;
            if (kaomojiIndex < dataCount) {
                result[1] = coverFlags[kaomojiIndex];
            }
            else {
                result[1] = true;
            }
            kaomojiIndex++;
            if (kaomojiIndex < dataCount) {
                result[2] = coverFlags[kaomojiIndex];
            }
            else {
                result[2] = true;
            }
            return result;
        }

        /**
         * row is a flat cell index, and taps on padded cells (index >= dataCount) are ignored.
         * With the copy-on-long-tap preference on, a plain tap goes to the alt handler.
         */
        private void onCellTap(int row) {
            if (row < dataCount) {
                int category = getSelectedCategory();
                int subCategory = getSelectedSub();
                boolean isCopyWithLongTap = PrefsManager.getInstance().isCopyWithLongTap();
                if (category == 0) {
                    if (isCopyWithLongTap) {
                        onAltItemTap(row);
                    }
                    else {
                        onItemTap(row);
                    }
                }
                else {
                    if (isCopyWithLongTap) {
                        onAltSubItemTap(category - 1, subCategory, row);
                    }
                    else {
                        onSubItemTap(category - 1, subCategory, row);
                    }
                }
            }
        }

        /**
         * Mirrors onCellTap with the handlers swapped, so the preference exchanges the two actions
         * between tap and long tap.
         */
        private void onCellLongTap(int row) {
            if (row < dataCount) {
                int category = getSelectedCategory();
                int subCategory = getSelectedSub();
                boolean isCopyWithLongTap = PrefsManager.getInstance().isCopyWithLongTap();
                if (category == 0) {
                    if (isCopyWithLongTap) {
                        onItemTap(row);
                    }
                    else {
                        onAltItemTap(row);
                    }
                }
                else {
                    if (isCopyWithLongTap) {
                        onSubItemTap(category - 1, subCategory, row);
                    }
                    else {
                        onAltSubItemTap(category - 1, subCategory, row);
                    }
                }
            }
        }

        /**
         * Example: 7 pairs give 7 / 3 = 2 with remainder 1, so 3 rows. Both arrays are kept by
         * reference, and coverFlags must be at least as long as data.
         */
        public void setData(int[][] data, boolean[] coverFlags) {
            kaomojiData = data;
            this.coverFlags = coverFlags;
            dataCount = data.length;
            int mod = dataCount % 3;
            int m = dataCount / 3;
            if (mod != 0) {
                m++;
            }
            rowCount = m;
        }

        /**
         * Returns 0 until the first setData call.
         */
        public int getCount() {
            if (kaomojiData == null) {
                return 0;
            } else {
                return rowCount;
            }
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows can't be selected as list items; input reaches cells through their own listeners.
         */
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Listeners are attached once per inflated row and read the row from the view tag. The tag
         * is rewritten on every bind, so recycled rows send taps to the right cells.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                // Inflated without a parent, so the root layout params of the row layout are not
                // applied.
                v = inflater.inflate(getRowLayoutId(), null);
                View v1 = v.findViewById(R.id.LayoutKaomoji01);
                View v2 = v.findViewById(R.id.LayoutKaomoji02);
                View v3 = v.findViewById(R.id.LayoutKaomoji03);
                v1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int)v.getTag();
                        onCellTap(tag * 3);
                    }
                });
                v1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int tag = (int)v.getTag();
                        onCellLongTap(tag * 3);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                v2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int)v.getTag();
                        onCellTap(tag * 3 + 1);
                    }
                });
                v2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int tag = (int)v.getTag();
                        onCellLongTap(tag * 3 + 1);
                        return true;
                    }
                });
                v3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int)v.getTag();
                        onCellTap(tag * 3 + 2);
                    }
                });
                v3.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int tag = (int)v.getTag();
                        onCellLongTap(tag * 3 + 2);
                        return true;
                    }
                });
            } else {
                v = convertView;
            }
            int[][] rowData = getRowData(position);
            View view1 = v.findViewById(R.id.LayoutKaomoji01);
            View view2 = v.findViewById(R.id.LayoutKaomoji02);
            View view3 = v.findViewById(R.id.LayoutKaomoji03);

            TextView textView1 = v.findViewById(R.id.TextKaomoji01);
            TextView textView2 = v.findViewById(R.id.TextKaomoji02);
            TextView textView3 = v.findViewById(R.id.TextKaomoji03);

            TextView textViewRuby1 = v.findViewById(R.id.TextKaomojiRuby01);
            TextView textViewRuby2 = v.findViewById(R.id.TextKaomojiRuby02);
            TextView textViewRuby3 = v.findViewById(R.id.TextKaomojiRuby03);

            ImageView coverView1 = v.findViewById(R.id.ViewCover01);
            ImageView coverView2 = v.findViewById(R.id.ViewCover02);
            ImageView coverView3 = v.findViewById(R.id.ViewCover03);

            // The tag is refreshed on every bind before any listener can fire.
            view1.setTag(position);
            view2.setTag(position);
            view3.setTag(position);

            // -1 marks a padded cell; INVISIBLE keeps its width so the other cells stay in their
            // columns.
            if (rowData[0][0] != -1) {
                textView1.setText(rowData[0][0]);
                textViewRuby1.setText(rowData[0][1]);
                view1.setVisibility(View.VISIBLE);
            } else {
                view1.setVisibility(View.INVISIBLE);
            }
            if (rowData[1][0] != -1) {
                textView2.setText(rowData[1][0]);
                textViewRuby2.setText(rowData[1][1]);
                view2.setVisibility(View.VISIBLE);
            } else {
                view2.setVisibility(View.INVISIBLE);
            }
            if (rowData[2][0] != -1) {
                textView3.setText(rowData[2][0]);
                textViewRuby3.setText(rowData[2][1]);
                view3.setVisibility(View.VISIBLE);
            } else {
                view3.setVisibility(View.INVISIBLE);
            }

            boolean[] covers = getRowCoverFlags(position);
            // true hides the cover (unlocked or history), and false shows it over the cell.
            if (covers[0]) {
                coverView1.setVisibility(View.GONE);
            }
            else {
                coverView1.setVisibility(View.VISIBLE);
            }
            if (covers[1]) {
                coverView2.setVisibility(View.GONE);
            }
            else {
                coverView2.setVisibility(View.VISIBLE);
            }
            if (covers[2]) {
                coverView3.setVisibility(View.GONE);
            }
            else {
                coverView3.setVisibility(View.VISIBLE);
            }
            return v;
        }
    }
}
