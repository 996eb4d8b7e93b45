/*
 * Shows a program's days as a horizontally paged carousel with a premium banner. newInstance
 * stores the program id in the arguments, and onCreate reads it back before the lazily built view
 * model is first touched, so its factory gets the real id. The view model's day list goes into the
 * adapter, which onViewCreated attaches to the pager. The banner's visibility follows the view
 * model, and the unlock button opens the premium screen.
 */
package com.app.eye.groups.program_details

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.BaseFragment
import com.app.eye.base.Screens
import com.app.eye.groups.main.MainActivity
import com.google.android.material.button.MaterialButton

class ProgramDetailsFragment : BaseFragment(R.layout.program_details) {
    companion object {
        fun newInstance(programId: Long): ProgramDetailsFragment {
            val bundle = Bundle()
            bundle.putLong(PROGRAM_ID, programId)
            val fragment = ProgramDetailsFragment()
            fragment.arguments = bundle
            return fragment
        }

        const val PROGRAM_ID = "program_id"
    }

    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("shownCardScreen")
    }

    /**
     * Formats the stored id, which is still -1 if called before onCreate.
     */
    override fun getTitle(): String = getString(R.string.program_title, id)

    val vm: ProgramDetailsViewModel by viewModels { ProgramDetailsViewModelFactory(id) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).launchAd()

        // Must run before the first vm access below, because the factory captures id when the view
        // model is created.
        id = requireArguments().getLong(PROGRAM_ID)

        // LiveData holds delivery until the fragment is started, so the adapter assigned on the
        // next line exists by then.
        vm.daysLD.observe(this) {
            adapter.submitList(it)
        }
        adapter = ProgramDetailsAdapter(requireContext(), activity as MainActivity, ::onDayClicked)
    }

    private fun onDayClicked(dayNumber: Int) {
        trackEvent("$EVENT_CLICK_START_DAY$dayNumber")
    }

    var id: Long = -1L
    lateinit var adapter: ProgramDetailsAdapter

    override fun needBack(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        // Keeps neighbouring pages laid out so they are already drawn when they peek in beside the
        // current one.
        view.findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 3

        val pageMarginPx = resources.getDimensionPixelOffset(R.dimen.pageMargin).toFloat()
        val offsetPx = resources.getDimensionPixelOffset(R.dimen.offset).toFloat()

        view.findViewById<ViewPager2>(R.id.viewPager).setPageTransformer { page, position ->
            val offset = position * -(2 * offsetPx + pageMarginPx)
            page.translationX = offset
        }


        view.findViewById<ImageView>(R.id.removeBtn).setOnClickListener {
            vm.bannerCloseClicked()
        }

        vm.bannerLiveData.observe(viewLifecycleOwner) {
            if (it) {
                view.findViewById<ConstraintLayout>(R.id.premiumBanner).visibility =
                    View.VISIBLE
                view.findViewById<ImageView>(R.id.removeBtn).visibility =
                    View.VISIBLE
            } else {
                // INVISIBLE keeps the banner's space in the layout, so the pager does not shift
                // when it hides.
                view.findViewById<ConstraintLayout>(R.id.premiumBanner).visibility =
                    View.INVISIBLE
                view.findViewById<ImageView>(R.id.removeBtn).visibility =
                    View.INVISIBLE
            }
        }

        view.findViewById<MaterialButton>(R.id.unlockBtn).setOnClickListener {
            App.INSTANCE.outerCicerone.router.navigateTo(Screens.PremiumScreen())
        }
    }


}
