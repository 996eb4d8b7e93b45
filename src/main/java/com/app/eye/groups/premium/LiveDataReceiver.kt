/*
 * Lets a lifecycle owner consume LiveData values once: each non-null value is reset to null before
 * its block runs.
 */
package com.app.eye.groups.premium

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

interface LiveDataReceiver : LifecycleOwner {

    fun receive(field: MutableLiveData<Unit>, block: () -> Unit) {
        field.observe(this) {
            if (it != null) {
                // Resetting re-triggers this observer with null, which the check above skips.
                field.value = null
                block()
            }
        }
    }

    fun <D> receive(field: MutableLiveData<D>, block: (D) -> Unit) {
        field.observe(this) {
            if (it != null) {
                field.value = null
                block(it)
            }
        }
    }
}
