/*
 * Backs a song list, sorting incoming songs by title or newest modification time. It then inserts
 * placeholder LocalSong entries with songId -1, which render as ad rows. Each entry, placeholders
 * included, gets a collapsed ExpandedStatus at the same index. The adapter listens for
 * rowExpandedEvent until detach; updateSelection expands only the song whose id equals a Long
 * argument and then broadcasts expansionChangedEvent. Bound holders are kept so detach can release
 * them.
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
import com.elremex.ringtone.utils.RingtoneUtils.isHoneycombOrLater
import java.util.Locale

/**
 * 该类表示为音乐列表的适配器
 */
class SongListAdapter(mContext: RingtoneActivity) :
    RecyclerView.Adapter<BaseViewHolder>(), EventObserver {

    private val songViewType = 1
    /**
     * Each ad row gets view type 1000 plus its position, so ads at positions 2 and 11 get types
     * 1002 and 1011. Because RecyclerView reuses holders only within a view type, an ad holder is
     * never reused at another ad position.
     */
    private val adViewTypeOffset = 1000
    private val activity = mContext
    private val songs = ArrayList<LocalSong>()
    private val statuses = ArrayList<ExpandedStatus>()
    /**
     * Each bound holder is kept once here and released on detach.
     */
    private val holders = HashSet<BaseViewHolder>()

    init {
        EventBus.addObserver(EventBus.rowExpandedEvent, this)
    }

    override fun getItemCount(): Int {
        return songs.size
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // This pairs with the addObserver in init.
        EventBus.removeObserver(EventBus.rowExpandedEvent, this)
        holders.forEach { it.release() }
    }

    override fun onEvent(code: Int, arg: Any?) {
        if (code == EventBus.rowExpandedEvent && arg != null) {
            updateSelection(arg)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holders.add(holder)
        val params = HashMap<String, Any>()
        params["song"] = songs[position]
        params["status"] = statuses[position]
        holder.bind(position, params)
    }

    fun updateSelection(arg: Any) {

        // 对所有的音乐列表进行处理
        var i = 0
        statuses.forEach { status ->
            status.expanded = arg is Long && songs[i].songId == arg
            ++i
        }
        EventBus.notifyObservers(EventBus.expansionChangedEvent, null)
    }

    /**
     * 给适配器设置数据
     */
    fun setSongs(songs: List<LocalSong>, sortOrder: Int) {
        this.songs.clear()
        this.songs.addAll(songs)

        // 对音乐列表进行排序
        if (sortOrder == 0) {
            // Lists of zero or one song are left as they are.
            if (this.songs.size > 1) {

                // 根据标题排序
                this.songs.sortWith(TitleComparator())
            }
        } else {
            if (this.songs.size > 1) {

                // 否则根据时间排序
                this.songs.sortWith(DescendingComparator())
            }
        }

        // 插入广告占位项
        if (isHoneycombOrLater()) {
            // Checks the size of the songs parameter, not of this.songs. For 11 input songs the
            // first insert makes 12 entries, and the second lands at index 11, before the last
            // real song. Two songs get one placeholder appended at the end, and 3 to 10 songs get
            // only one.
            if (songs.size >= 2) {
                this.songs.add(2, LocalSong(-1L, "", 0, "", 0L))
            }
            if (songs.size >= 11) {
                this.songs.add(11, LocalSong(-1L, "", 0, "", 0L))
            }
        }

        // Statuses are rebuilt after the placeholders are inserted, so ad rows also have one.
        statuses.clear()
        this.songs.forEach { song ->
            statuses.add(ExpandedStatus(false))
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Any entry with songId -1 is shown as an ad, including a real song with that id.
        if (songs[position].songId == -1L) {
            return adViewTypeOffset + position
        }
        return songViewType

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == songViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.song_item, parent, false)
            return SongViewHolder(view, activity)
        } else {
            val adView = LayoutInflater.from(parent.context).inflate(R.layout.ad_item, parent, false)
            return AdViewHolder(adView, activity)
        }
    }

    /**
     * 按标题（忽略大小写）排序
     */
    class TitleComparator<T> : Comparator<T> {

        override fun compare(o1: T, o2: T): Int {
            // Titles must be non-null or the !! throws. Titles are compared after lowercasing in
            // the default locale, and equal titles keep their input order because the sort is
            // stable.
            val s1 = (o1 as LocalSong).title!!.lowercase(Locale.getDefault())
            val s2 = (o2 as LocalSong).title!!.lowercase(Locale.getDefault())
            return compareValues(s1, s2)
        }
    }

    /**
     * 按修改时间降序排序，越新的排在越前面
     */
    class DescendingComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // Passing the arguments in reverse order gives a descending sort, so a song modified
            // at 200 comes before one modified at 100.
            return compareValues((o2 as LocalSong).dateModified, (o1 as LocalSong).dateModified)
        }
    }

}
