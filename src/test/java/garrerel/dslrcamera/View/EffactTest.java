/*
 * Checks that the local filter list holds 46 entries titled 1 to 46, and that every entry after
 * the first has an ACV type named after its raw curve resource. It also checks that each call
 * returns a new list.
 */
package garrerel.dslrcamera.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;

import garrerel.dslrcamera.Model.EffectModel;

@RunWith(RobolectricTestRunner.class)
public class EffactTest {

    @Test
    public void localFiltersPairEachTypeWithItsCurveFile() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        List<EffectModel> filters = Effact.getInst().getLocalFilters();
        assertEquals(46, filters.size());
        for (int i = 0; i < filters.size(); i++) {
            EffectModel filter = filters.get(i);
            assertEquals(String.valueOf(i + 1), filter.getTitle());
            String type = filter.getType().name();
            // The first entry is NORMAL even though it still references a raw curve file, which is
            // checked further down to be afterglow.
            assertEquals(i == 0 ? "NORMAL" : "ACV_" + resources.getResourceEntryName(filter.getFilterFileRaw()), type);
            try (InputStream curve = resources.openRawResource(filter.getFilterFileRaw())) {
                // Each curve resource, the first one's included, is expected to report exactly 14
                // bytes available when opened.
                assertEquals(14, curve.available());
            }
        }
        assertEquals("afterglow", resources.getResourceEntryName(filters.get(0).getFilterFileRaw()));
        // Each call must build a new list rather than hand back the same one.
        assertNotSame(filters, Effact.getInst().getLocalFilters());
    }
}
