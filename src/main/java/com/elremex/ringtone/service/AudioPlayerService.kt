/*
 * Screens reach this service through LocalBinder and drive its one MediaPlayer. play stops and
 * resets the previous source, stores the ringtone and song ids, then prepares the path
 * asynchronously. The prepared listener sets prepared, starts the source if play asked for it, and
 * sends playbackPrepared. start then runs tick, which reposts itself every 200 ms while the player
 * plays. Completion goes through stop and player errors through failPreparing, and both clear the
 * stored ids.
 */
package com.elremex.ringtone.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.elremex.ringtone.utils.EventBus

/**
 * Owns the app's one MediaPlayer. Events go out on the main thread: playbackPosition with the
 * position in ms while playing, playbackPrepared when a source is prepared, playbackStopped with
 * [ringtone id, song id] when playback ends or is stopped, playbackFailed with the ringtone id when
 * a preview can't be prepared.
 */
class AudioPlayerService : Service() {

    inner class LocalBinder : Binder() {
        val service: AudioPlayerService
            get() = this@AudioPlayerService
    }

    private val binder = LocalBinder()
    private val handler = Handler(Looper.getMainLooper())
    private val player = MediaPlayer()
    /**
     * Guards every player call that needs a prepared source. It is set by the prepared listener
     * and cleared by failPreparing, and by stop when stop halts a playing source.
     */
    private var prepared = false
    /**
     * False only when PlaybackService.load asks for a file that is ready but silent.
     */
    private var startWhenPrepared = false
    var currentId = -1
        private set
    var currentSongId = -1L
        private set

    /**
     * The chain ends at the first run that finds the player paused, stopped or unprepared, because
     * that run posts nothing.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (prepared && player.isPlaying) {
                EventBus.notifyObservers(EventBus.playbackPosition, player.currentPosition)
                handler.postDelayed(this, 200)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        player.setOnPreparedListener {
            prepared = true
            if (startWhenPrepared) {
                start()
            }
            EventBus.notifyObservers(EventBus.playbackPrepared, null)
        }
        player.setOnCompletionListener { stop() }
        // Returning true marks the error as handled, so MediaPlayer doesn't also call the
        // completion listener.
        player.setOnErrorListener { _, _, _ ->
            failPreparing()
            true
        }
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        player.release()
        super.onDestroy()
    }

    /**
     * Prepares the source asynchronously; it starts when prepared if start is true.
     */
    fun play(path: String, songId: Long, id: Int, looping: Boolean, start: Boolean = true) {
        // Stopping first sends playbackStopped for the old ids before they are overwritten.
        stop()
        player.reset()
        currentId = id
        currentSongId = songId
        startWhenPrepared = start
        try {
            player.setDataSource(path)
            player.isLooping = looping
            player.prepareAsync()
        } catch (e: Exception) {
            failPreparing()
        }
    }

    private fun failPreparing() {
        // Read before clearing, so playbackFailed can still name the ringtone.
        val id = currentId
        prepared = false
        player.reset()
        currentId = -1
        currentSongId = -1L
        if (id != -1) {
            EventBus.notifyObservers(EventBus.playbackFailed, id)
        }
    }

    fun start() {
        if (prepared) {
            player.start()
            // Removing the pending run first keeps repeated start calls to a single tick chain.
            handler.removeCallbacks(tick)
            handler.post(tick)
        }
    }

    fun pause() {
        if (prepared && player.isPlaying) {
            player.pause()
        }
    }

    fun seekTo(ms: Int) {
        if (prepared) {
            player.seekTo(ms)
        }
    }

    /**
     * Stops what plays and tells the rows of the ringtone or song that was current.
     */
    fun stop() {
        handler.removeCallbacks(tick)
        if (prepared && player.isPlaying) {
            player.stop()
            prepared = false
        }
        // Example: after play(path, 42L, 7, …) this sends [7, 42]; after load both ids are -1 and
        // nothing is sent.
        if (currentId != -1 || currentSongId != -1L) {
            val ended = arrayListOf<Any>(currentId, currentSongId)
            currentId = -1
            currentSongId = -1L
            EventBus.notifyObservers(EventBus.playbackStopped, ended)
        }
    }

    val position: Int
        get() = if (prepared) player.currentPosition else 0

    val duration: Int
        get() = if (prepared) player.duration else 0

    val isPlaying: Boolean
        get() = prepared && player.isPlaying
}
