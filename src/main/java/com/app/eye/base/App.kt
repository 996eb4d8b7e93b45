/*
 * Process-wide holder that every screen reaches through INSTANCE. It owns the prefs file, the two
 * Cicerone routers for the outer and menu containers, and the install date. The constructor
 * publishes INSTANCE. onCreate then stores the install date on the first start, starts both
 * analytics clients with keys taken from resources, and only after that calls the reminder
 * receiver.
 */
package com.app.eye.base

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.groups.reminder.ReminderBroadcastReceiver
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.Router

class App : Application() {
    companion object {
        private const val INSTALL_DATE_KEY = "install_date"

        lateinit var INSTANCE: App
    }

    // Set on construction: the host may create the manifest's receiver, whose init reads the
    // settings, before onCreate.
    init {
        INSTANCE = this
    }

    val prefs: SharedPreferences by lazy { getSharedPreferences("prefs", Context.MODE_PRIVATE) }

    /**
     * Set by MainActivity from the stored "first_launch" flag before MainViewModel reads it.
     */
    var isFirstLaunch = true

    // Routes MainActivity's R.id.mainContainer
    val outerCicerone: Cicerone<Router> = Cicerone.create()

    // Routes MenuFragment's R.id.container
    val cicerone: Cicerone<Router> = Cicerone.create()

    /**
     * Epoch ms of the first start, kept in prefs; program days are dated from it.
     */
    var installDate = 0L
        private set

    override fun onCreate() {
        super.onCreate()
        // Written only when the key is absent, so later starts keep the first timestamp and
        // program days do not move forward.
        if (!prefs.contains(INSTALL_DATE_KEY)) {
            prefs.edit { putLong(INSTALL_DATE_KEY, System.currentTimeMillis()) }
        }
        // edit applies asynchronously but updates the in-memory prefs at once, so this read
        // already sees a value written just above.
        installDate = prefs.getLong(INSTALL_DATE_KEY, 0)

        YandexMetrica.activate(this, YandexMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_key)).build())
        Amplitude.getInstance().initialize(this, getString(R.string.amplitude_key))

        ReminderBroadcastReceiver.onApplicationCreate()
    }
}
