/*
 * Holds a shipment date range for Filter, with both ends as strings.
 */
package com.jallania.android.shipment.model

class ShipmentDate{
    var from:String?=null
    var till:String?=null
}
