/*
 * Forwards each call to the AudioPlayerService held in service, which attachBinder sets and
 * detachBinder clears, so the screens never touch the binder themselves.
 */
package com.elremex.ringtone.service

import android.os.IBinder
import com.elremex.ringtone.utils.RingtoneUtils

/**
 * The screens' front to the bound AudioPlayerService. Until MainActivity's connection hands the
 * binder over, every call does nothing and the getters read as idle.
 */
object PlaybackService {
    private var service: AudioPlayerService? = null

    fun attachBinder(binder: IBinder) {
        // The cast needs the LocalBinder that AudioPlayerService.onBind returns; any other binder
        // throws ClassCastException.
        service = (binder as AudioPlayerService.LocalBinder).service
    }

    fun detachBinder() {
        service = null
    }

    fun play(path: String, songId: Long, id: Int, looping: Boolean) {
        service?.play(path, songId, id, looping)
    }

    /**
     * Prepares the file without starting it; playbackPrepared tells that it is ready.
     */
    fun load(path: String) {
        // With both ids at -1, a later stop sends no playbackStopped and a failed preparation
        // sends no playbackFailed.
        service?.play(path, -1L, -1, false, false)
    }

    fun play() {
        // Resumes or starts the prepared source; until preparation ends, AudioPlayerService.start
        // does nothing.
        service?.start()
    }

    fun pause() {
        service?.pause()
    }

    fun seekTo(ms: Int) {
        service?.seekTo(ms)
    }

    fun stop() {
        service?.stop()
    }

    fun getPosition(): Int = service?.position ?: 0

    fun getDuration(): Int = service?.duration ?: 0

    fun isPlaying(): Boolean = service?.isPlaying ?: false

    fun currentId(): Int = service?.currentId ?: -1

    val currentSongId: Long
        get() = service?.currentSongId ?: -1L

    /**
     * Playback stops only when the whole app has left the foreground, not when one of its screens
     * opens another.
     */
    fun onActivityStopped() {
        // A screen that opens another screen leaves the app in the foreground, so the sound keeps
        // playing.
        if (!RingtoneUtils.isAppInForeground()) {
            stop()
        }
    }
}
