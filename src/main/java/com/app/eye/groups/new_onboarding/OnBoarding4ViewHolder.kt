/*
 * Binds one LifeStyleItem to an onboarding row. The click listener is set once, when the holder is
 * built, while bind refills the views each time the holder is reused for another position.
 */
package com.app.eye.groups.new_onboarding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.eye.R
import com.app.eye.logic.models.LifeStyleItem

class OnBoarding4ViewHolder(v: View, onClick: (Int) -> Unit) : RecyclerView.ViewHolder(v) {
    init {
        itemView.rootView.setOnClickListener {
            // absoluteAdapterPosition is read at click time, so it follows the row after inserts
            // or moves.
            onClick(absoluteAdapterPosition)
        }
    }

    fun bind(item: LifeStyleItem) {
        // titleId, subTitleId and imgId are resource ids resolved through the row's context, so
        // each must name an existing resource.
        itemView.findViewById<FrameLayout>(R.id.root).isSelected = item.isSelected
        itemView.findViewById<TextView>(R.id.title).text = itemView.context.getString(item.titleId)
        itemView.findViewById<TextView>(R.id.subTitle).text = itemView.context.getString(item.subTitleId)
        itemView.findViewById<ImageView>(R.id.img)
            .setImageDrawable(ContextCompat.getDrawable(itemView.context, item.imgId))
    }
}
