/*
 * Backs a grid of stickers. Each cell is a square a quarter of the screen wide, loads its
 * StickeModel's image through Glide, and shows a selection marker when that model is selected.
 * Cells are recycled through a ViewHolder kept in the view's tag, so only new views are inflated
 * and sized. The list is held by reference, so changes to it show up when the grid next asks for
 * views.
 */
package garrerel.dslrcamera.StickerMatiral;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import garrerel.dslrcamera.R;

public class StickerAdpter extends BaseAdapter {
    Context context;
    /**
     * Raw list whose items must all be StickeModel, since getView casts each one.
     */
    ArrayList arrayList;
    private static LayoutInflater inflater = null;
    private int screenWidth;

    public StickerAdpter(Context context, ArrayList addstickerlist) {
        this.context = context;
        this.arrayList = addstickerlist;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.arrayList.size();
    }

    public Object getItem(int i) {
        return this.arrayList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.sticker_grid_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.fl_Main = (FrameLayout) view.findViewById(R.id.fl_Main);
            viewHolder.iv_Sticker = (ImageView) view.findViewById(R.id.iv_Sticker);
            viewHolder.iv_Selected = (ImageView) view.findViewById(R.id.iv_Selected);
            // Sizing happens only for fresh views; recycled ones keep the square they got here,
            // for example 270 by 270 on a screen 1080 pixels wide.
            viewHolder.fl_Main.setLayoutParams(new FrameLayout.LayoutParams(this.screenWidth / 4, this.screenWidth / 4));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Glide.with(this.context).load((Integer)((StickeModel) this.arrayList.get(i)).getResId()).into(viewHolder.iv_Sticker);
        // Both branches set visibility, so a recycled cell never keeps the marker from its
        // previous item.
        if (((StickeModel) this.arrayList.get(i)).isSelected()) {
            viewHolder.iv_Selected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_Selected.setVisibility(View.GONE);
        }
        System.gc();
        return view;
    }

    private class ViewHolder {
        FrameLayout fl_Main;
        ImageView iv_Selected;
        ImageView iv_Sticker;

        private ViewHolder() {
        }
    }
}
