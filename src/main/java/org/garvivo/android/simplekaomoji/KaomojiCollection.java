/*
 * Tracks which kaomoji are unlocked and keeps a recent-use history, both saved through
 * PrefsManager. Entries are addressed in CategoryData.kaomojiTable by category, subcategory and
 * index, and each entry holds a text resource ID at [0] and an extra value at [1]. loadState must
 * run before any instance method that reads the unlock flags or the history, because it builds the
 * unlocked array in the table's shape and fills the history with 50 slots. The pick and draw
 * methods choose random locked entries from the live flags, and setUnlocked writes a change both
 * to memory and to preferences.
 */
package org.garvivo.android.simplekaomoji;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.garvivo.android.simplekaomoji.util.AppUtils;

public class KaomojiCollection {
    private static final KaomojiCollection instance = new KaomojiCollection();
    /**
     * Jagged array with the same shape as kaomojiTable; it is null until loadState builds it.
     */
    private boolean[][][]       unlocked;
    /**
     * After loadState the history has exactly 50 slots, some of them null. pushHistory removes one
     * slot and adds one, so the length never changes.
     */
    private List<KaomojiAddress> history;

    // ================ getters ====================================================================
    /**
     * 指定されたカテゴリの全サブカテゴリ名IDリストを返します
     * @return idList
     */
    public static int[] getSubcategoryIds(int baseCategory) {
        return CategoryData.subcategoryNames[baseCategory];
    }

    /**
     * 指定されたカテゴリの全サブカテゴリ数を返します
     * @return number of subcategories
     */
    public static int getSubcategoryCount(int baseCategory) {
        return CategoryData.subcategoryNames[baseCategory].length;
    }

    /**
     * シングルトンインスタンスを返します
     */
    public static synchronized KaomojiCollection getInstance() {
        return instance;
    }

    /**
     * 顔文字リソースIDを返します
     */
    public static int getTextResId(int baseCategory, int subCategory, int index) {
        return CategoryData.kaomojiTable[baseCategory][subCategory][index][0];
    }
    public static int getTextResId(KaomojiAddress address) {
        // Same lookup as the index overload, with the coordinates read from a KaomojiAddress.
        return CategoryData.kaomojiTable[address.getCategory()][address.getSubcategory()][address.getIndex()][0];
    }

    /**
     * 顔文字ID群を返します
     */
    public static int[][] getKaomojiGroup(int baseCategory, int subCategory) {
        return CategoryData.kaomojiTable[baseCategory][subCategory];
    }

    /**
     * 顔文字エクストラ情報を返します
     */
    public static int getKaomojiExtra(int baseCategory, int subCategory, int index) {
        return CategoryData.kaomojiTable[baseCategory][subCategory][index][1];
    }

    /**
     * 顔文字テキストを返します
     */
    public static String getKaomojiText(Context context, int baseCategory, int subCategory, int index) {
        int textId = CategoryData.kaomojiTable[baseCategory][subCategory][index][0];
        return context.getString(textId);
    }

    // ================ function methods ===========================================================
    protected KaomojiCollection() {
        history = new ArrayList<>();
    }

    /* ======= pick random locked Kaomoji  ======= */
    /**
     * 未解金の顔文字１体をピックアップします
     */
    public KaomojiAddress pickRandomLocked() {
        // When this roll is above 80, the method returns null before scanning, so callers get null
        // even while locked entries remain.
        if(AppUtils.randomInt(100, -1) > 80) {
            return null;
        }
        // Three parallel lists hold the coordinates of each locked entry at the same position, so
        // one random index yields a consistent address.
        List<Integer> cateList = new ArrayList<>();
        List<Integer> subList = new ArrayList<>();
        List<Integer> kaoList = new ArrayList<>();

        for(int cate = 0, size_cate = CategoryData.kaomojiTable.length; cate<size_cate; cate++) {
            for(int sub = 0, size_sub = CategoryData.kaomojiTable[cate].length; sub<size_sub; sub++) {
                for(int kao = 0, size_kao = CategoryData.kaomojiTable[cate][sub].length; kao<size_kao; kao++) {
                   if(!unlocked[cate][sub][kao]) {
                       cateList.add(cate);
                       subList.add(sub);
                       kaoList.add(kao);
                    }
                }
            }
        }
        int size = kaoList.size();
        KaomojiAddress result = null;
        // Stays null when every entry is unlocked.
        if(size > 0) {
            int index = AppUtils.randomInt(size, -1);
            result = new KaomojiAddress(cateList.get(index), subList.get(index), kaoList.get(index));
        }
        return result;
    }

