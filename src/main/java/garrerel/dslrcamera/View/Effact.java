/*
 * Builds the fixed catalogue of local colour filters for the view layer and hands it out through a
 * single shared instance. Callers get the instance from getInst and then call getLocalFilters.
 * Each entry is an EffectModel that pairs a string id, a FilterType constant, the value 0 and a
 * raw resource. The list is rebuilt on every call, so there is no shared list state beyond the
 * singleton itself.
 */
package garrerel.dslrcamera.View;

import java.util.ArrayList;
import java.util.List;

import garrerel.dslrcamera.Model.EffectModel;
import garrerel.dslrcamera.R;
import garrerel.dslrcamera.View.FilterAdjuster.FilterType;

public class Effact {

    /**
     * Holds the one instance; it stays null until the first call to getInst.
     */
    private static Effact mInstance;

    /**
     * Checks for null first without a lock, so later calls skip the lock. It checks again inside
     * the class lock, so two threads racing on the first call still create only one instance.
     */
    public static Effact getInst() {
        if (mInstance == null) {
            synchronized (Effact.class) {
                if (mInstance == null) {
                    mInstance = new Effact();
                }
            }
        }

        return mInstance;
    }

    /**
     * Private so that the only way to get an instance is through getInst.
     */
    private Effact() {
    }


    /**
     * Returns a new ArrayList on each call, so a caller that changes or reorders its copy does not
     * affect the list other callers get. The order of the add calls is the order of the list.
     */
    public List<EffectModel> getLocalFilters() {
        List<EffectModel> list = new ArrayList<>();


        // Ids run as strings from "1" to "46" in add order, so an entry's id is its index plus one
        // (index 0 has id "1", index 45 has id "46"). The third argument is 0 in every entry. This
        // NORMAL entry carries the same raw resource as entry "2".
        list.add(new EffectModel("1", FilterType.NORMAL, 0,R.raw.afterglow));
        list.add(new EffectModel("2", FilterType.ACV_afterglow, 0,R.raw.afterglow));
        list.add(new EffectModel("3", FilterType.ACV_alice_in_wonderland, 0, R.raw.alice_in_wonderland));
        list.add(new EffectModel("4", FilterType.ACV_ambers, 0, R.raw.ambers));
        list.add(new EffectModel("5", FilterType.ACV_august_march, 0, R.raw.august_march));
        list.add(new EffectModel("6", FilterType.ACV_aurora, 0, R.raw.aurora));
        list.add(new EffectModel("7", FilterType.ACV_blood_orange, 0, R.raw.blood_orange));
        list.add(new EffectModel("8", FilterType.ACV_blue_poppies, 0, R.raw.blue_poppies));
        list.add(new EffectModel("9", FilterType.ACV_carousel, 0, R.raw.carousel));
        list.add(new EffectModel("10", FilterType.ACV_cold_desert, 0, R.raw.cold_desert));
        list.add(new EffectModel("11", FilterType.ACV_cold_heart, 0, R.raw.cold_heart));
        list.add(new EffectModel("12", FilterType.ACV_digital_film, 0, R.raw.digital_film));
        list.add(new EffectModel("13", FilterType.ACV_documentary, 0, R.raw.documentary));
        list.add(new EffectModel("14", FilterType.ACV_electric, 0, R.raw.electric));
        list.add(new EffectModel("15", FilterType.ACV_ghosts_in_your_head, 0, R.raw.ghosts_in_your_head));
        list.add(new EffectModel("16", FilterType.ACV_good_luck_charm, 0, R.raw.good_luck_charm));
        list.add(new EffectModel("17", FilterType.ACV_green_envy, 0, R.raw.green_envy));
        list.add(new EffectModel("18", FilterType.ACV_humming_bees, 0, R.raw.humming_bees));
        list.add(new EffectModel("19", FilterType.ACV_hummingbirds, 0, R.raw.hummingbirds));
        list.add(new EffectModel("20", FilterType.ACV_kiss_kiss, 0, R.raw.kiss_kiss));
        list.add(new EffectModel("21", FilterType.ACV_left_hand_blues, 0, R.raw.left_hand_blues));
        list.add(new EffectModel("22", FilterType.ACV_light_parades, 0, R.raw.light_parades));
        list.add(new EffectModel("23", FilterType.ACV_lullabye, 0, R.raw.lullabye));
        list.add(new EffectModel("24", FilterType.ACV_midnight_hour, 0, R.raw.midnight_hour));
        list.add(new EffectModel("25", FilterType.ACV_moth_wings, 0, R.raw.moth_wings));
        list.add(new EffectModel("26", FilterType.ACV_old_postcards, 0, R.raw.old_postcards));
        list.add(new EffectModel("27", FilterType.ACV_old_postcards_ii, 0, R.raw.old_postcards_ii));
        list.add(new EffectModel("28", FilterType.ACV_peacock_feathers, 0, R.raw.peacock_feathers));
        list.add(new EffectModel("29", FilterType.ACV_pistol, 0, R.raw.pistol));
        list.add(new EffectModel("30", FilterType.ACV_ragdoll, 0, R.raw.ragdoll));
        list.add(new EffectModel("31", FilterType.ACV_rivers_and_rain, 0, R.raw.rivers_and_rain));
        list.add(new EffectModel("32", FilterType.ACV_rose_thorns_one, 0, R.raw.rose_thorns_one));
        list.add(new EffectModel("33", FilterType.ACV_rose_thorns_two, 0, R.raw.rose_thorns_two));
        list.add(new EffectModel("34", FilterType.ACV_set_you_free, 0, R.raw.set_you_free));
        list.add(new EffectModel("35", FilterType.ACV_snow_white, 0, R.raw.snow_white));
        list.add(new EffectModel("36", FilterType.ACV_sparks, 0, R.raw.sparks));
        list.add(new EffectModel("37", FilterType.ACV_toes_in_the_ocean, 0, R.raw.toes_in_the_ocean));
        list.add(new EffectModel("38", FilterType.ACV_twin_lungs, 0, R.raw.twin_lungs));
        list.add(new EffectModel("39", FilterType.ACV_tz_curves_s, 0, R.raw.tz_curves_s));
        list.add(new EffectModel("40", FilterType.ACV_wild_at_heart, 0, R.raw.wild_at_heart));
        list.add(new EffectModel("41", FilterType.ACV_window_warmth, 0, R.raw.window_warmth));
        list.add(new EffectModel("42", FilterType.ACV_daisyspell, 0, R.raw.daisyspell));
        list.add(new EffectModel("43", FilterType.ACV_goldvase, 0, R.raw.goldvase));
        list.add(new EffectModel("44", FilterType.ACV_lemonpell, 0, R.raw.lemonpell));
        list.add(new EffectModel("45", FilterType.ACV_oldpoppy, 0, R.raw.oldpoppy));
        list.add(new EffectModel("46", FilterType.ACV_ivorybow, 0, R.raw.ivorybow));


        // Always returns 46 entries, one per add call above.
        return list;
    }
}
