/*
 * Backs a mixed list in which RingtoneData items, LocalSong items and any other object, treated as
 * a title, each get their own view type and holder. A parallel statuses list holds one
 * ExpandedStatus per item; setItems rebuilds it and clearItems empties it. From construction until
 * detach the adapter listens for rowExpandedEvent, recomputes the expanded flags through
 * updateSelection and then broadcasts expansionChangedEvent. Every holder ever bound is kept so
 * that detach can release them all.
 */
package com.elremex.ringtone.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elremex.ringtone.R
import com.elremex.ringtone.RingtoneActivity
import com.elremex.ringtone.utils.EventBus
import com.elremex.ringtone.utils.EventObserver
import com.elremex.ringtone.utils.ExpandedStatus
import com.elremex.ringtone.utils.LocalSong
import com.elremex.ringtone.utils.RingtoneData

class MixedListAdapter(mContext: RingtoneActivity) :
    RecyclerView.Adapter<BaseViewHolder>(), EventObserver {

    /**
     * The view type values are title 0, ringtone 1 and song 2; getItemViewType and
     * onCreateViewHolder must agree on them.
     */
    private var titleViewType = 0
    private val ringtoneViewType = 1
    private val songViewType = 2
    private val activity = mContext
    private val items = ArrayList<Any>()
    /**
     * Index-aligned with items and always the same length, since setItems and clearItems rebuild
     * both lists together.
     */
    private val statuses = ArrayList<ExpandedStatus>()
    /**
     * A set stores each holder once, however often it is rebound; it is read only on detach.
     */
    private val holders = HashSet<BaseViewHolder>()

    init {
        EventBus.addObserver(EventBus.rowExpandedEvent, this)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onEvent(code: Int, arg: Any?) {
        if (code == EventBus.rowExpandedEvent && arg != null) {
            updateSelection(arg)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holders.add(holder)
        val params = HashMap<String, Any>()
        val key: String
        val value: Any
        if (items[position] is RingtoneData) {
            key = "ringtone"
            value = items[position] as RingtoneData
        } else if (items[position] is LocalSong) {
            key = "song"
            value = items[position] as LocalSong
        } else {
            // Title rows receive only the title key and no status.
            params["title"] = items[position]
            holder.bind(position, params)
            return
        }

        params[key] = value
        // The holder gets the same ExpandedStatus object that updateSelection later changes.
        params["status"] = statuses[position]
        holder.bind(position, params)
    }

    /**
     * The type of arg decides what can expand: a Long matches song ids, an Int matches ringtone
     * ids. For example, Int 5 expands ringtone 5 and collapses every song, even one with songId 5.
     * Title rows keep their state, and expansionChangedEvent is sent even if nothing changed.
     */
    fun updateSelection(arg: Any) {
        var i = 0
        // Using the counter i as an index into items relies on statuses and items matching in
        // length and order.
        statuses.forEach { status ->
            val item = items[i]
            if (item is LocalSong) {
                status.expanded = arg is Long && item.songId == arg
            } else if (item is RingtoneData) {
                status.expanded = arg is Int && item.id == arg
            }
            ++i
        }

        EventBus.notifyObservers(EventBus.expansionChangedEvent, null)
    }

    fun setItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        statuses.clear()
        // Adds one collapsed status per item, title items included, so the two lists stay aligned.
        this.items.forEach { item ->
            statuses.add(ExpandedStatus(false))
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        if (items[position] is RingtoneData) {
            return ringtoneViewType
        } else if (items[position] is LocalSong) {
            return songViewType
        } else {
            // Any other object, for example a String, becomes a title row.
            return titleViewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == ringtoneViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ringtone_item, parent,
                false)
            return RingtoneViewHolder(view, activity)
        } else if (viewType == songViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.song_item, parent,
                false)
            return SongViewHolder(view, activity)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.title_item, parent,
                false)
            return TitleViewHolder(view)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // This pairs with the addObserver in init.
        EventBus.removeObserver(EventBus.rowExpandedEvent, this)
        // Registration happens only in init, so an adapter that is reattached after detach
        // receives no more row events.
        holders.forEach { it.release() }
    }

    fun clearItems() {
        items.clear()
        statuses.clear()
        notifyDataSetChanged()
    }
}
