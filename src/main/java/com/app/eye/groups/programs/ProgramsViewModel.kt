/*
 * Copies every Repository.programs update into programsLD for the fragment to observe.
 * observeForever has no lifecycle, so the matching removeObserver in onCleared is what detaches
 * it.
 */
package com.app.eye.groups.programs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.app.eye.logic.Repository
import com.app.eye.logic.models.Program

class ProgramsViewModel : ViewModel() {
    val programsLD = MutableLiveData<List<Program>>()

    val observer = { programs: List<Program> ->
        programsLD.value = programs
    }

    // One wrapper instance, so the same observer can be removed again
    private val programsObserver = Observer<List<Program>> { observer(it) }

    init {
        Repository.programs.observeForever(programsObserver)
    }

    override fun onCleared() {
        super.onCleared()
        Repository.programs.removeObserver(programsObserver)
    }
}