    /* ======= pick only in same group  ======= */
    /**
     * 指定グループの中から未解金の顔文字１体をピックアップします
     */
    public KaomojiAddress pickLockedInGroup(int category, int subcategory) {
        // The same early null-return roll as pickRandomLocked, limited to one subcategory.
        if(AppUtils.randomInt(100, -1) > 80) {
            return null;
        }
        // The same early null roll as pickRandomLocked, limited to the indexes of one subcategory.
        boolean[] flags = getUnlockFlags(category, subcategory);
        int length = flags.length;

        List<Integer> list = new ArrayList<>();
        for(int i=0; i<length; i++) {
            if(!flags[i]) {
                list.add(i);
            }
        }
        int size = list.size();
        if(size > 0) {
            int rnd = AppUtils.randomInt(size, -1);
            return new KaomojiAddress(category, subcategory, list.get(rnd));
        }
        return null;
    }

    /* ======= push history ======= */
    public void pushHistory(int category, int subcategory, int kaomoji) {
        // Moves an address to the front of the history. If it is already present at i, that slot
        // is removed. Otherwise the last slot (size-1) is dropped. Example: pushing C onto
        // [A,B,C,D] gives [C,A,B,D]; pushing X gives [X,A,B,C]. The history must already be filled
        // by loadState: with an empty history, index becomes -1 and remove throws.
        int size = history.size();
        int index = -1;
        //existキー値がヒストリーにあるか
        for(int i=0; i<size; i++) {
            KaomojiAddress obj = history.get(i);
            if(obj != null &&
                    obj.getCategory() == category &&
                    obj.getSubcategory() == subcategory &&
                    obj.getIndex() == kaomoji) {
                index = i;
                break;
            }
        }

        if(index == -1) {
            index = size-1;
        }

        //古いキー値を削除
        history.remove(index);
        //新しいキー値を先頭に
        history.add(0, new KaomojiAddress(category, subcategory, kaomoji));

        //ヒストリの保存
        PrefsManager pm = PrefsManager.getInstance();
        // Rewrites all size slots with the same keys that loadState reads. A null slot is stored
        // as -1 in all three keys, which loadState turns back into null.
        for(int i=0; i<size; i++) {
            KaomojiAddress addr = history.get(i);
            if(addr != null) {
                pm.putInt("pref_history_category_" + i, addr.getCategory());
                pm.putInt("pref_history_categorysub_" + i, addr.getSubcategory());
                pm.putInt("pref_history_kaomoji_" + i, addr.getIndex());
            } else {
                pm.putInt("pref_history_category_" + i, -1);
                pm.putInt("pref_history_categorysub_" + i, -1);
                pm.putInt("pref_history_kaomoji_" + i, -1);
            }
        }
    }

    /* ======= unlocked status ======= */
    /**
     * コレクション完成度を取得します
     */
    public int getUnlockedPercent() {
        int total = 0;
        int unlockedCount = 0;

        for (int cate = 0; cate < CategoryData.kaomojiTable.length; cate++) {
            for (int sub = 0; sub < CategoryData.kaomojiTable[cate].length; sub++) {
                for (int i = 0; i < CategoryData.kaomojiTable[cate][sub].length; i++) {
                    total++;
                    if (unlocked[cate][sub][i]) {
                        unlockedCount++;
                    }
                }
            }
        }
        // Integer division truncates: 3 unlocked of 7 gives 300 / 7 = 42.
        return unlockedCount * 100 / total;
    }

    /**
     * ヒストリー情報のインスタンスを返します。
     */
    public KaomojiAddress getHistory(int i) {
        return history.get(i);
    }

    /**
     * 顔文字のアンロック状態を返します
     */
    public boolean isUnlocked(int category, int subcategory, int i) {
        return unlocked[category][subcategory][i];
    }

    /**
     * 顔文字のアンロック状態を配列でまとめて返します
     */
    public boolean[] getUnlockFlags(int category, int subcategory) {
        // Returns the internal array itself, not a copy. Writes to it change the unlock state in
        // memory but are not saved to preferences.
        return unlocked[category][subcategory];
    }

