/*
 * Exposes one program's day list and a premium banner flag to the screen. The banner starts shown
 * and follows subscription status through a forever observer that is registered in init and
 * removed in onCleared.
 */
package com.app.eye.groups.program_details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.logic.SubscriptionManager

class ProgramDetailsViewModel(val programId: Long) : ViewModel() {

    private val bannerLD = MutableLiveData(true)

    /**
     * Once the banner is hidden it stays hidden: only while it shows can a status of true hide it.
     */
    private val subscriptionObserver: Observer<Boolean> = Observer { value ->
        if (bannerLD.value == true)
            bannerLD.value = !value
    }

    init {
        SubscriptionManager.subscriptionStatusLD.observeForever(subscriptionObserver)
    }


    private val programDetailsUseCase = ProgramDetailsUseCase(programId)

    val daysLD: LiveData<List<UITrainingDay>> = programDetailsUseCase.daysLiveData

    val bannerLiveData: LiveData<Boolean> = bannerLD


    fun bannerCloseClicked() {
        App.INSTANCE.outerCicerone.router.navigateTo(Screens.PremiumScreen())
    }


    override fun onCleared() {
        super.onCleared()
        SubscriptionManager.subscriptionStatusLD.removeObserver(subscriptionObserver)
    }


}
