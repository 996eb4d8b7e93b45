/*
 * Base for the screens in MenuFragment's container. Subclasses override the title and back-arrow
 * hooks, and each resume asks the parent menu to redraw its app bar from them.
 */
package com.app.eye.base

import com.app.eye.groups.menu.MenuFragment
import com.app.eye.utils.AnalyticsFragment

/**
 * A screen shown inside MenuFragment, whose toolbar shows getTitle() and a back arrow when
 * needBack() is true.
 */
abstract class BaseFragment(layoutId: Int) : AnalyticsFragment(layoutId) {

    open fun getTitle(): String = ""

    open fun needBack(): Boolean = false

    override fun onResume() {
        super.onResume()
        // A replaced screen changes no back stack, so the toolbar is brought up to date here.
        (parentFragment as? MenuFragment)?.invalidateAppbar()
    }
}
