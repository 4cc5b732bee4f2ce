// Stand-in for MPAndroidChart's Description (chart caption; this stand-in draws none).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {}
