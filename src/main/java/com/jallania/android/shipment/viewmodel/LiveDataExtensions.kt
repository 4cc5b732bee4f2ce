/*
 * Reassigns a MutableLiveData's current value to itself so its observers are notified again.
 */
package com.jallania.android.shipment.viewmodel

import android.arch.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.notifyObserver() {
    this.value = this.value
}
