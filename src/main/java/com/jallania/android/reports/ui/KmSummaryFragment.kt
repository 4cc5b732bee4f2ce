package com.jallania.android.reports.ui

import android.support.v4.app.Fragment

/**
 * An empty Fragment subclass; all behaviour comes from the support Fragment.
 */
class KmSummaryFragment : Fragment() {
}
