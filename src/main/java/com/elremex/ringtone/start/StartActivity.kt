/*
 * Shows a splash screen, decides where ringtone data comes from, then opens the main screen.
 * onCreate records the screen size, sizes the icon and starts MusicService. With a network it runs
 * InitTask to fetch a remote value; without one it checks for a downloaded file. Every path ends
 * in prepareData, which loads ringtones and posts a launch of MainActivity three seconds later.
 * onDestroy cancels that launch if it is still pending.
 */
package com.elremex.ringtone.start

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.elremex.ringtone.R
import com.elremex.ringtone.ResourceIds
import com.elremex.ringtone.RingtoneApp
import com.elremex.ringtone.main.MainActivity
import com.elremex.ringtone.service.MusicService
import com.elremex.ringtone.utils.AppPrefs
import com.elremex.ringtone.utils.RingtoneConfig
import com.elremex.ringtone.utils.RingtoneStore
import com.elremex.ringtone.utils.RingtoneUtils
import com.elremex.ringtone.utils.TaskRunner
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import java.io.File

class StartActivity : AppCompatActivity() {
    /**
     * Created on the main thread, so the delayed launch runs there; onDestroy clears it.
     */
    private val handler = Handler()

    /**
     * Fetches a remote value off the main thread, then uses it on the main thread to pick the data
     * source.
     */
    inner class InitTask : AsyncTask<Unit, Void, Int>() {
        override fun doInBackground(vararg params: Unit): Int {
            return RingtoneUtils.fetchRemoteValue()
        }

        override fun onPostExecute(result: Int) {
            handleResult(result)
        }

        protected fun handleResult(value: Int) {
            super.onPostExecute(value)
            val localVersion = value

            val downloadListener = object : FileDownloadListener() {
                // Stores the fetched value only after the download finishes, so after a failure
                // the stored version still differs and the next start downloads again.
                override fun completed(task: BaseDownloadTask?) {
                    AppPrefs.setLocalVersion(value)
                    this@StartActivity.prepareData(false)
                }

                override fun error(task: BaseDownloadTask?, throwable: Throwable?) {
                    // On failure, falls back to the file already on disk, or to the defaults if
                    // there is none.
                    this@StartActivity.checkDataFiles()
                }

                override fun warn(task: BaseDownloadTask?) {}

                override fun paused(task: BaseDownloadTask?, currentOffset: Int, totalLength: Int) {}

                override fun pending(task: BaseDownloadTask?, currentOffset: Int, totalLength: Int) {}

                override fun progress(task: BaseDownloadTask?, currentOffset: Int, totalLength: Int) {
                    RingtoneUtils.logMessage("sofar $currentOffset total $totalLength")
                }
            }

            when {
                // For example, with default version 1 and stored version 3, a fetched 1 loads the
                // defaults, 3 loads the stored file, and 4 starts a download.
                localVersion != AppPrefs.getDefaultLocalVersion() ->
                    if (localVersion != AppPrefs.getLocalVersion()) {
                        RingtoneUtils.downloadRingtoneBin(downloadListener)
                    } else {
                        prepareData(false)
                    }
                else -> prepareData(true)
            }
        }
    }

    /**
     * Loads ringtones from the defaults when useDefault is true and from the downloaded file
     * otherwise, then schedules the main screen.
     */
    private fun prepareData(useDefault: Boolean) {
        RingtoneStore.loadRingtones(this, useDefault)
        this.openMainDelayed()
    }

    private fun setupStartIcon() {
        val startIcon = this.findViewById<ImageView>(ResourceIds.start_icon)
        val layoutParams = startIcon.layoutParams as RelativeLayout.LayoutParams
        // For a 1080 by 1920 screen: width 540, height 540 * 19 / 16 = 641 after integer
        // truncation, and topMargin (1920 - 641) * 4 / 9 = 568.
        layoutParams.width = RingtoneConfig.getScreenWidth() / 2
        layoutParams.height = RingtoneConfig.getScreenWidth() / 2 * 19 / 16
        layoutParams.topMargin = (RingtoneConfig.getScreenHeight() - layoutParams.height) * 4 / 9
    }

    /**
     * Opens MainActivity after 3 s and finishes the splash, so Back does not return to it.
     */
    private fun openMainDelayed() {
        handler.postDelayed(
            {
                this@StartActivity.startActivity(Intent(this@StartActivity, MainActivity::class.java))
                this@StartActivity.finish()
            },
            3000L
        )
    }

    /**
     * Picks the source by whether the bin file exists in filesDir; any exception during the check
     * falls back to the defaults.
     */
    private fun checkDataFiles() {
        try {
            var file = filesDir
            val sb = file.absolutePath + File.separator + RingtoneConfig.getBinFileName()
            file = File(sb)
            if (file.exists()) {
                this.prepareData(false)
            } else {
                this.prepareData(true)
            }
        } catch (e: Exception) {
            this.prepareData(true)
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        val metrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(metrics)

        // The screen size is stored before setupStartIcon, which reads it.
        RingtoneConfig.setScreenWidth(metrics.widthPixels)
        RingtoneConfig.setScreenHeight(metrics.heightPixels)
        RingtoneConfig.ignoreFloat(metrics.density)

        setupStartIcon()
        MusicService.init(RingtoneApp.appContext)

        // Without a network, skips the fetch and goes straight to local data.
        if (RingtoneUtils.isNetworkAvailable()) {
            TaskRunner.execute(InitTask())
        } else {
            this.checkDataFiles()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The main screen opens only from a splash that is still there.
        handler.removeCallbacksAndMessages(null)
    }
}
