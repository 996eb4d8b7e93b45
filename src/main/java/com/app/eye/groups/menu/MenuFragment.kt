/*
 * Hosts a drawer menu whose child container is driven by the app-wide Cicerone router. The
 * fragment builds a navigator on its child fragment manager, attaches it only between onResume and
 * onPause, and refreshes the toolbar title and back icon whenever the child back stack changes.
 * Drawer taps go to MenuViewModel, which either replaces the container screen or calls back here
 * to open an external page. The drawer closes only when the view model reports the item as
 * handled. The premium button in the drawer header is shown or hidden from the shared subscription
 * status.
 */
package com.app.eye.groups.menu

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.viewModels
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.BaseFragment
import com.app.eye.logic.SubscriptionManager
import com.google.android.material.navigation.NavigationView
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.android.support.SupportAppNavigator

class MenuFragment : BaseFragment(R.layout.menu) {
    private val vm by viewModels<MenuViewModel>()
    private lateinit var navigator: Navigator
    /**
     * Reads the title and whether a back arrow is needed from the fragment now in the container,
     * so it must run after a child is attached; the cast requires that child to be a BaseFragment.
     */
    fun invalidateAppbar() {
        val fragment = childFragmentManager.findFragmentById(R.id.container) as BaseFragment
        requireView().findViewById<TextView>(R.id.toolbarTitle).text = fragment.getTitle()
        if (fragment.needBack())
            requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        else
            requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
    }

    /**
     * Clearing FLAG_TRANSLUCENT_STATUS lets the white status bar color take effect, and
     * LIGHT_STATUS_BAR switches the icons to dark so they stay visible on white.
     */
    private fun setWindowWhite() {
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        activity?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        activity?.window?.statusBarColor = Color.WHITE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowWhite()
        // Screens are placed into R.id.container through the child fragment manager; the navigator
        // is built once here and attached to the router only while resumed.
        navigator = SupportAppNavigator(requireActivity(), childFragmentManager, R.id.container)
        // Keeps the title and back icon in step with whichever screen is on top. Added once here,
        // as the child fragment manager outlives each view.
        childFragmentManager.addOnBackStackChangedListener {
            invalidateAppbar()
        }

        // Touching vm here creates the view model, whose init asks the router for the programs
        // screen; Cicerone holds that command until onResume sets the navigator.
        vm.onCreate()
    }

    /**
     * Sets or clears the given bits in the window flags, then writes the attributes back so the
     * change is applied; with no activity it does nothing. For example, bits 0b100 with on=false
     * turn flags 0b110 into 0b010.
     */
    private fun setWindowFlag(bits: Int, on: Boolean) {
        val win = activity?.window
        val winParams = win?.attributes
        if (on) {
            winParams?.let { it.flags = it.flags or bits }
        } else {
            winParams?.let { it.flags = it.flags and bits.inv() }
        }
        win?.attributes = winParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records that the first launch is over once this menu's view exists; edit applies the
        // change asynchronously.
        App.INSTANCE.prefs.edit {
            putBoolean("first_launch", false)
        }
        // Marks Home as checked to match the programs screen that the view model opens at
        // creation.
        requireView().findViewById<NavigationView>(R.id.navigation)
            .setCheckedItem(R.id.home)
        requireView().findViewById<NavigationView>(R.id.navigation)
            .setNavigationItemSelectedListener {
                // The flag decides whether the drawer closes and, as the listener result, whether
                // the tapped item is shown as selected; unknown ids return false and leave the
                // drawer open.
                val need = vm.navigationItemSelected(it.itemId, this)
                if (need)
                    requireView().findViewById<DrawerLayout>(R.id.drawer)
                        .closeDrawer(Gravity.START)
                return@setNavigationItemSelectedListener need
            }
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu -> {
                    Amplitude.getInstance().logEvent("clickMenu")
                    trackEvent(EVENT_CLICK_MENU)
                    requireView().findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.START)
                    true
                }
                else -> false
            }
        }
        // Router exit pops the child stack, which fires the back-stack listener and refreshes the
        // title and icon.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            trackEvent(EVENT_CLICK_BACK)
            App.INSTANCE.cicerone.router.exit()
        }
        requireView().findViewById<NavigationView>(R.id.navigation)
            .getHeaderView(0).findViewById<View>(R.id.premiumBtn)
            .setOnClickListener { vm.premiumBtnClicked() }
        // Observed with the view lifecycle so updates stop once the view is destroyed; true hides
        // the premium button, false shows it.
        SubscriptionManager.subscriptionStatusLD.observe(viewLifecycleOwner) {
            if (it)
                requireView().findViewById<NavigationView>(R.id.navigation)
                    .getHeaderView(0).findViewById<View>(R.id.premiumBtn).visibility = View.GONE
            else
                requireView().findViewById<NavigationView>(R.id.navigation)
                    .getHeaderView(0).findViewById<View>(R.id.premiumBtn).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaching only while resumed means commands issued in the background are held until the
        // screen returns.
        App.INSTANCE.cicerone.navigatorHolder.setNavigator(navigator)
    }

    override fun onPause() {
        super.onPause()
        App.INSTANCE.cicerone.navigatorHolder.removeNavigator()
    }

    /**
     * Starts whichever app handles ACTION_VIEW for the page; if none exists the exception is
     * swallowed and nothing happens.
     */
    fun openSupportPage() {
        try {
            val url = "http://vendor.example/en/gymnastics-for-the-eyes-privacy-policy/"
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(i)
        } catch (e: ActivityNotFoundException) {
            // No app can open the link; ignore
        }
    }

    fun openPrivacyPage() {
        try {
            val url = "https://vendor.example/gymnastics-for-the-eyes-privacy-policy/"
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(i)
        } catch (e: ActivityNotFoundException) {
            // No app can open the link; ignore
        }
    }


}
