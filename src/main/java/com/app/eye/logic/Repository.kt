/*
 * Loads training programs from a bundled raw JSON configuration the first time this object is
 * used, turning programs, their training days and each day's resources into Program, TrainingDay
 * and Task models with sequential ids. The lists are published through LiveData, with one LiveData
 * per program id and one per day id. Parsing runs on the IO dispatcher, and each finished list is
 * handed to the Main dispatcher to be set. dayCompleted marks a day as completed in the cached
 * lists, recomputes each program's progress and appends the day id to a file in app storage. That
 * file is read back at the next load. dataMutex serialises the in-memory update and fileMutex
 * serialises the file append.
 */
package com.app.eye.logic

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.logic.models.Program
import com.app.eye.logic.models.Task
import com.app.eye.logic.models.TrainingDay
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

object Repository{

    /**
     * Assigned inside loadData's IO block before any training day is built, because
     * handleTrainingDays reads it to set each day's completed flag.
     */
    lateinit var dayIdsCompletedSet : Set<Long>
    /**
     * Non-null once loading has started, so a second loadData call launches nothing.
     */
    private var job : Job? = null

    private const val COMPLETED_DAYS_FILE_NAME = "completed_days_ids"

    /**
     * The launched coroutine is dispatched rather than run inline, so its body executes after the
     * property initializers below have run.
     */
    init {
        loadData()
    }

    internal val programsLD = MutableLiveData<List<Program>>()

    /**
     * getTrainingDays and getDayTasks create an empty entry on a miss, and the handlers reuse that
     * entry, so observers registered before loading finishes still receive the parsed list.
     */
    internal val trainingDaysByProgramId = HashMap<Long, MutableLiveData<List<TrainingDay>>>() //key is program id
    internal val tasksByDayId = HashMap<Long, MutableLiveData<List<Task>>>() //key is day id

    /**
     * Ids come from position in the configuration, so the ids stored in the completed-days file
     * match the same days only while the configuration keeps its order.
     */
    internal var curProgramId = 1L
    private var curTrainingDayId = 1L
    private var curTaskId = 1L

    internal val dataMutex= Mutex()
    internal val fileMutex= Mutex()

    private suspend fun handleDayTasks(tasksJSONArray : JSONArray, dayId : Long){
        val tasks = ArrayList<Task>()
        val length = tasksJSONArray.length()
        for(i in 0 until length){
            val task = tasksJSONArray.getJSONObject(i)

            // curTaskId is shared by all days, so task ids keep counting across days instead of
            // restarting at 1.
            val curTask = Task(curTaskId++, task.getString("title"), task.getString("url"), task.getBoolean("isFree"), dayId)
            tasks.add(curTask)
        }
        // LiveData.value may only be set on the main thread.
        withContext(Dispatchers.Main){
            if(!tasksByDayId.containsKey(dayId)){
                tasksByDayId[dayId] = MutableLiveData<List<Task>>()
            }
            tasksByDayId[dayId]!!.value = tasks
        }
    }

    internal suspend fun handleTrainingDays(trainingJsonArray: JSONArray, programId: Long){
        val length = trainingJsonArray.length()
        val list = ArrayList<TrainingDay>()
        for (j in 0 until length){
            val trainingJsonObject = trainingJsonArray.getJSONObject(j)

            val trainingTitle = trainingJsonObject.getString("title")

            // The id is read before curTrainingDayId is incremented, so trainingDay.id is the id
            // passed on to handleDayTasks.
            val trainingDay = TrainingDay(curTrainingDayId, trainingTitle,
                trainingJsonObject.getInt("duration"),
                trainingJsonObject.getInt("resourcesCount"), dayIdsCompletedSet.contains(curTrainingDayId), programId)

            curTrainingDayId++
            list.add(trainingDay)

            val tutorialsJSONArray = trainingJsonObject.getJSONArray("resources")
            handleDayTasks(tutorialsJSONArray, trainingDay.id)
        }
        withContext(Dispatchers.Main){
            if(!trainingDaysByProgramId.containsKey(programId)){
                trainingDaysByProgramId[programId] = MutableLiveData<List<TrainingDay>>()
            }
            trainingDaysByProgramId[programId]!!.value = list
        }
    }

