/*
 * Feeds a list of LifeStyleItem into a RecyclerView: ListAdapter diffs each submitted list with
 * ItemsDiffCallback, every row is inflated from onboarding4_item into an OnBoarding4ViewHolder,
 * and a tap on a row reaches onItemClick as that row's adapter position.
 */
package com.app.eye.groups.new_onboarding

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.eye.R
import com.app.eye.logic.models.LifeStyleItem

class OnBoarding4ItemsAdapter(
    private val ctx: Context,
    private val onItemClick: (Int) -> Unit,
) : ListAdapter<LifeStyleItem, RecyclerView.ViewHolder>(ItemsDiffCallback()) {
    private val inflater = LayoutInflater.from(ctx)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.onboarding4_item, parent, false)
        return OnBoarding4ViewHolder(view, onItemClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OnBoarding4ViewHolder).bind(getItem(position))
    }

    /**
     * Rows are matched by imgId, so two items sharing a drawable count as one item. A matched row
     * is rebound only when isSelected differs, so a change to title or subtitle alone is not
     * redrawn.
     */
    private class ItemsDiffCallback : DiffUtil.ItemCallback<LifeStyleItem>() {
        override fun areItemsTheSame(oldItem: LifeStyleItem, newItem: LifeStyleItem): Boolean =
            oldItem.imgId == newItem.imgId

        override fun areContentsTheSame(oldItem: LifeStyleItem, newItem: LifeStyleItem): Boolean =
            oldItem.isSelected == newItem.isSelected
    }
}
