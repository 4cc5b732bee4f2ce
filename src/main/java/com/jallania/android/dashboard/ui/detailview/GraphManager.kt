package com.jallania.android.dashboard.ui.detailview

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import java.lang.ref.WeakReference

class GraphManager {

    companion object {

        /**
         * Shared across all callers; setXaxisConfig and setYaxisConfig act on whichever chart and
         * dates barConfig last stored, and do nothing before it has been called. The chart is held
         * weakly, so a closed screen's views are not kept.
         */
        private var chartRef = WeakReference<BarChart>(null)
        var barChart: BarChart?
            get() = chartRef.get()
            set(value) { chartRef = WeakReference(value) }
        var dateList: ArrayList<String>? = null


        fun barConfig(
            chart: BarChart,
            dates: ArrayList<String>
        ) {
            barChart = chart
            dateList = dates
            if (barChart != null) {
                barChart?.apply {
                    setPinchZoom(false)
                    axisRight.isEnabled = false
                    animateY(2000)
                    setDrawValueAboveBar(true)
                    description.isEnabled = false
                    setTouchEnabled(false)
                    // Leaves room below the chart for the rotated date labels.
                    setExtraBottomOffset(50f)
                    legend.isEnabled = true
                }
            }
        }

        /**
         * Call after barConfig, since it reads the stored chart and date list.
         */
        fun setXaxisConfig() {
            val xAxis = barChart?.xAxis
            if (xAxis != null && dateList != null) {
                xAxis.apply {
                    labelRotationAngle = -50f
                    labelCount = dateList!!.size
                    // Rounds the axis value to the nearest index before looking up its label
                    valueFormatter = object : IndexAxisValueFormatter(dateList) {
                        override fun getFormattedValue(value: Float): String {
                            return super.getFormattedValue(Math.round(value).toFloat())
                        }
                    }
                    // Keeps labels on whole index steps so a date is not repeated between bars.
                    isGranularityEnabled = true
                    position = XAxis.XAxisPosition.BOTTOM
                    setCenterAxisLabels(false)
                }
            }
        }

        fun setYaxisConfig(){
            val axisLeft = barChart?.axisLeft
            axisLeft?.apply {
               // Bars start from zero.
               axisMinimum = 0f
            }
        }
    }
}
