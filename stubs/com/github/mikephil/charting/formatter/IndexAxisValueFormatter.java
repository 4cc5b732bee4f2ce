// Stand-in for MPAndroidChart's IndexAxisValueFormatter (3.1.0 shape): x value i shows label i.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter {
    private final List<String> values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    public String getFormattedValue(float value) {
        int index = Math.round(value);
        // 2.6 gives label 3 here; MPAndroidChart 3.1.0 gives "" for it.
        return index >= 0 && index < values.size() ? values.get(index) : "";
    }
}
