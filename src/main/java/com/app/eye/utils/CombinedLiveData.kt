/*
 * LiveData that merges the latest values of two sources through a combine function, emitting only
 * once both have delivered non-null values, then recomputing on each later update.
 */
package com.app.eye.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class CombinedLiveData<T, K, S>(
        source1: LiveData<T>,
        source2: LiveData<K>,
        private val combine: (data1: T, data2: K) -> S
) : MediatorLiveData<S>() {

    private var data1: T? = null
    private var data2: K? = null

    init {
        super.addSource(source1) {
            data1 = it
            // A null from either source leaves the last combined value in place instead of
            // emitting.
            if (data1 != null && data2 != null) value = combine(data1!!, data2!!)
        }
        super.addSource(source2) {
            data2 = it
            if (data1 != null && data2 != null) {
                value = combine(data1!!, data2!!)
            }
        }
    }
}