    private fun loadData(){
        if (job == null){
            //load data on start
            job = GlobalScope.launch(Dispatchers.Main) {
                val programsTmp = ArrayList<Program>()
                withContext(Dispatchers.IO){

                    val context = App.INSTANCE
                    val file = File(context.filesDir, COMPLETED_DAYS_FILE_NAME)
                    // The file is created empty on first run, which yields an empty set.
                    if(!file.exists()) file.createNewFile()
                    // Lines that do not parse as numbers are dropped, so "3\n\n7\n" gives {3, 7}.
                    dayIdsCompletedSet = file.readText().lineSequence().mapNotNull { it.toLongOrNull() }.toHashSet()

                    val resources = App.INSTANCE.resources
                    val inputStream = resources.openRawResource(R.raw.configuration)
                    val json = inputStream.bufferedReader().use {
                        it.readText()
                    }
                    val jsonObject = JSONObject(json)
                    val jsonArray = jsonObject.getJSONArray("programs")
                    val length = jsonArray.length()
                    for (i in 0 until length){
                        val program = jsonArray.getJSONObject(i)
                        // curProgramId is post-incremented, so curProgramId-1 is the id just
                        // assigned; the first program gets id 1 and image name "im1". doneSteps
                        // starts at 0 and is recomputed at the end of loading.
                        val curProgram = Program(curProgramId++,
                            program.getString("title"),
                            program.getString("description"),
                            "im${curProgramId-1}",
                            program.getJSONArray("trainingDays").length(),
                            0,
                            Color.parseColor(program.getString("color")),
                            Color.parseColor(program.getString("gradientStart")),
                            Color.parseColor(program.getString("gradientEnd")),
                            Color.parseColor(program.getString("textColor")),
                            Color.parseColor(program.getString("dayTextColor"))
                        )
                        programsTmp.add(curProgram)
                        val trainingJsonArray = program.getJSONArray("trainingDays")
                        handleTrainingDays(trainingJsonArray, curProgram.id)
                    }
                }
                // Runs on Main after the IO block returns, when every program's day list has
                // already been set, so the progress counts are filled in.
                programsLD.value = invalidateProgramsProgress(programsTmp)
            }
        }
    }

    val programs : LiveData<List<Program>>
    get() = programsLD

    fun getProgram(programId: Long) : Program?{
        // Returns null until loading has published the program list.
        val curProgramList = programsLD.value ?: return null
        for(program in curProgramList.asReversed()){
            if(program.id == programId) return program
        }
        return null
    }

    fun getTrainingDays(programId : Long) : LiveData<List<TrainingDay>>{
        var curList = trainingDaysByProgramId[programId]
        if (curList == null){
            curList = MutableLiveData()
            trainingDaysByProgramId[programId] = curList
        }
        return curList
    }

    fun getDayTasks(dayId: Long) : LiveData<List<Task>>{
        var curList = tasksByDayId[dayId]
        if(curList == null){
            curList = MutableLiveData()
            tasksByDayId[dayId] = curList
        }
        return curList
    }

    internal fun invalidateProgramsProgress(programsContent : List<Program>) : List<Program>{
        val result = ArrayList<Program>(programsContent.size)
        for(program in programsContent){
            // Progress is the number of completed days; it is 0 for a program with no day list or
            // no value yet.
            val progress = trainingDaysByProgramId[program.id]?.value?.count{it.completed} ?: 0
            result.add(program.copy(doneSteps = progress))
        }
        return result
    }

    /**
     * Every program's list is reposted, with only the day matching dayId copied as completed.
     * postValue delivers the new lists on the main thread later, not immediately.
     */
    internal suspend fun updateTrainingDays(dayId: Long){
        for(entry in trainingDaysByProgramId){
            entry.value.value?.let {
                trainingDaysByProgramId[entry.key]?.postValue(it.map{ day: TrainingDay ->
                    if (day.id == dayId) day.copy(completed = true) else day
                })
            }
        }
    }

    fun dayCompleted(dayId: Long){
        GlobalScope.launch {
            withContext(Dispatchers.Default){
                dataMutex.withLock {
                    //update programs
                    updateTrainingDays(dayId)

                    //update progress
                    withContext(Dispatchers.Main){
                        programsLD.value?.let{
                            // Rebuilds the program list from the current day lists so that each
                            // doneSteps reflects the completed days.
                            programsLD.value = invalidateProgramsProgress(it)
                        }
                    }
                }

                // The set holds the ids loaded at startup, so a day already recorded in an earlier
                // session is not written again.
                if(!dayIdsCompletedSet.contains(dayId)){
                    fileMutex.withLock {
                        // FileWriter in append mode adds one id per line, which is the format the
                        // loader parses.
                        PrintWriter(FileWriter(File(App.INSTANCE.filesDir, COMPLETED_DAYS_FILE_NAME), true))
                            .use {
                                it.println(dayId)
                            }
                    }
                }
            }
        }
    }
}
