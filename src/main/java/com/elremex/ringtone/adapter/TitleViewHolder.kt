/*
 * Shows a section heading row: bind writes the item's "title" string into a TextView, and clicks
 * do nothing.
 */
package com.elremex.ringtone.adapter

import android.view.View
import android.widget.TextView
import com.elremex.ringtone.R

class TitleViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val titleView: TextView

    init {
        titleView = itemView.findViewById(R.id.title)
    }

    override fun bind(position: Int, item: HashMap<String, Any>) {
        val title = item.get("title") as String
        titleView.text = title
    }

    override fun onClick(v: View?) {}
}
