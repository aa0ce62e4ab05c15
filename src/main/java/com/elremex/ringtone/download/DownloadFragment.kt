/*
 * Shows the download tab: ten fixed category tiles filled from RingtoneConfig and a RecyclerView
 * of popular ringtones from RingtoneStore. The fragment listens on the EventBus from onAttach
 * until onDestroy, but its views exist only from onViewCreated to onDestroyView, so event handling
 * reaches views through the nullable view. Tab selection and app-bar scrolling both publish
 * appBarOffsetEvent with a Float, and a favorites change redraws the ringtone list. Tapping a tile
 * opens CategoryDownloadActivity for that category and records an analytics event.
 */
package com.elremex.ringtone.download

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elremex.ringtone.RingtoneActivity
import com.elremex.ringtone.R
import com.elremex.ringtone.adapter.RingtoneAdapter
import com.elremex.ringtone.utils.AnalyticsEvents
import com.elremex.ringtone.utils.EventBus
import com.elremex.ringtone.utils.EventObserver
import com.elremex.ringtone.utils.RingtoneConfig
import com.elremex.ringtone.utils.RingtoneStore
import com.elremex.ringtone.utils.RingtoneUtils
import com.google.android.material.appbar.AppBarLayout
import de.hdodenhof.circleimageview.CircleImageView

class DownloadFragment : Fragment(), EventObserver {
    private lateinit var mActivity: RingtoneActivity
    /**
     * Created in onViewCreated; onEvent uses it to rebind the rows after favorites change.
     */
    private lateinit var ringtoneAdapter: RingtoneAdapter; // popular ringtones only

    private fun bindCategory(view: View, position: Int) {
        // The position is mapped through getSequenceIds to an index into getCategoryNames.
        // The !! throws if either lookup yields null.
        val sequence = RingtoneConfig.getSequenceIds().get(position)!!
        val categoryName = RingtoneConfig.getCategoryNames()[sequence]!!
        val imageView = view.findViewById<View>(R.id.category_image) as CircleImageView
        // A category with no thumbnail entry keeps whatever image the layout gives the tile.
        val thumbnailId = RingtoneConfig.getThumbnailMap()[categoryName]
        if (thumbnailId != null) {
            imageView.setImageResource(thumbnailId)
        }

        val textView = view.findViewById<View>(R.id.category_name) as TextView
        textView.text = categoryName
        // sequence and categoryName are captured here, so a click sends the values from bind time.
        view.setOnClickListener {
            // getActivity() returns null once the fragment is detached; a late click then does
            // nothing.
            val activity = getActivity()
            if (activity != null) {
                val intent = Intent(activity, CategoryDownloadActivity::class.java)
                // The sequence extra is the index into getCategoryNames, not the tile position.
                intent.putExtra("type", DownloadTypes.typeCategory)
                intent.putExtra("sequence", sequence)
                activity.startActivity(intent)
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.featuredCategory, categoryName)
            }
        }
    }

    /**
     * Tiles category_1..category_10 take positions 0..9, so getSequenceIds needs entries for
     * at least ten positions.
     */
    private fun bindCategories() {
        // requireView throws when no view exists, so this must run after onCreateView, as
        // onViewCreated does.
        var view = requireView()!!.findViewById<View>(R.id.category_1)
        bindCategory(view, 0)
        view = requireView()!!.findViewById(R.id.category_2)
        bindCategory(view, 1)
        view = requireView()!!.findViewById(R.id.category_3)
        bindCategory(view, 2)
        view = requireView()!!.findViewById(R.id.category_4)
        bindCategory(view, 3)
        view = requireView()!!.findViewById(R.id.category_5)
        bindCategory(view, 4)
        view = requireView()!!.findViewById(R.id.category_6)
        bindCategory(view, 5)
        view = requireView()!!.findViewById(R.id.category_7)
        bindCategory(view, 6)
        view = requireView()!!.findViewById(R.id.category_8)
        bindCategory(view, 7)
        view = requireView()!!.findViewById(R.id.category_9)
        bindCategory(view, 8)
        view = requireView()!!.findViewById(R.id.category_10)
        bindCategory(view, 9)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with the removals in onDestroy; events can arrive after onDestroyView, while view
        // is null.
        EventBus.addObserver(EventBus.tabSelectedEventBase + 0, this)
        EventBus.addObserver(EventBus.favoritesChangedEvent, this);
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.removeObserver(EventBus.tabSelectedEventBase + 0, this)
        EventBus.removeObserver(EventBus.favoritesChangedEvent, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view still exists during onDestroyView; clearing the adapter drops the
        // RecyclerView's reference to it.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = null
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, arguments: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_download, parent, false)
    }

    override fun onEvent(eventCode: Int, eventData: Any?) {
        // this fragment is tab 0
        if (eventCode == EventBus.tabSelectedEventBase + 0) {
            if (RingtoneUtils.isHoneycombOrLater()) {
                // Sends the bar's current Y on the same event the scroll listener uses, so
                // observers take up this tab's bar position.
                val appbarLayout = view?.findViewById<AppBarLayout>(R.id.appbar_layout)
                if (appbarLayout != null)
                    EventBus.notifyObservers(EventBus.appBarOffsetEvent, appbarLayout.getY())
            }
        } else if (eventCode == EventBus.favoritesChangedEvent) {
            ringtoneAdapter.notifyDataSetChanged();
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the host activity is not a RingtoneActivity.
        mActivity = activity as RingtoneActivity

        // bindView
        bindCategories()
        // The adapter gets its ringtones right after being attached; the layout manager follows
        // before the first layout pass.
        ringtoneAdapter = RingtoneAdapter(mActivity)
        requireView()!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = ringtoneAdapter
        ringtoneAdapter.setRingtones(RingtoneStore.getPopularRingtones())
        requireView()!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        val appbarLayout = requireView()!!.findViewById<AppBarLayout>(R.id.appbar_layout)
        // Each new view gets its own listener registration on its own AppBarLayout.
        appbarLayout.addOnOffsetChangedListener(offsetChangedListener)
    }

    /**
     * Built when the fragment is constructed, so it exists before onViewCreated registers it.
     * verticalOffset is 0 with the bar fully expanded and grows more negative as it collapses,
     * e.g. -120 halfway through a 240-pixel scroll range.
     */
    private val offsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            EventBus.notifyObservers(EventBus.appBarOffsetEvent, verticalOffset.toFloat())
        }
    }

    companion object {
        fun create(): DownloadFragment {
            return DownloadFragment()
        }
    }
}
