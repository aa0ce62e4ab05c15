/*
 * Runs the main screen: a two-page pager of download and local fragments with tabs, a wave graphic
 * that follows app bar offsets, a bound audio service and a rate prompt. onCreate starts and binds
 * AudioPlayerService, registers for app bar offset events, wires the tabs and then the pager.
 * onDestroy undoes the binding and the registration. Page changes go out as tab events on
 * EventBus, and offset events come back through onEvent into updateWave. onCreate decides once
 * whether to show the rate prompt, and onStop can arm it again for the next onResume.
 */
package com.elremex.ringtone.main

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elremex.ringtone.R
import com.elremex.ringtone.RingtoneActivity
import com.elremex.ringtone.ResourceIds
import com.elremex.ringtone.download.DownloadFragment
import com.elremex.ringtone.local.LocalFragment
import com.elremex.ringtone.search.SearchActivity
import com.elremex.ringtone.service.AudioPlayerService
import com.elremex.ringtone.service.PlaybackService
import com.elremex.ringtone.utils.AppPrefs
import com.elremex.ringtone.utils.EventBus
import com.elremex.ringtone.utils.RingtoneUtils
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.tabs.TabLayout
import com.google.android.gms.ads.AdView

class MainActivity : RingtoneActivity() {

    /**
     * Hands the binder to PlaybackService once the bind succeeds and clears it when the service
     * connection is lost; a normal unbindService does not call onServiceDisconnected.
     */
    inner class AudioServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            PlaybackService.attachBinder(service)
        }
        override fun onServiceDisconnected(name: ComponentName) {
            PlaybackService.detachBinder()
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position whose fragment the FragmentManager
     * does not already hold, so create() does not run on every swipe.
     */
    inner class MainPagerAdapter : FragmentPagerAdapter {
        constructor(fm: FragmentManager) : super(fm)

        override fun getItem(i: Int): Fragment {
            return when (i) {
                0 -> DownloadFragment.create()
                else -> LocalFragment.create()
            }
        }

        /**
         * This must match the two cases in getItem and in the titles. Every index other than 0 maps to
         * the local page.
         */
        override fun getCount(): Int = 2

        /**
         * Titles follow the same split as getItem: 0 is the download title and any other index is
         * the local one.
         */
        override fun getPageTitle(i: Int): CharSequence {
            return when (i) {
                0 -> this@MainActivity.getString(R.string.download_title)
                else -> this@MainActivity.getString(R.string.local_title)
            }
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
        }
    }

    /**
     * Holds the result of bindService; onDestroy unbinds only when it is true.
     */
    private var isServiceBound: Boolean = false
    /**
     * Set by onStop and consumed by the next onResume, which shows the rate dialog once and then
     * clears it.
     */
    private var promptOnResume: Boolean = false
    private var serviceConnection: AudioServiceConnection? = null
    private var pagerAdapter: MainPagerAdapter? = null
    /**
     * Full wave height in pixels, set in onCreate before the offset observer is added, so
     * updateWave never sees it unset.
     */
    private var waveHeight: Int = 0

    // Stretches the wave bar and moves its background with the scroll offset.
    private fun updateWave(offset: Float) {
        // Runs only when isHoneycombOrLater is true. Offsets above minus half the height are
        // doubled, and lower ones pin to minus the full height. With waveHeight 120, offset -30
        // gives clamped -60, scale 0.5 and the background moved up 60 px. Offset -70 gives -120
        // and scale 0, fully collapsed.
        if (RingtoneUtils.isHoneycombOrLater()) {
            val waveBar: ImageView = findViewById(ResourceIds.wave_bar)
            // With the pivot at the top, scaleY shrinks the bar toward its top edge rather than
            // around its centre.
            waveBar.pivotY = 0f
            val height = waveHeight
            // -height / 2 is integer division done before the comparison, so an odd height rounds
            // toward zero: 121 gives -60.
            val clamped = if (offset > -height / 2) offset * 2 else -height.toFloat()
            val heightFraction = clamped + waveHeight
            val scale = heightFraction / waveHeight
            findViewById<ImageView>(ResourceIds.wave_bar).scaleY = scale
            val waveBg: View = findViewById(ResourceIds.wave_bg)
            waveBg.y = clamped
        }
    }

    /**
     * Only appBarOffsetEvent is handled, and its payload must be a Float; any other payload type
     * makes the cast throw.
     */
    override fun onEvent(eventId: Int, payload: Any?) {
        when (eventId) {
            EventBus.appBarOffsetEvent -> {
                updateWave(payload as Float)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        RingtoneUtils.scheduleNotificationAlarms(this)
        startAndBindService()

        // constant height equal to 40dp converted to px
        waveHeight = RingtoneUtils.dpToPx(this, 40f)

        // Paired with removeObserver in onDestroy.
        EventBus.addObserver(EventBus.appBarOffsetEvent, this)

        val titles = arrayOf(
            getString(R.string.download_title),
            getString(R.string.local_title)
        )

        // On the isHoneycombOrLater branch, the segment tabs drive the pager through onTabSelect,
        // and the page listener in setupViewPager moves the segment tab back. Otherwise the
        // material TabLayout is tied to the pager directly and made scrollable.
        if (RingtoneUtils.isHoneycombOrLater()) {
            this.findViewById<SegmentTabLayout>(ResourceIds.tab_layout1).setTabData(titles)
            this.findViewById<SegmentTabLayout>(ResourceIds.tab_layout1).setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabReselect(position: Int) {}
                override fun onTabSelect(position: Int) {
                    this@MainActivity.findViewById<ViewPager>(ResourceIds.view_pager).currentItem = position
                }
            })
        } else {
            this.findViewById<TabLayout>(R.id.tab_layout2)
                .setupWithViewPager(findViewById<ViewPager>(ResourceIds.view_pager))
            this.findViewById<TabLayout>(R.id.tab_layout2).setTabMode(TabLayout.MODE_SCROLLABLE)
        }

        this.setSupportActionBar(this.findViewById<Toolbar>(ResourceIds.toolbar))

        setupViewPager()
        // needsRateDialog is true only when maybeShowRatePrompt has just shown the dialog, and
        // setPendingReturn receives its inverse.
        val needsRateDialog = maybeShowRatePrompt()
        setPendingReturn(!needsRateDialog)

        val adView = findViewById<AdView>(ResourceIds.adView)
        RingtoneUtils.loadAd(adView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        val connection = serviceConnection
        // Unbinds only when bindService reported success; calling unbindService for a connection
        // that was never bound throws IllegalArgumentException.
        if (isServiceBound && connection != null) {
            this@MainActivity.unbindService(connection)
        }
        EventBus.removeObserver(EventBus.appBarOffsetEvent, this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for the three handled items; any other id falls through to the superclass.
        return when (item.itemId) {
            R.id.action_search -> {
                startActivity(Intent(this, SearchActivity::class.java))
                true
            }
            R.id.action_share -> {
                RingtoneUtils.shareApp(this)
                true
            }
            R.id.action_rate -> {
                RingtoneUtils.showRateDialog(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        if (promptOnResume) {
            RingtoneUtils.showRateDialog(this)
            promptOnResume = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Arms the deferred prompt only when isAppInForeground returns false at stop time. It also
        // requires the same state in which maybeShowRatePrompt shows the dialog at once: rate flag
        // set and count 0.
        if (!RingtoneUtils.isAppInForeground()) {
            if (AppPrefs.isRateShown() && AppPrefs.getShowCount() == 0) {
                promptOnResume = true
                setPendingReturn(false)
            }
        }
    }

    /**
     * Shows the rate dialog at most once and reports whether it did. With the rate flag set, a
     * count of 0 shows it at once, and 1 or 2 show it only once the current time has reached
     * getRateTime(). A count of 3 or more, or the flag unset, returns false without showing
     * anything.
     */
    private fun maybeShowRatePrompt(): Boolean {
        if (AppPrefs.isRateShown()) {
            val count = AppPrefs.getShowCount()
            when {
                count == 0 -> {
                    RingtoneUtils.showRateDialog(this)
                    return true
                }
                count == 1 || count == 2 -> {
                    val due = System.currentTimeMillis() >= AppPrefs.getRateTime()
                    if (due) {
                        RingtoneUtils.showRateDialog(this)
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun setupViewPager() {
        pagerAdapter = MainPagerAdapter(this.supportFragmentManager)
        findViewById<ViewPager>(ResourceIds.view_pager).adapter = pagerAdapter
        // With only two pages, a limit of 2 keeps both fragments attached, so switching pages
        // never recreates either one.
        findViewById<ViewPager>(ResourceIds.view_pager).offscreenPageLimit = 2
        findViewById<ViewPager>(ResourceIds.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                if (RingtoneUtils.isHoneycombOrLater()) {
                    findViewById<SegmentTabLayout>(ResourceIds.tab_layout1).currentTab = position
                }
                // Sends a per-page event id: page 0 sends tabSelectedEventBase and page 1 sends
                // tabSelectedEventBase + 1.
                EventBus.notifyObservers(EventBus.tabSelectedEventBase + position, null)
            }
            override fun onPageScrollStateChanged(i: Int) {}
        })
    }

    /**
     * startService comes before bindService so the service stays started after onDestroy unbinds,
     * and BIND_AUTO_CREATE creates it if it is not running. The connection is kept in
     * serviceConnection because unbindService needs the same instance.
     */
    private fun startAndBindService() {
        val intent = Intent(this@MainActivity, AudioPlayerService::class.java)
        startService(intent)
        val connection = AudioServiceConnection()
        serviceConnection = connection
        this@MainActivity.isServiceBound =
            this@MainActivity.bindService(intent, connection, android.content.Context.BIND_AUTO_CREATE)
    }
}
