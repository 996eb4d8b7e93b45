/*
 * Feeds a list of OneTitleItem into a RecyclerView: ListAdapter diffs each submitted list with
 * ItemsDiffCallback, every row is inflated from onboarding5_item into an
 * OnBoardingOneTitleViewHolder, and a tap on a row reaches onItemClick as that row's adapter
 * position.
 */
package com.app.eye.groups.new_onboarding

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.eye.R
import com.app.eye.logic.models.OneTitleItem

class OnBoardingOneTitleAdapter(
    private val ctx: Context,
    private val onItemClick: (Int) -> Unit,
) : ListAdapter<OneTitleItem, RecyclerView.ViewHolder>(ItemsDiffCallback()) {
    private val inflater = LayoutInflater.from(ctx)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.onboarding5_item, parent, false)
        return OnBoardingOneTitleViewHolder(view, onItemClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OnBoardingOneTitleViewHolder).bind(getItem(position))
    }

    /**
     * Rows are matched by imgId, so items sharing a drawable count as the same item. A matched row
     * is rebound only when isSelected differs, so a title change alone is not redrawn.
     */
    private class ItemsDiffCallback : DiffUtil.ItemCallback<OneTitleItem>() {
        override fun areItemsTheSame(oldItem: OneTitleItem, newItem: OneTitleItem): Boolean =
            oldItem.imgId == newItem.imgId

        override fun areContentsTheSame(oldItem: OneTitleItem, newItem: OneTitleItem): Boolean =
            oldItem.isSelected == newItem.isSelected
    }
}
