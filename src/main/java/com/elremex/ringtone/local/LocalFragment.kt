/*
 * Shows the local tab: a favorites card and a works card with their counts, and a RecyclerView of
 * songs from the LocalSongs cache. Loading is split: onViewCreated refreshes the cache at once
 * when storage access needs no runtime request, and otherwise selecting this tab runs the
 * permission check, with onGranted doing the refresh. Songs reach the adapter only through
 * localSongsLoadedEvent, which also recounts the works card, while favoritesChangedEvent recounts
 * the favorites card. Observers live from onAttach to onDestroy, so handlers look up views through
 * the nullable view.
 */
package com.elremex.ringtone.local

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elremex.ringtone.RingtoneActivity
import com.elremex.ringtone.R
import com.elremex.ringtone.adapter.SongListAdapter
import com.elremex.ringtone.download.CategoryDownloadActivity
import com.elremex.ringtone.download.DownloadTypes
import com.elremex.ringtone.edit.MyWorkActivity
import com.elremex.ringtone.local2.LocalSongs
import com.elremex.ringtone.utils.AnalyticsEvents
import com.elremex.ringtone.utils.EventBus
import com.elremex.ringtone.utils.EventObserver
import com.elremex.ringtone.utils.RingtoneStore
import com.elremex.ringtone.utils.RingtoneUtils
import com.elremex.ringtone.utils.permission.PermissionCallback
import com.google.android.material.appbar.AppBarLayout

class LocalFragment : Fragment(), EventObserver, PermissionCallback {
    /**
     * Becomes true only after localSongsLoadedEvent delivers a non-null cache. Until then each
     * onGranted call refreshes the cache again.
     */
    private var songsLoaded = false
    /**
     * categoryTitles and categoryIcons are parallel lists: index 0 is favorites and index 1 is
     * works, matching cards category_1 and category_2.
     */
    private val categoryTitles = listOf(R.string.my_favorites, R.string.my_works)
    private val categoryIcons = listOf(R.drawable.local_1, R.drawable.local_2)
    private lateinit var mActivity: RingtoneActivity

    private fun bindCategory(view: CardView, index: Int) {
        val categoryTitleView = view.findViewById<View>(R.id.name) as TextView
        // getString needs the fragment to be attached to a context.
        categoryTitleView.text = getString(categoryTitles[index])
        val categoryCountView = view.findViewById<View>(R.id.song_count) as TextView
        // Only index 0 counts favoriteRingtones. Every other index is treated as the works card
        // and counts workSongs.
        if (index == 0)
            categoryCountView.text = RingtoneStore.getFavoriteRingtones().size.toString() + " ringtones"
        else
            categoryCountView.text = RingtoneStore.getWorkSongs().size.toString() + " works"
        // The icon is set as the card background, e.g. index 1 uses local_2.
        view.setBackgroundResource(categoryIcons[index])
    }

    /**
     * Called directly by ensureSongsLoaded when permission is already held, and through
     * PermissionCallback otherwise. Once songs have loaded, the check skips further refreshes.
     */
    override fun onGranted() {
        if (!songsLoaded) {
            LocalSongs.refreshCache()
        }
    }

    private fun ensureSongsLoaded() {
        // activity is checked first because mActivity stays set after the fragment detaches. This
        // fragment is passed as the callback; when the check returns false, nothing is loaded
        // here.
        if (activity != null && RingtoneUtils.checkStoragePermission(mActivity, this)) {
            onGranted()
        }
    }

    private fun bindCategoryCards() {
        var view = requireView()!!.findViewById<CardView>(R.id.category_1)
        bindCategory(view, 0)
        view = requireView()!!.findViewById(R.id.category_2)
        bindCategory(view, 1)
    }

