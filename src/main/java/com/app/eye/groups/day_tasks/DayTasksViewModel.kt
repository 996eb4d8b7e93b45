/*
 * Holds one day's task list for its screen and ends the day. The factory passes in the day's id
 * and number. The id selects the tasks and the completion record, and the number is passed on to
 * the congratulations screen.
 */
package com.app.eye.groups.day_tasks

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.logic.Repository
import com.app.eye.logic.models.Task

class DayTasksViewModel(private val dayId: Long, private val dayNumber: Int) : ViewModel() {

    /**
     * Obtained once when the model is built, so it lives as long as the ViewModel does.
     */
    val tasksLD: LiveData<List<Task>> = Repository.getDayTasks(dayId)

    /**
     * Stores the day as completed and puts the congratulations screen in the day's place.
     */
    fun dayCompleted() {
        Repository.dayCompleted(dayId)
        // replaceScreen swaps out the current screen, so back from the congratulations screen does
        // not return to the finished day.
        App.INSTANCE.cicerone.router.replaceScreen(Screens.ShareScreen(dayNumber))
    }

    fun onFragmentStop() {
    }
}

class DayTasksViewModelFactory(private val dayId: Long, private val dayNumber: Int) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DayTasksViewModel(dayId, dayNumber) as T
}
