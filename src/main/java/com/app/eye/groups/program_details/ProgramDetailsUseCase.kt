/*
 * Builds the list of training days shown for one program. Training days and subscription status
 * are combined into pairs, mapped on Dispatchers.Default into UITrainingDay values, and exposed
 * again as LiveData, so a change in either source rebuilds the whole list.
 */
package com.app.eye.groups.program_details

import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import com.app.eye.base.App
import com.app.eye.logic.Repository
import com.app.eye.logic.SubscriptionManager
import com.app.eye.logic.models.Program
import com.app.eye.utils.CombinedLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import java.util.Calendar

class ProgramDetailsUseCase(private val programId: Long) {

    val daysLiveData: LiveData<List<UITrainingDay>>

    /**
     * Read once at construction; when null, every colour field in the mapped days falls back to 0.
     */
    val program = Repository.getProgram(programId)

    init {
        daysLiveData =
            CombinedLiveData(
                Repository.getTrainingDays(programId), SubscriptionManager.subscriptionStatusLD
            ) { days, subscription ->
                days to subscription
            }.asFlow().map { data ->
                val days = data.first
                val subscription = data.second
                // One Calendar serves all days; it is reset to the install date on each pass, so
                // the added days never pile up.
                val cal = Calendar.getInstance()

                days.mapIndexed { ind, td ->
                    val freeTasksCount =
                        Repository.getDayTasks(td.id).value?.count { it.isFree } ?: 0
                    // Day N is dated N days after the install date
                    cal.timeInMillis = App.INSTANCE.installDate
                    cal.add(Calendar.DAY_OF_YEAR, ind + 1)
                    UITrainingDay(
                        id = td.id,
                        title = td.title,
                        duration = td.duration,
                        tasksCnt = td.tasksCnt,
                        completed = td.completed,
                        programId = td.programId,
                        date = cal.timeInMillis,
                        showPremiumBtn = !subscription,
                        free = freeTasksCount > 0 || subscription,
                        color = program?.color ?: 0,
                        gradientStart = program?.gradientStart ?: 0,
                        gradientEnd = program?.gradientEnd ?: 0,
                        textColor = program?.textColor ?: 0,
                        dayTextColor = program?.dayTextColor ?: 0
                    )
                }
            }.flowOn(Dispatchers.Default).asLiveData()
    }
}
