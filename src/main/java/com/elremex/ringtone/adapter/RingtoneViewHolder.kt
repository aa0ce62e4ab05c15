/*
 * Binds one ringtone row in a list, showing its text, badges, preview playback state, download
 * progress and expanded state. It lets the user preview the ringtone, toggle it as a favorite,
 * open a credits dialog, and set it as a ringtone. Playback runs in PlaybackService, and the
 * holder learns what happened through EventBus observers added at construction and removed in
 * release. Each relevant event re-runs bindRingtone, so the row always redraws from the service's
 * current state. Setting a ringtone flows from SetClickListener to SetChoiceCallback to
 * RingtoneSetter. RingtoneSetter uses a downloaded file or a proxy-cached file, or starts a
 * download that DownloadTaskManager reports back through the TaskCallback methods and
 * DownloadListener.
 */
package com.elremex.ringtone.adapter

import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.afollestad.materialdialogs.MaterialDialog
import com.danikula.videocache.file.Md5FileNameGenerator
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader

import com.elremex.ringtone.R
import com.elremex.ringtone.RingtoneActivity
import com.elremex.ringtone.RingtoneApp
import com.elremex.ringtone.download.DownloadTaskManager
import com.elremex.ringtone.service.PlaybackService
import com.elremex.ringtone.utils.AnalyticsEvents
import com.elremex.ringtone.utils.permission.PermissionCallback
import com.elremex.ringtone.utils.AppPrefs
import com.elremex.ringtone.utils.EventBus
import com.elremex.ringtone.utils.EventObserver
import com.elremex.ringtone.utils.ExpandedStatus
import com.elremex.ringtone.utils.RingtoneData
import com.elremex.ringtone.utils.RingtoneUtils

import java.io.File
import java.net.URI

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * The context is the hosting activity, used for dialogs, toasts, the permission check and the
 * calls that apply a ringtone. One holder is rebound to different rows over its life, so every
 * listener reads the current ringtone and status fields instead of capturing them.
 */
class RingtoneViewHolder(itemView: View, private val context: RingtoneActivity) : BaseViewHolder(itemView), EventObserver, DownloadTaskManager.TaskCallback {

    private val nameText: TextView = itemView.findViewById(R.id.txt_name) as TextView
    private val playButton: ImageView = itemView.findViewById(R.id.btn_play) as ImageView
    private val previewPrepareProgress: ProgressBar = itemView.findViewById(R.id.preview_prepare_progress) as ProgressBar
    private val songProgress: ProgressBar = itemView.findViewById(R.id.song_progress) as ProgressBar
    private val timeText: TextView = itemView.findViewById(R.id.txt_time) as TextView
    private val sizeText: TextView = itemView.findViewById(R.id.txt_size) as TextView
    private val setButton: LinearLayout = itemView.findViewById(R.id.btn_set) as LinearLayout
    private val downloadProgress: ProgressBar = itemView.findViewById(R.id.download_progress) as ProgressBar
    private val downloadProgressText: TextView = itemView.findViewById(R.id.txt_download_progress) as TextView
    private val downloadPrepareProgress: ProgressBar = itemView.findViewById(R.id.download_prepare_progress) as ProgressBar
    private val downloadedIcon: AppCompatImageView = itemView.findViewById(R.id.downloaded_icon) as AppCompatImageView
    private val favoriteIcon: AppCompatImageView = itemView.findViewById(R.id.favorite_icon) as AppCompatImageView
    private val ccIcon: AppCompatImageView = itemView.findViewById(R.id.cc_icon) as AppCompatImageView
    private val newIcon: AppCompatImageView = itemView.findViewById(R.id.new_icon) as AppCompatImageView

    /**
     * Holds 0 for idle, 1 for preparing or 2 for playing. It is playing only when bindRingtone
     * sees that the service is playing this row's id. idleState is public so code outside can
     * compare against it.
     */
    var state: Int = 0
        private set
    val idleState = 0
    private val statePreparing = 1
    private val statePlaying = 2

    /**
     * The last download task attached through onTaskAttached or setCurrentTask, compared by
     * reference in isTaskOwner.
     */
    private var task: BaseDownloadTask? = null
    /**
     * The same generator turns a ringtone's URL into a file name for playback, binding and
     * setting, so all three agree on one local path per address.
     */
    private val fileNameGenerator = Md5FileNameGenerator()

