package com.jallania.android.shipment.ui

import android.support.v4.app.Fragment

/**
 * The update dialog's Enroute tab, which has no content of its own.
 */
class EnrouteFragment : Fragment()
