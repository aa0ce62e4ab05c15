/*
 * Binds one locally stored song row in a list: title, duration or playback progress, a play/pause
 * toggle, and an expandable panel holding delete, edit and set-as-ringtone actions. The holder
 * listens on EventBus from construction until release, so position, prepare, stop and expansion
 * events redraw it without a rebind. bind stores the row's LocalSong and its ExpandedStatus, whose
 * expanded flag stays with the item data across recycling, and bindSong brings the views in line
 * with both. The private expanded flag records what this holder's layout currently shows, and
 * applyExpanded keeps it and the status together. Button dialogs hand work to RingtoneUtils, going
 * through PermissionGrantHandler when a storage permission request has to finish first.
 */
package com.elremex.ringtone.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elremex.ringtone.R
import com.elremex.ringtone.RingtoneActivity
import com.elremex.ringtone.local2.LocalSongs
import com.elremex.ringtone.edit.RingtoneEditorActivity
import com.elremex.ringtone.service.PlaybackService
import com.elremex.ringtone.utils.AnalyticsEvents
import com.elremex.ringtone.utils.permission.PermissionCallback
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.elremex.ringtone.utils.EventBus
import com.elremex.ringtone.utils.EventObserver
import com.elremex.ringtone.utils.ExpandedStatus
import com.elremex.ringtone.utils.LocalSong
import com.elremex.ringtone.utils.RingtoneUtils
import net.cachapa.expandablelayout.ExpandableLayout

/**
 * The activity is needed for dialogs, the editor intent and the storage permission check.
 */
class SongViewHolder(itemView: View, activity: RingtoneActivity) : BaseViewHolder(itemView), EventObserver {
    private val titleView: TextView
    private val deleteButton: LinearLayout
    private val editButton: LinearLayout
    private val setButton: LinearLayout
    private val progressBar: ProgressBar
    private val playButton: ImageView
    private val timeView: TextView
    private val activity: RingtoneActivity
    /**
     * Assigned in init only on Honeycomb or later, so every use sits behind isHoneycombOrLater;
     * reading it on an older version would throw UninitializedPropertyAccessException.
     */
    private lateinit var expandedView: ExpandableLayout
    /**
     * One handler per holder, and each set-ringtone choice overwrites its data, so a grant that
     * arrives later acts on the most recent choice.
     */
    val permissionListener: PermissionGrantHandler = PermissionGrantHandler()
    var song: LocalSong? = null
        private set
    var status: ExpandedStatus? = null
        private set
    /**
     * What this holder's layout shows now, as opposed to status.expanded, which belongs to the
     * bound item; the two can differ after a rebind until bindSong syncs them.
     */
    private var expanded = false
    /**
     * Set as soon as playback is requested, before the service reports anything, and cleared by
     * resetPlayback or when bindSong finds another song is current.
     */
    var isPlaying = false
        private set

