/*
 * Holds one sticker's image resource id and whether it is selected; only the selection can change
 * after construction.
 */
package garrerel.dslrcamera.StickerMatiral;

public class StickeModel {
    Integer resId;
    boolean selected;

    public StickeModel(int resId, boolean selected) {
        this.resId = resId;
        this.selected = selected;
    }

    public int getResId() {
        return this.resId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
