/*
 * Binds one OneTitleItem, with a single title and no subtitle, to a row. The click listener is set
 * once at construction, and bind refills the views on every reuse.
 */
package com.app.eye.groups.new_onboarding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.eye.R
import com.app.eye.logic.models.OneTitleItem

class OnBoardingOneTitleViewHolder(v: View, onClick: (Int) -> Unit) : RecyclerView.ViewHolder(v) {
    init {
        itemView.rootView.setOnClickListener {
            // absoluteAdapterPosition is read when the click happens, so the position stays
            // correct after the list shifts.
            onClick(absoluteAdapterPosition)
        }
    }

    fun bind(item: OneTitleItem) {
        // titleId and imgId are resource ids resolved through the row's context.
        itemView.findViewById<FrameLayout>(R.id.root).isSelected = item.isSelected
        itemView.findViewById<TextView>(R.id.title).text = itemView.context.getString(item.titleId)
        itemView.findViewById<ImageView>(R.id.img)
            .setImageDrawable(ContextCompat.getDrawable(itemView.context, item.imgId))
    }
}
