package org.garvivo.android.simplekaomoji;

/**
 * Position of one kaomoji in CategoryData.kaomojiTable: category, subcategory and index, all
 * zero-based.
 */
public class KaomojiAddress {
    private final int category;
    private final int subcategory;
    private final int index;

    public KaomojiAddress(int category, int subcategory, int index) {
        this.category = category;
        this.subcategory = subcategory;
        this.index = index;
    }

    public int getCategory() {
        return category;
    }

    public int getSubcategory() {
        return subcategory;
    }

    public int getIndex() {
        return index;
    }
}
