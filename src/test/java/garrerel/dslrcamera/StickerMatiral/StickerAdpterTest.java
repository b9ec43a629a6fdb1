/*
 * Checks, under Robolectric, that the sticker grid adapter builds square cells a quarter of the
 * screen width on each side. It also checks that only the selected sticker shows its selection
 * mark, including when a cell view is reused for another position.
 */
package garrerel.dslrcamera.StickerMatiral;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import garrerel.dslrcamera.R;

@RunWith(RobolectricTestRunner.class)
public class StickerAdpterTest {

    @Test
    public void cellsAreSquareQuartersAndMarkOnlyTheSelected() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<StickeModel> stickers = new ArrayList<>();
        stickers.add(new StickeModel(R.drawable.gallery, false));
        stickers.add(new StickeModel(R.drawable.gallery, true));
        stickers.add(new StickeModel(R.drawable.gallery, false));
        GridView grid = new GridView(app);
        StickerAdpter adapter = new StickerAdpter(app, stickers);
        grid.setAdapter(adapter);
        // Integer division, so a 1080-pixel-wide screen gives 270, and the cell frame must match
        // it exactly in both width and height.
        int quarter = app.getResources().getDisplayMetrics().widthPixels / 4;

        for (int i = 0; i < 3; i++) {
            View cell = adapter.getView(i, null, grid);
            ViewGroup.LayoutParams params = cell.findViewById(R.id.fl_Main).getLayoutParams();
            assertEquals(quarter, params.width);
            assertEquals(quarter, params.height);
            // Only the second sticker was built with true, so only index 1 may show the mark.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.iv_Selected).getVisibility());
        }
        // Hands the selected cell's view back as the convert view for an unselected sticker, so
        // the adapter must hide a mark still visible from before.
        View recycled = adapter.getView(2, adapter.getView(1, null, grid), grid);
        assertEquals(View.GONE, recycled.findViewById(R.id.iv_Selected).getVisibility());
    }
}
