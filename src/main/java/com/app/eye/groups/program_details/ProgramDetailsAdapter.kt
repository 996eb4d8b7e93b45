/*
 * Shows a list of training days in a RecyclerView. Each row shows its number, title, duration and
 * task count, date, completion mark and a gradient background built from the day's colors.
 * ListAdapter diffs new lists with DIFF_CALLBACK, and each DayViewHolder binds one UITrainingDay.
 * Tapping start logs an analytics event. A free day then shows an ad before opening that day's
 * tasks, while any other day opens the premium screen. The one-based day number is then passed to
 * onClick.
 */
package com.app.eye.groups.program_details

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.groups.main.MainActivity

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.program_day_item.view.*

class ProgramDetailsAdapter(
    val ctx: Context,
    val activity: MainActivity,
    private val onClick: (Int) -> Unit
) :
    ListAdapter<UITrainingDay, ProgramDetailsAdapter.DayViewHolder>(DIFF_CALLBACK) {

    private val inflater: LayoutInflater = LayoutInflater.from(ctx)

    // Formats dates as a two-digit day plus the month name in the device's default locale, such as
    // "05 March".
    val df = SimpleDateFormat("dd MMMM", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val view =
            inflater.inflate(R.layout.program_day_item, parent, false)
        return DayViewHolder(view, onClick)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class DayViewHolder(v: View, onClick: (Int) -> Unit) :
        RecyclerView.ViewHolder(v) {

        init {
            itemView.startBtn.setOnClickListener {
                // The position is read at tap time because the holder may have moved since it was
                // bound. NO_POSITION means the item was removed or the list is mid-update, so the
                // tap is ignored.
                val adapterPosition = adapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    val day = getItem(adapterPosition)
                    // Event names and onClick use one-based numbers, so the row at position 2 is
                    // reported as day 3.
                    Amplitude.getInstance().logEvent("clickStartday${adapterPosition + 1}")
                    if (day.free) {
                        // Navigation to the day's tasks goes through the inner router and only
                        // runs inside the callback handed to showAd.
                        activity.showAd {
                            App.INSTANCE.cicerone.router.navigateTo(
                                Screens.DayTasksScreen(
                                    day.id,
                                    adapterPosition + 1
                                )
                            )
                        }
                    } else {
                        App.INSTANCE.outerCicerone.router.navigateTo(
                            Screens.PremiumScreen()
                        )
                    }
                    // onClick runs for both free and locked days, right after navigation is
                    // requested.
                    onClick(adapterPosition + 1)
                }
            }
            itemView.moreBtn.setOnClickListener {
                App.INSTANCE.outerCicerone.router.navigateTo(
                    Screens.PremiumScreen()
                )
            }
        }

        fun bind(item: UITrainingDay) {
            // The shown day number comes from the row position, not from the item, so reordering
            // the list renumbers the days.
            itemView.dayNumber.text = "${adapterPosition + 1}"
            itemView.title.text = item.title
            // Plural resources pick the word form by count, so a duration of 1 and a duration of 5
            // can get different labels.
            val minutesLabel = ctx.resources.getQuantityString(R.plurals.minutes, item.duration)
            val tasksLabel = ctx.resources.getQuantityString(R.plurals.tasks, item.tasksCnt)
            itemView.description.text =
                "${item.duration} $minutesLabel • ${item.tasksCnt} $tasksLabel"
            itemView.date.text = df.format(item.date)
            if (item.completed) {
                itemView.completedImage.visibility = View.VISIBLE
            } else {
                itemView.completedImage.visibility = View.INVISIBLE
            }
            if (item.showPremiumBtn) {
                itemView.moreBtn.visibility = View.VISIBLE
            } else {
                itemView.moreBtn.visibility = View.GONE
            }

            val drawable =
                ResourcesCompat.getDrawable(ctx.resources, R.drawable.program_day_item_bg, null) as GradientDrawable
            val colors = intArrayOf(item.gradientStart, item.gradientEnd)
            // Drawables loaded from one resource share state. Without mutate, setting colors here
            // would recolor every row that uses this background.
            drawable.mutate()
            drawable.colors = colors
            itemView.background = drawable

            itemView.dayNumber.setTextColor(item.dayTextColor)
            itemView.startBtn.setTextColor(item.textColor)
            if (item.free) {
                itemView.free.visibility = View.VISIBLE
            } else {
                itemView.free.visibility = View.GONE
            }
        }
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<UITrainingDay>() {
            // Rows are matched by id. Their contents count as unchanged only when the two items
            // are equal under ==.
            override fun areItemsTheSame(oldItem: UITrainingDay, newItem: UITrainingDay) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: UITrainingDay, newItem: UITrainingDay) =
                oldItem == newItem
        }
    }
}