    /**
     * ランダムで4つロックされたカオモジを抽出します
     * @return KaoKeyArray
     */
    public List<KaomojiAddress> drawFourLocked() {
        ArrayList<KaomojiAddress> locked = new ArrayList<>();
        for (int cate = 0; cate < CategoryData.kaomojiTable.length; cate++) {
            for (int sub = 0; sub < CategoryData.kaomojiTable[cate].length; sub++) {
                for (int i = 0; i < CategoryData.kaomojiTable[cate][sub].length; i++) {
                    if (!unlocked[cate][sub][i]) {
                        locked.add(new KaomojiAddress(cate, sub, i));
                    }
                }
            }
        }
        // Requires at least four locked entries. With fewer than four, the result is null.
        if(locked.size() >= 4) {
            // Shuffling the whole list and taking its first four elements gives four distinct
            // random entries.
            Collections.shuffle(locked);
        } else {
            return null;
        }

        List<KaomojiAddress> list = new ArrayList<>();
        list.add(locked.get(0));
        list.add(locked.get(1));
        list.add(locked.get(2));
        list.add(locked.get(3));
        return list;
    }


    /* ======= load and update KaoDB status ======= */
    /**
     * アンロックステータスをDBから復元します
     *
     */
    public void loadState(Context context) {
        PrefsManager pm = PrefsManager.getInstance();
        // Rebuilt from the table each time, so the flags always match the current table shape even
        // if stored preferences do not.
        unlocked = new boolean[CategoryData.kaomojiTable.length][][];

        /* ----- unlock flags ----- */
        for(int baseCategory = 0; baseCategory< unlocked.length; baseCategory++) {
            unlocked[baseCategory] = new boolean[CategoryData.kaomojiTable[baseCategory].length][];
            for(int subCategory = 0; subCategory< unlocked[baseCategory].length; subCategory++) {
                unlocked[baseCategory][subCategory] = new boolean[CategoryData.kaomojiTable[baseCategory][subCategory].length];
                for(int i = 0; i< unlocked[baseCategory][subCategory].length; i++) {
                    // With no stored value, the first five entries of each subcategory count as
                    // unlocked and the rest as locked.
                    if(i < 5) {
                        // The preference key is the kaomoji's display text, so two entries with
                        // identical text share one stored flag.
                        unlocked[baseCategory][subCategory][i] = pm.getPrefBoolean(getKaomojiText(context, baseCategory, subCategory, i), true);
                    } else {
                        unlocked[baseCategory][subCategory][i] = pm.getPrefBoolean(getKaomojiText(context, baseCategory, subCategory, i), false);
                    }
                }
            }
        }

        /* ----- restore history ----- */
        history.clear();
        // Reads 50 fixed slots. A stored category of -1, or no stored value, becomes a null entry.
        for(int i=0, size=50; i<size; i++) {
            int category    = pm.getInt("pref_history_category_"    + i, -1);
            int subcategory = pm.getInt("pref_history_categorysub_" + i, -1);
            int kaomoji     = pm.getInt("pref_history_kaomoji_"     + i, -1);

            if(category == -1) {
                history.add(null);
            } else {
                history.add(new KaomojiAddress(category, subcategory, kaomoji));
            }
        }
    }

    /**
     * 指定カテゴリーの顔文字が全て解金されているかを確認
     * @return true:all unlocked
     */
    public boolean isGroupComplete(int category, int subcategory) {
        // This local variable hides the field of the same name and holds only this subcategory's
        // flags.
        boolean[] unlocked = getUnlockFlags(category, subcategory);
        for (boolean flag : unlocked) {
            if (!flag) return false;
        }
        return true;
    }

    public void setUnlocked(Context context, int category, int subcategory, int unlockId, boolean unlock) {
        unlocked[category][subcategory][unlockId] = unlock;

        PrefsManager pm = PrefsManager.getInstance();
        int textId = CategoryData.kaomojiTable[category][subcategory][unlockId][0];
        // Saved under the text key that loadState reads, so the change survives a restart.
        pm.setPrefBoolean(context.getString(textId), unlock);
    }
    public void setUnlocked(Context context, KaomojiAddress address, boolean unlock) {
        setUnlocked(context, address.getCategory(), address.getSubcategory(), address.getIndex(), unlock);
    }
}