    private fun initPlayer() {
        playButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (song != null) {
                    if (isPlaying) {
                        PlaybackService.stop()
                        // The row is reset at once rather than waiting for a playbackStopped
                        // event.
                        resetPlayback()
                    } else {
                        // A collapsed row is expanded with animation before playback starts. The
                        // animated expand also posts rowExpandedEvent with this song's id.
                        if (status != null && !expanded) applyExpanded(true, true)
                        startPlayback(song!!.path, song!!.songId)
                    }
                }
                // Recorded on every click, even when no song is bound; the edit and delete buttons
                // do the same.
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.myRingtoneLocal, AnalyticsEvents.playPause)
            }
        })
    }

    private fun initEditButton() {
        editButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (song != null) {
                    val intent: Intent = Intent(activity, RingtoneEditorActivity::class.java)
                    intent.putExtra("path", song!!.path)
                    intent.putExtra("title", song!!.title)
                    activity.startActivity(intent)
                    // Playback is stopped after the editor is started, so a playing preview does
                    // not keep running behind it.
                    PlaybackService.stop()
                }
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.myRingtoneLocal, AnalyticsEvents.editLabel)
            }
        })
    }

    private fun initDeleteButton() {
        deleteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (song != null) {
                    val dialog: MaterialDialog.Builder = MaterialDialog.Builder(activity)
                    dialog.title("Delete song?")
                    dialog.content("Are you sure you want to delete " + song!!.title + "?")
                    dialog.positiveText("Delete")
                    dialog.negativeText(R.string.cancel)
                    // The listener captures the song when the dialog opens, so rebinding this
                    // holder to another row while the dialog is up does not change which song is
                    // deleted.
                    dialog.onPositive(DeleteConfirmListener(song!!))
                    dialog.show()
                }
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.myRingtoneLocal, AnalyticsEvents.delete)
            }
        })
    }

    private inner class DeleteConfirmListener(private val song: LocalSong) : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            RingtoneUtils.deleteSong(activity, song.songId)
            LocalSongs.refreshCache()
        }
    }

    private inner class SetRingtoneClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            if (song != null) {
                val dialog: MaterialDialog.Builder = MaterialDialog.Builder(activity)
                // A position in this array arrives as which in SetRingtoneChoiceListener, so its
                // order must match the 0 to 3 cases there and the index 1 branch in
                // PermissionGrantHandler.
                dialog.items(R.array.set_ringtone_choices)
                dialog.itemsCallback(SetRingtoneChoiceListener(song!!))
                dialog.show()
                // Unlike the other buttons, this analytics event is recorded only when a song is
                // bound.
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.myRingtoneLocal, AnalyticsEvents.setButton)
            }
        }

        private inner class SetRingtoneChoiceListener(private val song: LocalSong) : MaterialDialog.ListCallback {
            override fun onSelection(dialog: MaterialDialog?, itemView: View?, which: Int, text: CharSequence?) {
                // An index outside 0 to 3 records no event but still reaches the apply step below.
                when (which) {
                    0 -> AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.myRingtoneLocal, AnalyticsEvents.setRingtone)
                    1 -> AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.myRingtoneLocal, AnalyticsEvents.setContact)
                    2 -> AnalyticsEvents.recordRingtoneEvent(
                        AnalyticsEvents.myRingtoneLocal,
                        AnalyticsEvents.setNotification
                    )
                    3 -> AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.myRingtoneLocal, AnalyticsEvents.setAlarm)
                }
                // Data is stored before the permission check, because checkStoragePermission is
                // given this handler as its callback and can return false, leaving onGranted to
                // run later with these values.
                permissionListener.setData(which, song.path, song.title)
                // Apply right away unless a runtime permission request is still pending
                if (!RingtoneUtils.isMarshmallowOrLater() || RingtoneUtils.checkStoragePermission(
                        activity,
                        permissionListener
                    )
                ) {
                    permissionListener.onGranted()
                }
            }
        }
    }

    private fun initSetButton() {
        setButton.setOnClickListener(SetRingtoneClickListener())
    }

    /**
     * Puts the row back to its idle look: play icon, total duration and an empty bar; it does not
     * stop the service.
     */
    private fun resetPlayback() {
        isPlaying = false
        playButton.setImageResource(R.drawable.ic_featured_play)
        if (song != null) timeView.text = RingtoneUtils.formatDuration(song!!.duration)
        progressBar.progress = 0
    }

    private fun updateProgress() {
        if (song != null) {
            val progress: Int = PlaybackService.getPosition()
            timeView.text =
                RingtoneUtils.formatDuration(progress) + "/" + RingtoneUtils.formatDuration(song!!.duration)
            // Scales position over duration to thousandths: 15000 of 60000 gives 0.25 and a bar
            // value of 250; the Float division keeps the fraction that Int division would drop.
            val per: Float = progress.toFloat() / song!!.duration
            val p: Int = (per * 1000).toInt()
            progressBar.progress = p
        }
    }

    /**
     * Called from bind and again on prepare or stop events for this song. The pause state is shown
     * only when the service is playing and its current id is this song's, so a recycled holder
     * does not keep another row's playing look.
     */
    private fun bindSong() {
        progressBar.progress = 0
        if (song != null) {
            titleView.text = song!!.title
            if (PlaybackService.isPlaying() && PlaybackService.currentSongId == song!!.songId) {
                updateProgress()
                playButton.setImageResource(R.drawable.ic_featured_pause)
                isPlaying = true
            } else {
                timeView.text = RingtoneUtils.formatDuration(song!!.duration)
                playButton.setImageResource(R.drawable.ic_featured_play)
                isPlaying = false
            }
        }
        // Syncs the layout to status without animation, since a recycled holder may still show the
        // previous item's state.
        if (status != null) {
            if (status!!.expanded && !expanded) applyExpanded(true, false) else if (!status!!.expanded && expanded) applyExpanded(
                false,
                false
            )
        }
    }

    /**
     * Only collapses; a row whose status says expanded is left unchanged here.
     */
    private fun refreshExpansion() {
        if (RingtoneUtils.isHoneycombOrLater()) {
            if (status != null && !status!!.expanded) {
                applyExpanded(false, true)
            }
        }
    }

    /**
     * The icon and isPlaying switch before the service call, so the row shows playing from this
     * point whether or not playback actually starts.
     */
    private fun startPlayback(songPath: String, songId: Long) {
        isPlaying = true
        playButton.setImageResource(R.drawable.ic_featured_pause)
        PlaybackService.play(
            songPath, songId,
            -1, false
        )
    }


    inner class PermissionGrantHandler : PermissionCallback {
        /**
         * Stays -1 with empty path and title until setData runs.
         */
        private var grantType: Int = -1
        private var songPath = ""
        private var songTitle = ""
        override fun onGranted() {
            RingtoneUtils.logMessage("songadapter granted types = " + grantType)
            // Choice 1 goes to applyRingtone; every other index, including the -1 default, goes to
            // setRingtoneWithPermission with the index passed on.
            if (grantType == 1) {
                RingtoneUtils.applyRingtone(activity, songPath, songTitle)
            } else {
                RingtoneUtils.setRingtoneWithPermission(activity, grantType, songPath, songTitle)
            }
        }

        /**
         * A denial applies nothing and leaves the stored data for the next choice to overwrite.
         */
        override fun onDenied() {
        }

        fun setData(type: Int, path: String, title: String) {
            grantType = type
            songPath = path
            songTitle = title
        }
    }

    /**
     * Does nothing before Honeycomb, leaving expanded unchanged. status.expanded is written only
     * when the view actually moves, while expanded takes the requested value whenever the version
     * check passes, even with a null status. Only an animated expand posts rowExpandedEvent, so
     * the silent syncs from bindSong never broadcast.
     */
    private fun applyExpanded(expand: Boolean, smooth: Boolean) {
        if (RingtoneUtils.isHoneycombOrLater()) {
            if (status != null) {
                if (expand && !expanded) {
                    expandedView.expand(smooth)
                    status!!.expanded = expand
                    if (smooth && song != null) {
                        EventBus.notifyObservers(EventBus.rowExpandedEvent, song!!.songId)
                    }
                } else if (!expand && expanded) {
                    expandedView.collapse(smooth)
                    status!!.expanded = expand
                }
            }
            expanded = expand
        }
    }

    override fun release() {
        // This pairs with the addObserver calls in init.
        EventBus.removeObserver(EventBus.playbackPosition, this)
        EventBus.removeObserver(EventBus.playbackPrepared, this)
        EventBus.removeObserver(EventBus.expansionChangedEvent, this)
        EventBus.removeObserver(EventBus.playbackStopped, this)
    }

    /**
     * Each branch filters out other songs by comparing ids with PlaybackService.currentSongId or
     * the event data, and guards against an unbound song or status.
     */
    override fun onEvent(code: Int, data: Any?) {
        if (code == EventBus.playbackPosition) {
            if (song != null) {
                if (song!!.songId == PlaybackService.currentSongId) {
                    updateProgress()
                } else if (isPlaying) {
                    resetPlayback()
                }
            }
        } else if (code == EventBus.playbackPrepared) {
            if (song != null && song!!.songId == PlaybackService.currentSongId) {
                bindSong()
            }
        } else if (code == EventBus.expansionChangedEvent) {
            refreshExpansion()
        } else if (code == EventBus.playbackStopped) {
            if (song != null) {
                // The song id is carried as the second element of the event data
                val dataPassed = data as ArrayList<Any>
                if (song!!.songId == dataPassed[1] as Long) {
                    bindSong()
                }
            }
        }
    }

    init {
        // Registration comes before the views are assigned; an event delivered this early meets a
        // null song and status, which every branch of onEvent checks first.
        EventBus.addObserver(EventBus.playbackPosition, this)
        EventBus.addObserver(EventBus.playbackPrepared, this)
        EventBus.addObserver(EventBus.expansionChangedEvent, this)
        EventBus.addObserver(EventBus.playbackStopped, this)
        titleView = itemView.findViewById(R.id.txt_name)
        playButton = itemView.findViewById(R.id.btn_play)
        deleteButton = itemView.findViewById(R.id.btn_delete)
        editButton = itemView.findViewById(R.id.btn_edit)
        timeView = itemView.findViewById(R.id.txt_time)
        setButton = itemView.findViewById(R.id.btn_set)
        progressBar = itemView.findViewById(R.id.song_progress)
        this.activity = activity
        if (RingtoneUtils.isHoneycombOrLater()) {
            // Below Honeycomb expandedView stays uninitialised; see its field.
            expandedView = itemView.findViewById(R.id.expandable_layout)
        }
        initPlayer()
        initDeleteButton()
        initEditButton()
        initSetButton()
    }

    override fun bind(position: Int, item: HashMap<String, Any>) {
        // Both casts throw if the key is missing or holds another type. The status reference comes
        // from the item, so writes to status.expanded stay with the data when this holder is
        // recycled.
        song = item.get("song") as LocalSong
        status = item.get("status") as ExpandedStatus
        bindSong()
    }

    /**
     * Toggles only when status and the layout agree; if they disagree nothing happens until
     * bindSong or an expansion event resyncs them.
     */
    override fun onClick(v: View?) {
        if (!RingtoneUtils.isHoneycombOrLater()) return
        if (status != null) {
            if (status!!.expanded && expanded) {
                applyExpanded(false, true)
            } else if (!status!!.expanded && !expanded) {
                applyExpanded(true, true)
            }
        }
    }
}
