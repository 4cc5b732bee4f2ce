// Stand-in for MPAndroidChart's YAxis: bars rise from axisMinimum.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private float axisMinimum;

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }
}
