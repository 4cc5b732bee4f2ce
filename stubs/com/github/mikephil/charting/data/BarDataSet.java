// Stand-in for MPAndroidChart's BarDataSet: entries, label, colour, value labels on or off.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int color = 0xff8ceaff;
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        // A null list stays null here; MPAndroidChart's DataSet swaps in an empty one.
        this.entries = entries;
        this.label = label;
    }

    public List<BarEntry> getValues() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