    /**
     * Both stay null until the first bind, which is why every listener returns early on a null
     * ringtone.
     */
    var ringtone: RingtoneData? = null
        private set
    var status: ExpandedStatus? = null
        private set
    /**
     * True while a download for this row is bound or running. The set button ignores taps while it
     * holds.
     */
    private var downloading: Boolean = false
    private val ringtoneSetter: RingtoneSetter = RingtoneSetter()
    private val downloadListener: DownloadListener = DownloadListener()

    /**
     * Assigned only when isHoneycombOrLater is true. Every use goes through the same check,
     * because reading it unassigned throws.
     */
    private lateinit var expandedView: ExpandableLayout
    /**
     * The expansion the view currently shows, kept apart from status.expanded so the code can tell
     * when the view must animate to catch up.
     */
    private var expanded: Boolean = false

    init {
        // Registered once per holder, not once per bind, so events for any row arrive here and
        // each handler filters them by ringtone id.
        EventBus.addObserver(EventBus.playbackPosition, this)
        EventBus.addObserver(EventBus.playbackPrepared, this)
        EventBus.addObserver(EventBus.expansionChangedEvent, this)
        EventBus.addObserver(EventBus.playbackStopped, this)
        EventBus.addObserver(EventBus.playbackFailed, this)
        if (RingtoneUtils.isHoneycombOrLater()) {
            expandedView = itemView.findViewById(R.id.expandable_layout) as ExpandableLayout
        }

        playButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ringtone?.let {
                    // Preparing and playing both mean this row owns playback, so a tap in either
                    // state stops the service and resets the row.
                    if (state != idleState) {
                        PlaybackService.stop()
                        resetPlayback()
                    } else {

                        // Starting a preview on a collapsed row also expands it, with animation.
                        if (status != null && !expanded) {
                            setExpandedState(true, true)
                        }

                        // Sources are tried in order: a fully downloaded file in the download
                        // directory, then a file already in the proxy cache, and otherwise
                        // streaming through the proxy URL.
                        val url = "http://media.ringtones.example/ringtone/" + it.address
                        val fileName = fileNameGenerator.generate(url)
                        val filepath = RingtoneUtils.getDownloadDir() + fileName
                        if (File(filepath).exists()) {
                            startPlayback(filepath, it.id)
                        } else {
                            val proxyCache = RingtoneApp.getProxyCache()
                            val targetPath = proxyCache.getProxyUrl(url)
                            RingtoneUtils.logMessage("$url $targetPath")

                            if (proxyCache.isCached(url)) {
                                // For a cached entry the proxy URL is a file URI, so it is turned
                                // into a plain path before playback.
                                val file = File(URI(targetPath))
                                startPlayback(file.absolutePath, it.id)
                            } else {
                                // When streaming, a spinner replaces the play button. It stays
                                // until a later rebind after playbackPrepared or playbackFailed
                                // restores the button.
                                startPlayback(targetPath, it.id)
                                previewPrepareProgress.visibility = View.VISIBLE
                                playButton.visibility = View.INVISIBLE
                            }
                        }
                    }
                }

                // Recorded on every tap, even when no ringtone is bound.
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.featuredHomePage, AnalyticsEvents.playPause)
            }
        })

        setButton.setOnClickListener(SetClickListener(this))

        favoriteIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The tap flips the stored favorite and its icon, then broadcasts favoritesChangedEvent
                // with no payload so other observers can refresh.
                val entry = ringtone ?: return

                val isFavorite = AppPrefs.isFavorite(entry.id)
                val id = entry.id
                var category = AnalyticsEvents.featuredHomePage
                var action = AnalyticsEvents.setFavorite
                if (isFavorite) {
                    AppPrefs.setFavorite(id, false)
                    favoriteIcon.setImageResource(R.drawable.ic_featured_favorite_n)
                    action = AnalyticsEvents.unsetFavorite
                } else {
                    AppPrefs.setFavorite(id, true)
                    favoriteIcon.setImageResource(R.drawable.ic_featured_favorite_y)
                }

                AnalyticsEvents.recordRingtoneEvent(category, action)
                EventBus.notifyObservers(EventBus.favoritesChangedEvent, null)
            }
        })

        ccIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Builds a dialog whose author and license texts are links to the ringtone's
                // homepage and license URL.
                val ringtone = ringtone ?: return
                val builder = MaterialDialog.Builder(context)
                builder.customView(R.layout.layout_cc, false)
                builder.positiveText(R.string.ok)

                val dialog = builder.build()
                val layout = dialog.getCustomView()
                val ringtoneText = layout!!.findViewById(R.id.cc_ringtone) as TextView
                val authorText = layout.findViewById(R.id.cc_author) as TextView
                val licenseText = layout.findViewById(R.id.cc_license) as TextView

                val authorSpannable = SpannableString(ringtone.author)
                // The span runs from 0 to the string's length, so the whole author name is one
                // link.
                authorSpannable.setSpan(URLSpan(ringtone.homepage), 0, ringtone.author.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val ccSpannable = SpannableString(ringtone.cc)
                ccSpannable.setSpan(URLSpan(ringtone.cc_url), 0, ringtone.cc.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // Without this movement method the URLSpans would show but would not respond to
                // taps.
                val linkMovementMethod = LinkMovementMethod.getInstance()

                ringtoneText.text = ringtone.name
                authorText.text = authorSpannable
                authorText.movementMethod = linkMovementMethod
                licenseText.text = ccSpannable
                licenseText.movementMethod = linkMovementMethod

                dialog.show()
            }
        })
    }

    /**
     * Only resets this row's view and state. Stopping the service is left to the caller.
     */
    private fun resetPlayback() {
        state = idleState
        playButton.setImageResource(R.drawable.ic_featured_play)
        songProgress.progress = 0
    }

    /**
     * Scales the fraction played to the range 0 to 1000. For example, position 15000 and duration
     * 60000 give 0.25, which sets progress 250.
     */
    private fun updatePlaybackProgress() {
        if (ringtone != null) {
            val position = PlaybackService.getPosition()

            val duration = PlaybackService.getDuration()
            val progress = (position.toFloat() / duration)
            songProgress.progress = (progress * 1000).toInt()
        }
    }

    /**
     * The single redraw path, used by bind and by onEvent. It derives the play state from
     * PlaybackService, the download state from DownloadTaskManager, and the expansion from status.
     */
    private fun bindRingtone() {
        songProgress.progress = 0

        ringtone?.let {
            nameText.text = it.name
            timeText.text = it.length
            sizeText.text = it.size

            newIcon.visibility = if (it.new == 1) View.VISIBLE else View.GONE

            // There are three cases. This row is current and playing, this row is current and
            // still preparing, or another ringtone or none is current.
            if (PlaybackService.currentId() == it.id) {
                playButton.setImageResource(R.drawable.ic_featured_pause)
                if (PlaybackService.isPlaying()) {
                    state = statePlaying
                    previewPrepareProgress.visibility = View.GONE
                    playButton.visibility = View.VISIBLE
                    updatePlaybackProgress()
                } else {
                    state = statePreparing
                    previewPrepareProgress.visibility = View.VISIBLE
                    playButton.visibility = View.INVISIBLE
                }
            } else {
                state = idleState
                previewPrepareProgress.visibility = View.GONE
                playButton.visibility = View.VISIBLE
                playButton.setImageResource(R.drawable.ic_featured_play)
            }

            val url = "http://media.ringtones.example/ringtone/" + it.address
            val fileName = fileNameGenerator.generate(url)
            // The call returns true when a download for this file name is already running and now
            // reports to this holder. Otherwise, the download views left from a previous row are
            // hidden.
            val bindResult = DownloadTaskManager.bindTask(fileName, this, downloadListener)
            if (!bindResult) {
                downloadProgress.visibility = View.GONE
                downloadProgressText.visibility = View.GONE
                downloadedIcon.visibility = View.GONE
                downloading = false
            } else {
                downloading = true
            }

            // Runs after the hiding above, so a finished download still shows its done icon.
            if (RingtoneUtils.isRingtoneDownloaded(it.address)) {
                downloadedIcon.visibility = View.VISIBLE
                downloadedIcon.setImageResource(R.drawable.ic_featured_dowanloaded_ok)
            }

            favoriteIcon.setImageResource(if (AppPrefs.isFavorite(it.id))
                R.drawable.ic_featured_favorite_y
            else
                R.drawable.ic_featured_favorite_n)

        }

        // Expansion is restored without animation, because the row is being redrawn rather than
        // tapped.
        status?.let {
            if (it.expanded && !expanded) {
                setExpandedState(true, false)
            } else if (!it.expanded && expanded) {
                setExpandedState(false, false)
            }
        }
    }

    /**
     * Runs when another row announces an expansion change. It collapses this row, with animation,
     * if its status no longer says expanded.
     */
    private fun collapseIfNeeded() {
        if (RingtoneUtils.isHoneycombOrLater()) {
            status?.let {
                if (!it.expanded) {
                    setExpandedState(false, true)
                }
            }
        }
    }

    /**
     * Sets the preparing state and the pause icon before calling play, so a tap during preparation
     * counts as a stop.
     */
    private fun startPlayback(address: String, id: Int) {
        state = statePreparing
        playButton.setImageResource(R.drawable.ic_featured_pause)
        PlaybackService.play(address, -1, id, false)
    }

    /**
     * Acts only when the requested state differs from the local flag. It writes the result into
     * status so the choice survives recycling. rowExpandedEvent is sent only for animated expands,
     * which come from user taps. The local flag is updated even when status is null.
     */
    private fun setExpandedState(expanded: Boolean, animated: Boolean) {
        if (RingtoneUtils.isHoneycombOrLater()) {
            status?.let {
                if (expanded && !this.expanded) {
                    expandedView.expand(animated)
                    it.expanded = expanded
                    if (animated)
                        ringtone?.let { EventBus.notifyObservers(EventBus.rowExpandedEvent, it.id) }
                } else if (!expanded && this.expanded) {
                    expandedView.collapse(animated)
                    it.expanded = expanded
                }
            }
            this.expanded = expanded
        }
    }

    override fun release() {
        // This pairs with the addObserver calls in init.
        EventBus.removeObserver(EventBus.playbackPosition, this)
        EventBus.removeObserver(EventBus.playbackPrepared, this)
        EventBus.removeObserver(EventBus.expansionChangedEvent, this)
        EventBus.removeObserver(EventBus.playbackStopped, this)
        EventBus.removeObserver(EventBus.playbackFailed, this)
    }

    /**
     * Each branch returns unless the event concerns this row's ringtone. A relevant event falls
     * through to the one bindRingtone call at the end.
     */
    override fun onEvent(code: Int, data: Any?) {
        if (code == EventBus.playbackPosition) {
            val entry = ringtone ?: return
            // Position ticks matter only to the row that is current and playing. Any other row
            // that is not idle is reset here, and the playing row rebinds to move its progress
            // bar.
            if (entry.id != PlaybackService.currentId() || state != statePlaying) {
                if (state != idleState) {
                    resetPlayback()
                }
                return
            }
        } else if (code == EventBus.playbackPrepared) {
            val entry = ringtone ?: return
            if (entry.id != PlaybackService.currentId()) {
                return
            }
        } else if (code == EventBus.expansionChangedEvent) {
            collapseIfNeeded()
            return
        } else if (code == EventBus.playbackStopped) {
            val entry = ringtone ?: return
            // The stop payload is a list whose first element is the stopped ringtone's id.
            val newData = data as ArrayList<*>
            if (entry.id != newData[0] as Int) {
                return
            }
        } else if (code == EventBus.playbackFailed) {
            val entry = ringtone ?: return

            RingtoneUtils.logMessage("ringtone cancel preparing " + entry.id + " " + PlaybackService.currentId())
            // The failure payload must be the failed ringtone's id as an Int. Anything else is
            // ignored.
            if (data !is Int || entry.id != data) {
                return
            }
        } else {
            return
        }

        bindRingtone()
    }

    /**
     * Expects the map to hold a RingtoneData under "ringtone" and an ExpandedStatus under
     * "status". A missing or mistyped entry makes the cast throw.
     */
    override fun bind(position: Int, data: HashMap<String, Any>) {
        ringtone = data["ringtone"] as RingtoneData
        status = data["status"] as ExpandedStatus
        bindRingtone()
    }

    /**
     * A max of zero or less means the total size is unknown, so the bar turns indeterminate.
     * Otherwise, bytes become kilobytes by integer division. For example, 51200 of 204800 shows
     * "50K/200K".
     */
    override fun onProgress(progress: Int, max: Int) {
        RingtoneUtils.logMessage("updateprogress $progress $max")

        downloadProgress.visibility = View.VISIBLE
        downloadProgress.isIndeterminate = false
        downloadProgressText.visibility = View.VISIBLE
        downloadedIcon.visibility = View.VISIBLE
        downloading = true
        if (max <= 0) {
            downloadProgress.isIndeterminate = true
            downloadProgressText.text = "0K/0K"
            downloadedIcon.visibility = View.GONE
        } else {
            downloadedIcon.setImageResource(R.drawable.ic_featured_dowanloaded)

            downloadPrepareProgress.visibility = View.GONE
            downloadPrepareProgress.isIndeterminate = false
            downloadProgress.max = max
            downloadProgress.progress = progress
            downloadProgressText.text = "" + progress / 1024 + "K/" + max / 1024 + "K"
        }
    }

    /**
     * Hides the progress views and switches the icon, which onProgress made visible, to the
     * finished image.
     */
    override fun onComplete(title: String) {
        RingtoneUtils.logMessage("updatecomplete $title")

        downloadProgress.visibility = View.GONE
        downloadProgressText.visibility = View.GONE
        downloadedIcon.setImageResource(R.drawable.ic_featured_dowanloaded_ok)
        downloading = false
    }

    /**
     * Compares references, so only the exact task object attached to this holder counts as owned.
     */
    override fun isTaskOwner(downloadTask: BaseDownloadTask?): Boolean {
        return task == downloadTask
    }

    /**
     * Clears every download indicator and the downloading flag, so the set button works again.
     */
    override fun onError(error: String?) {
        downloadProgress.visibility = View.GONE
        downloadProgressText.visibility = View.GONE
        downloadedIcon.visibility = View.GONE
        downloading = false
    }

    override fun onTaskAttached(downloadTask: BaseDownloadTask?) {
        task = downloadTask
    }

    /**
     * Toggles expansion only when status and the local flag agree. If they disagree, the tap does
     * nothing.
     */
    override fun onClick(view: View?) {
        if (RingtoneUtils.isHoneycombOrLater()) {
            status?.let {
                RingtoneUtils.logMessage("status " + it.expanded + " " + expanded)
                if (it.expanded && expanded) {
                    setExpandedState(false, true)
                } else if (!it.expanded && !expanded) {
                    setExpandedState(true, true)
                }
            }
        }
    }

    /**
     * Called by RingtoneSetter right after it creates a task, so ownership is known before any
     * callback arrives.
     */
    fun setCurrentTask(downloadTask: BaseDownloadTask?) {
        task = downloadTask
    }

    /**
     * A nested, not inner, class that reaches the holder only through the reference it is given.
     */
    internal class SetClickListener(private val holder: RingtoneViewHolder) : View.OnClickListener {

        internal class SetChoiceCallback(private val data: RingtoneData, private val setClickListener: SetClickListener) : MaterialDialog.ListCallback {

            override fun onSelection(dialog: MaterialDialog?, view: View?, which: Int, text: CharSequence?) {
                // The selected index is logged as one of four analytics actions, then passed on
                // unchanged as the request type. Type 1 is later applied with applyRingtone, and
                // every other type with setRingtoneWithPermission.
                when (which) {
                    0 -> AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.featuredHomePage, AnalyticsEvents.setRingtone)
                    1 -> AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.featuredHomePage, AnalyticsEvents.setContact)
                    2 -> AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.featuredHomePage, AnalyticsEvents.setNotification)
                    3 -> AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.featuredHomePage, AnalyticsEvents.setAlarm)
                }
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.ringtoneSet, data.id.toString())
                setClickListener.holder.ringtoneSetter.setRequest(which, data.address, data.name)
                // Below Marshmallow, or when checkStoragePermission returns true, the setter runs
                // at once. Otherwise, onGranted is not called here, and the setter is handed to
                // the permission check as its callback.
                if (!RingtoneUtils.isMarshmallowOrLater() || RingtoneUtils.checkStoragePermission(setClickListener.holder.context, setClickListener.holder.ringtoneSetter)) {
                    setClickListener.holder.ringtoneSetter.onGranted()
                }
            }
        }

        override fun onClick(view: View?) {
            // While this row is downloading, the choice dialog does not open, though the tap is
            // still recorded.
            if (holder.downloading) {
                return
            }

            holder.ringtone?.let {
                val builder = MaterialDialog.Builder(holder.context)
                builder.items(R.array.set_ringtone_choices)
                builder.itemsCallback(SetChoiceCallback(it, this))
                builder.show()
            }

            AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.featuredHomePage, AnalyticsEvents.setButton)
        }

    }

    /**
     * An inner class, so it shares the holder's context, fileNameGenerator and download views. It
     * keeps one pending request, and each setRequest overwrites it.
     */
    inner class RingtoneSetter : PermissionCallback {
        private var requestType: Int = 0

        private var requestAddress: String
        private var requestTitle: String

        init {
            // A type of -1 and empty strings mark that no request has been set yet.
            requestType = -1
            requestAddress = ""
            requestTitle = ""
        }

        fun setRequest(type: Int, address: String, title: String) {
            requestType = type
            requestAddress = address
            requestTitle = title
        }

        override fun onDenied() {

        }

        override fun onGranted() {
            RingtoneUtils.logMessage("ringtone adapter granted types = $requestType")

            // Three paths follow. A file already in the download directory is applied directly;
            // when the proxy cache lacks it, the file is downloaded first and applied on
            // completion; otherwise the path is resolved through cacheFile.
            if (RingtoneUtils.isExternalStorageAvailable()) {

                // Builds the same URL and file name as the play button, so a file downloaded here
                // is found by later previews.
                val url = "http://media.ringtones.example/ringtone/" + requestAddress

                val fileName = fileNameGenerator.generate(url)
                val filepath = RingtoneUtils.getDownloadDir() + fileName
                if (File(filepath).exists()) {
                    if (requestType == 1) {
                        RingtoneUtils.applyRingtone(context, filepath, requestTitle)
                    } else {
                        RingtoneUtils.setRingtoneWithPermission(context, requestType, filepath, requestTitle)
                    }
                } else {
                    val proxyCache = RingtoneApp.getProxyCache()
                    val isCached = proxyCache.isCached(url)
                    if (!isCached) {
                        // The downloader is set up with the context before getImpl is used to
                        // create the task.
                        FileDownloader.setup(context)
                        val downloadTask = FileDownloader.getImpl().create(url)
                        // tag 1000 holds the request type, tag 1001 the title
                        downloadTask.setTag(1000, requestType)
                        downloadTask.setTag(1001, requestTitle)
                        DownloadTaskManager.addTask(downloadTask)
                        setCurrentTask(downloadTask)

                        // The target is the download-directory path checked above, so once the
                        // download finishes, the next request takes the direct-file path.
                        // Re-download is forced, and two automatic retries are allowed.
                        downloadTask.setPath(filepath)
                        downloadTask.setForceReDownload(true)
                        // Progress reaches this holder through the TaskCallback methods, and
                        // completion reaches downloadListener, which applies the ringtone.
                        downloadTask.setListener(DownloadTaskManager.WeakTaskListener(this@RingtoneViewHolder, downloadListener))
                        downloadTask.setAutoRetryTimes(2)
                        downloadTask.start()

                        // The spinner shows until the first onProgress with a known size hides it.
                        downloadPrepareProgress.visibility = View.VISIBLE
                        downloadPrepareProgress.isIndeterminate = true
                        downloading = true

                    } else {
                        val proxyUrl = proxyCache.getProxyUrl(url)
                        // The path part of the proxy URL is handed to cacheFile. A null result
                        // means the cached copy could not be turned into a usable file, and a
                        // toast reports the failure.
                        val path: String = Uri.parse(proxyUrl).path
                        val filePath = RingtoneUtils.cacheFile(path)
                        if (filePath != null) {
                            if (requestType == 1) {
                                RingtoneUtils.applyRingtone(context, filePath, requestTitle)
                            } else {
                                RingtoneUtils.setRingtoneWithPermission(context, requestType, filePath, requestTitle)
                            }
                        } else {
                            Toast.makeText(context, "Ringtone setting failed", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            } else {
                // Nothing is set or downloaded when external storage is unavailable.
                Toast.makeText(context, "SD card is not available", Toast.LENGTH_SHORT).show()
            }

        }
    }

    internal inner class DownloadListener : DownloadTaskManager.CompletionCallback {

        /**
         * Reads the type and title stored in tags 1000 and 1001 when the task was created. A task
         * without them fails the casts. The ringtone is applied from the task's target path
         * whichever row this holder shows by then.
         */
        override fun onTaskCompleted(task: BaseDownloadTask) {
            val requestType: Int = task.getTag(1000) as Int
            val requestTitle = task.getTag(1001) as String

            if (requestType == 1) {
                RingtoneUtils.applyRingtone(context, task.getTargetFilePath(), requestTitle)
            } else {
                RingtoneUtils.setRingtoneWithPermission(context, requestType, task.getTargetFilePath(), requestTitle)
            }
        }

        /**
         * Removal needs no action here.
         */
        override fun onTaskRemoved(url: String?) {}
    }
}
