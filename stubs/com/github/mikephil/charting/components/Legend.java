// Stand-in for MPAndroidChart's Legend: when enabled, the chart draws the data set's label.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {}
