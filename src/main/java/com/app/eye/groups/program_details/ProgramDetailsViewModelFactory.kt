/*
 * Builds ProgramDetailsViewModel with a program id, which the default factory cannot pass. It
 * returns that model whatever modelClass asks for.
 */
package com.app.eye.groups.program_details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ProgramDetailsViewModelFactory(private val programId: Long) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ProgramDetailsViewModel(programId) as T
}
