/*
 * Static menu screen whose title comes from resources, with no back arrow.
 */
package com.app.eye.groups.about

import com.app.eye.R
import com.app.eye.base.BaseFragment

class AboutFragment : BaseFragment(R.layout.about) {

    override fun getTitle(): String = getString(R.string.about)

    override fun needBack(): Boolean = false
}
