// Stand-in for Cicerone 5's ru.terrakok.cicerone.android.support, which no registry serves: hands
// on to com.github.terrakok:cicerone 7.1's AppNavigator and FragmentScreen.
package ru.terrakok.cicerone.android.support

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.FragmentManager
import com.github.terrakok.cicerone.androidx.AppNavigator
import com.github.terrakok.cicerone.androidx.FragmentScreen

class SupportAppNavigator(activity: FragmentActivity, fragmentManager: FragmentManager, containerId: Int) :
    AppNavigator(activity, containerId, fragmentManager) {

    constructor(activity: FragmentActivity, containerId: Int) : this(activity, activity.supportFragmentManager, containerId)
}

/**
 * A screen shown as the fragment that getFragment() makes; its key is its class name.
 */
abstract class SupportAppScreen : FragmentScreen {
    /**
     * Abstract here, and there is no getActivityIntent; Cicerone 5's screen defaults both to null.
     */
    abstract fun getFragment(): Fragment

    override fun createFragment(factory: FragmentFactory): Fragment = getFragment()
}
