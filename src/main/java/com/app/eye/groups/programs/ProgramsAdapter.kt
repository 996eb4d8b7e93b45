/*
 * Shows a list of Program items in a RecyclerView, inflating one program row per item and filling
 * it with title, description, step progress, a drawable looked up by name and a tinted colour bar.
 * ListAdapter diffs each submitted list with DIFF_CALLBACK, matching rows by id. Tapping a row's
 * start button logs an analytics event, routes to the details screen for that program, and then
 * hands the id as an Int to the onClick callback.
 */
package com.app.eye.groups.programs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.logic.models.Program

class ProgramsAdapter(val ctx: Context, private val onClick: (Int) -> Unit) : ListAdapter<Program, ProgramsAdapter.ProgramViewHolder>(DIFF_CALLBACK) {
    private val inflater = LayoutInflater.from(ctx)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramViewHolder {
        return ProgramViewHolder(inflater.inflate(R.layout.program, parent, false), onClick)
    }

    override fun onBindViewHolder(holder: ProgramViewHolder, position: Int) {
        val program = getItem(position)
        holder.bind(program)

    }

    /**
     * Inner so the click listener can call the adapter's getItem and bind can reach ctx.
     */
    inner class ProgramViewHolder(v: View, onClick: (Int) -> Unit) : RecyclerView.ViewHolder(v) {
        init {
            itemView.findViewById<AppCompatButton>(R.id.startBtn).setOnClickListener {
                // NO_POSITION means the item is being removed or laid out, so getItem would get a
                // bad index.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    val program = getItem(adapterPosition)
                    Amplitude.getInstance().logEvent("clickProgram${program.id}")
                    App.INSTANCE.cicerone.router.navigateTo(Screens.ProgramDetailsScreen(program.id))
                    onClick(program.id.toInt())

                }
            }
        }

        fun bind(program: Program) {
            itemView.findViewById<TextView>(R.id.title).text = program.title
            itemView.findViewById<TextView>(R.id.description).text = program.description
            // Progress reads as done over total, e.g. 3 done of 10 shows "3/10".
            itemView.findViewById<TextView>(R.id.progress).text = "${program.doneSteps}/${program.totalSteps}"
            // The image is found by its drawable name at bind time; getIdentifier returns 0 when
            // no drawable has that name.
            itemView.findViewById<ImageView>(R.id.logo).setImageResource(ctx.resources.getIdentifier(program.imageName, "drawable", ctx.packageName))
            // mutate gives this view its own drawable state, so tinting one row does not recolour
            // others sharing the same background.
            itemView.findViewById<FrameLayout>(R.id.colorBar).background.mutate().setTint(program.color)
        }
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Program>() {
            override fun areItemsTheSame(oldItem: Program, newItem: Program): Boolean {
                // Rows are the same item when ids match, so a program whose fields change is
                // updated in place rather than removed and re-added.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Program, newItem: Program): Boolean {
                // Uses equals, so any difference that equals detects triggers a rebind of that
                // row.
                return oldItem == newItem
            }
        }
    }

}