    override fun onEvent(eventCode: Int, eventData: Any?) {
        // this fragment is tab 1
        if (eventCode == EventBus.tabSelectedEventBase + 1) {
            if (RingtoneUtils.isHoneycombOrLater()) {
                val appbarLayout = view?.findViewById<AppBarLayout>(R.id.appbar_layout)
                if (appbarLayout != null)
                    EventBus.notifyObservers(EventBus.appBarOffsetEvent, appbarLayout.getY())
            }
            // The check runs on every selection of this tab; after songs load, onGranted skips the
            // refresh.
            if (RingtoneUtils.isMarshmallowOrLater())
                ensureSongsLoaded()
        } else if (eventCode == EventBus.localSongsLoadedEvent) {
            // A null cache is ignored and songsLoaded stays false, so the next grant refreshes
            // again.
            val songs = LocalSongs.getCachedSongs()
            if (songs != null) {
                songAdapter.setSongs(songs, 0)
                songAdapter.notifyDataSetChanged()
                songsLoaded = true
                // The works count is rebound here; the safe cast yields null once the view is
                // gone.
                val cardView = view?.findViewById<View>(R.id.category_2) as CardView?
                if (cardView != null)
                    bindCategory(cardView, 1)
            }
        } else if (eventCode == EventBus.favoritesChangedEvent) {
            // Only the favorites count text changes; the elvis return skips the update when the
            // view has been destroyed.
            val categoryView = view?.findViewById<View>(R.id.category_1) ?: return
            val categoryCountView = categoryView.findViewById<View>(R.id.song_count) as TextView
            categoryCountView.text = RingtoneStore.getFavoriteRingtones().size.toString() + " ringtones"
        }
    }

    /**
     * Assigned in onViewCreated; only localSongsLoadedEvent fills it with songs.
     */
    private lateinit var songAdapter: SongListAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Removed in onDestroy, so these handlers can run while no view exists.
        EventBus.addObserver(EventBus.tabSelectedEventBase + 1, this)
        EventBus.addObserver(EventBus.localSongsLoadedEvent, this)
        EventBus.addObserver(EventBus.favoritesChangedEvent, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.removeObserver(EventBus.tabSelectedEventBase + 1, this)
        EventBus.removeObserver(EventBus.localSongsLoadedEvent, this)
        EventBus.removeObserver(EventBus.favoritesChangedEvent, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view still exists during onDestroyView; clearing the adapter drops the
        // RecyclerView's reference to it.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = null
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, arguments: Bundle?): View {
        return inflater.inflate(R.layout.fragment_local, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = activity as RingtoneActivity

        // load songs
        if (!RingtoneUtils.isMarshmallowOrLater() || RingtoneUtils.hasStoragePermission())
            // Before Marshmallow, or with permission already granted, the cache is refreshed
            // without any request; otherwise loading waits for this tab to be selected.
            LocalSongs.refreshCache()

        // bindView
        bindCategoryCards()

        // The list starts empty; songs arrive through localSongsLoadedEvent.
        songAdapter = SongListAdapter(mActivity)
        requireView()!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = songAdapter
        requireView()!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        val appbarLayout = requireView()!!.findViewById<AppBarLayout>(R.id.appbar_layout)
        appbarLayout.addOnOffsetChangedListener(offsetChangedListener)
        requireView()!!.findViewById<View>(R.id.category_1).setOnClickListener {
            val activity = getActivity()
            if (activity != null) {
                val intent = Intent(activity, CategoryDownloadActivity::class.java)
                // Favorites send only the type extra, with no sequence as the download tab's
                // category tiles send.
                intent.putExtra("type", DownloadTypes.typeFavorite)
                activity.startActivity(intent)
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.myRingtoneCategory, AnalyticsEvents.myFavorite)
            }
        }
        requireView()!!.findViewById<View>(R.id.category_2).setOnClickListener {
            val activity = getActivity()
            if (activity != null) {
                // The works card opens MyWorkActivity rather than the download screen.
                val intent = Intent(activity, MyWorkActivity::class.java)
                activity.startActivity(intent)
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.myRingtoneCategory, AnalyticsEvents.myWork)
            }
        }
    }

    /**
     * songsLoaded stays false, so the next tab selection runs the permission check again.
     */
    override fun onDenied() {
        // nothing to reset here
    }

    /**
     * Publishes the scroll offset as a Float on appBarOffsetEvent, the same event the tab
     * selection sends with the bar's Y.
     */
    private val offsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            EventBus.notifyObservers(EventBus.appBarOffsetEvent, verticalOffset.toFloat())
        }
    }

    companion object {
        fun create(): LocalFragment {
            return LocalFragment()
        }
    }
}
