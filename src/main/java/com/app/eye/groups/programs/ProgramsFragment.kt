/*
 * Hosts the programs list: once the view exists it builds a ProgramsAdapter, gives the recycler a
 * vertical linear layout and that adapter, and pushes each list from the view model's programsLD
 * into it. Row clicks come back through onProgramClicked, which records an event with the program
 * id appended.
 */
package com.app.eye.groups.programs

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.BaseFragment
import com.app.eye.groups.main.MainActivity

class ProgramsFragment : BaseFragment(R.layout.programs) {

    override fun getTitle(): String {
        return getString(R.string.programs)
    }

    val vm by viewModels<ProgramsViewModel>()

    lateinit var adapter: ProgramsAdapter

    /**
     * Logged on every resume, not just the first time the screen is created.
     */
    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("shownProgramScreen")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ProgramsAdapter(requireContext(), this::onProgramClicked)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Tied to viewLifecycleOwner so updates stop when the view is destroyed, even if the
        // fragment itself lives on.
        vm.programsLD.observe(viewLifecycleOwner, { adapter.submitList(it) })
        (activity as MainActivity).launchAd()
    }

    private fun onProgramClicked(programId: Int) {
        trackEvent("$EVENT_CLICK_OPEN_PROGRAMM$programId")
    }

    override fun needBack(): Boolean {
        return false
    }
}
