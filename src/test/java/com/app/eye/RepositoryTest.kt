/*
 * Robolectric test of Repository and the program-details layers above it, started over a
 * completed-days file from an earlier run. It checks that the stored day ids count toward program
 * progress and that new completions are appended to the file. It also checks that a purchase found
 * by SubscriptionManager frees every day and hides the premium banner.
 */
package com.app.eye

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.app.eye.base.App
import com.app.eye.groups.program_details.ProgramDetailsUseCase
import com.app.eye.groups.program_details.ProgramDetailsViewModel
import com.app.eye.groups.program_details.UITrainingDay
import com.app.eye.logic.Repository
import com.app.eye.logic.SubscriptionManager
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The program data that the screens rest on, read in a fresh process.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val completedFile get() = File(App.INSTANCE.filesDir, "completed_days_ids")

    private fun done() = Repository.programs.value!!.map { it.doneSteps }

    @Test
    fun completedDaysCountIntoProgramsAndDaysUnlockByFreeTaskOrSubscription() {
        // Written before the first start of the repository, as by an earlier run.
        completedFile.writeText("2\nbad\n4\n2\n")
        Repository.programs.observeForever {}
        Host.run(3000) { Repository.programs.value != null }
        assertEquals(listOf(1L, 2L, 3L), Repository.programs.value!!.map { it.id })
        assertEquals(listOf(3, 2, 1), Repository.programs.value!!.map { it.totalSteps })
        // Unreadable and repeated lines add nothing. Day 2 gives program 1 one done day, day 4
        // gives program 2 one, and "bad" and the second 2 are not counted.
        assertEquals(listOf(1, 1, 0), done())
        // Day and task ids run on across programs and days.
        assertEquals(listOf(4L, 5L), Repository.getTrainingDays(2).value!!.map { it.id })
        assertEquals(listOf(7L), Repository.getDayTasks(4).value!!.map { it.id })

        Repository.dayCompleted(5)
        Repository.dayCompleted(2)
        Host.run(2000) { done() == listOf(1, 2, 0) && completedFile.readText().endsWith("5\n") }
        assertEquals(listOf(1, 2, 0), done())
        assertEquals(listOf(true, true), Repository.getTrainingDays(2).value!!.map { it.completed })
        // Only 5 is appended: day 2 was already recorded, so completing it again leaves both the
        // file and the count unchanged.
        assertEquals("2\nbad\n4\n2\n5\n", completedFile.readText())

        var days = listOf<UITrainingDay>()
        ProgramDetailsUseCase(1).daysLiveData.observeForever { days = it }
        val banner = ProgramDetailsViewModel(1).bannerLiveData
        banner.observeForever {}
        Host.run(2000) { days.isNotEmpty() }
        // Without a subscription, only the first two days of program 1 are free.
        assertEquals(listOf(true, true, false), days.map { it.free })
        assertEquals(listOf(false, true, false), days.map { it.completed })
        // Adding 12 hours before dividing by 24 rounds each date to whole days after install. This
        // gives 1, 2 and 3 even if a date is several hours off a whole day.
        assertEquals(listOf(1L, 2L, 3L), days.map { (TimeUnit.MILLISECONDS.toHours(it.date - App.INSTANCE.installDate) + 12) / 24 })
        assertEquals(listOf(true, true, true), days.map { it.showPremiumBtn })
        assertEquals(true, banner.value)

        // A purchased monthly subscription in BillingClient.purchases, followed by invalidation,
        // must free every day and clear the premium buttons and the banner.
        BillingClient.purchases.add(Purchase(listOf("subscription_month"), "token", Purchase.PurchaseState.PURCHASED))
        SubscriptionManager.invalidatePurchases()
        Host.run(2000) { days.all { it.free } }
        assertEquals(listOf(true, true, true), days.map { it.free })
        assertEquals(listOf(false, false, false), days.map { it.showPremiumBtn })
        assertEquals(false, banner.value)
    }
}
