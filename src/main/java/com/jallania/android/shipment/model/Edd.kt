/*
 * Holds the edd filter range, with till numeric and from as text.
 */
package com.jallania.android.shipment.model

class Edd(){
    var till:Long?=null
    var from:String?=null
}
