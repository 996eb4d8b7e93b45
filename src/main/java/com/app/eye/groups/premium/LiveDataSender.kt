/*
 * Creates MutableLiveData fields and fills them with postValue, which delivers on the main thread,
 * for a LiveDataReceiver to consume.
 */
package com.app.eye.groups.premium

import androidx.lifecycle.MutableLiveData

interface LiveDataSender {

    fun createEvent() = MutableLiveData<Unit>()

    fun <D> createField() = MutableLiveData<D>()

    fun send(field: MutableLiveData<Unit>) {
        field.postValue(Unit)
    }

    fun <D> send(field: MutableLiveData<D>, value: D) {
        field.postValue(value)
    }

}
