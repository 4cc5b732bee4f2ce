/*
 * Wraps one shipment result together with an error message and a numeric status.
 */
package com.jallania.android.shipment.model

import com.jallania.Model.ShipmentObject

data class ShipmentResponse( var data:ShipmentObject,
                             var error : String,
                             var status : Int)
