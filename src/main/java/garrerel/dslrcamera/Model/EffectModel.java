/*
 * Holds one filter entry: a title, a FilterAdjuster filter type, a degree and a filterFileRaw
 * value. All four are set once in the constructor and are only read afterwards, through getters.
 */
package garrerel.dslrcamera.Model;

import garrerel.dslrcamera.View.FilterAdjuster;

public class EffectModel {
    private String title;
    private FilterAdjuster.FilterType type;
    private int degree, filterFileRaw;

    public EffectModel(String title, FilterAdjuster.FilterType type, int degree, int filterFileRaw) {
        this.type = type;
        this.degree = degree;
        this.title = title;
        this.filterFileRaw = filterFileRaw;
    }

    public int getFilterFileRaw() {
        return filterFileRaw;
    }

    public FilterAdjuster.FilterType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getDegree() {
        return degree;
    }
}
