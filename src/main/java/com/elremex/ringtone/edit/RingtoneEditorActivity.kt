/*
 * Lets the user pick a section of an audio file, preview it through PlaybackService and save it as
 * a new ringtone entry in MediaStore. onCreate registers for playback events, starts
 * PlaybackService loading and decodes the file in LoadRingtoneTask. onEditorReady runs after
 * decoding and after the prepared event, and finishes setup only once both have happened. The
 * selection is kept as startMs/endMs and as pixel positions startX/endX: buttons change the
 * milliseconds and updateUi derives the pixels, while marker drags change the pixels and
 * updateRangeFromPixels converts them back. Saving runs from the menu through showSaveDialog,
 * makeOutputPath and SaveRingtoneTask, and then saveToMediaStore opens MyWorkActivity.
 */
package com.elremex.ringtone.edit

import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AbsoluteLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import audio.edit.sound.SoundFile
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.elremex.ringtone.R
import com.elremex.ringtone.local2.LocalSongs
import com.elremex.ringtone.service.PlaybackService
import com.elremex.ringtone.ui_utils.waveform.MarkerView
import com.elremex.ringtone.ui_utils.waveform.WaveformView
import com.elremex.ringtone.utils.AnalyticsEvents
import com.elremex.ringtone.utils.AppPrefs
import com.elremex.ringtone.utils.EventBus
import com.elremex.ringtone.utils.EventObserver
import com.elremex.ringtone.utils.FileUtils
import com.elremex.ringtone.utils.RingtoneConfig
import com.elremex.ringtone.utils.RingtoneUtils
import com.elremex.ringtone.utils.TaskRunner
import java.io.File
import java.io.RandomAccessFile

/**
 * Also an EventObserver, so playback preparation and position updates from EventBus arrive in
 * onEvent on this activity.
 */
class RingtoneEditorActivity : AppCompatActivity(), EventObserver {

    /**
     * Written by LoadRingtoneTask on its background thread and null until decoding returns a file;
     * read by onEditorReady and SaveRingtoneTask.
     */
    private var soundFile: SoundFile? = null
    /**
     * Pixel positions of the selection edges on the waveform; updateMarkerPixels derives them from
     * startMs/endMs, and marker drags set them directly.
     */
    private var startX = 0
    private var endX = 0
    /**
     * Rightmost pixel a marker may reach; comes from the waveform in onEditorReady, or the screen
     * width if the waveform reports 0.
     */
    private var maxX = 0
    /**
     * Selection bounds in milliseconds; these are what SaveRingtoneTask turns into frames and what
     * saveToMediaStore uses for the duration.
     */
    private var startMs = 0
    private var endMs = 0
    /**
     * Taken from PlaybackService once the editor is ready; caps endMs in the fine-tune, forward
     * and drag conversions.
     */
    private var durationMs = 0
    /**
     * Fade length in seconds, set from the fade seek bar as progress / 10.0; only passed to the
     * writer for mp3 input.
     */
    private var fadeLength = 0.0
    /**
     * Vertical placement of the markers: the start marker sits this far from the top, the end
     * marker this far above the waveform's bottom; both are 10 dp, set in setupListeners.
     */
    private var markerTopY = 0
    private var markerBottomMargin = 0
    /**
     * Finger x and both marker pixels captured at drag start, so each move applies the total
     * offset from these anchors instead of adding up small steps.
     */
    private var dragStartX = 0f
    private var startPosAtDragStart = 0
    private var endPosAtDragStart = 0
    private var progressDialog: ProgressDialog? = null
    /**
     * Values for dragMode, which tells updateRangeFromPixels which bounds to recompute;
     * onMarkerDragEnd sets it back to modeNone.
     */
    private val modeNone = 0
    private val modeStart = 1
    private val modeEnd = 2
    private var dragMode = modeNone
    /**
     * Set when the playbackPrepared event arrives; onEditorReady needs it together with a non-null
     * soundFile.
     */
    private var soundFileReady = false
    /**
     * Read from the launching intent in onCreate; extension keeps its leading dot, e.g.
     * "/music/song.mp3" gives ".mp3".
     */
    lateinit var audioPath: String
    lateinit var audioTitle: String
    lateinit var extension: String

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_edit)

        // Both registrations are undone in onDestroy; events are handled in onEvent.
        EventBus.addObserver(EventBus.playbackPrepared,this)
        EventBus.addObserver(EventBus.playbackPosition,this)

        // The "path" and "title" extras are required: a missing one makes the !! throw
        // NullPointerException and the activity fails to start.
        audioPath = intent.getStringExtra("path")!!
        audioTitle = intent.getStringExtra("title")!!
        extension = getExtension(audioPath)

        // Playback preparation runs alongside decoding; its prepared event is one of the two
        // conditions onEditorReady waits for.
        PlaybackService.load(audioPath)

        setupListeners()
        setupToolbar()

        // Posting to the waveform puts the block on the UI thread's queue after the view is
        // attached, so the progress dialog opens over the shown screen before decoding starts.
        findViewById<WaveformView>(R.id.waveform).post(object : Runnable {

            override fun run() {
                this@RingtoneEditorActivity.progressDialog = ProgressDialog.show(
                    this@RingtoneEditorActivity,
                    "Loading", "Please wait a second...", true
                )
                // The dialog opened above is dismissed either by onEditorReady or by the failure
                // branch of LoadRingtoneTask.
                TaskRunner.execute(LoadRingtoneTask(), arrayOf(this@RingtoneEditorActivity.audioPath))
            }
        })
    }

    // Get Extension of the original audio file
    private fun getExtension(path: String) = path.substring(path.lastIndexOf('.'), path.length)

    // Format the seconds that will be displayed to user
    private fun formatSeconds(ms: Int) = String.format("%.2f", (ms.toFloat() / 1000))

    // Save Ringtone
    private fun saveRingtone(title: String) {
        RingtoneUtils.logMessage("saveRingtone "+title)
        val outputPath: String? = makeOutputPath(title, extension)
        // Show error on null
        if (outputPath == null) {
            Toast.makeText(this, R.string.unable_to_save_ringtone, Toast.LENGTH_LONG).show()
            return
        }
        // Arguments are positional: SaveRingtoneTask reads index 0 as the output path and index 1
        // as the title.
        TaskRunner.execute(SaveRingtoneTask(), arrayOf(outputPath,title))
    }

    // First path in the edit folder that doesn't exist yet, numbered if the plain name is taken
    private fun makeOutputPath(sequence: CharSequence, suffix: String): String? {
        // Stays null unless a free name is found; saveRingtone turns null into an error toast.
        var str: String? = null
        val str2 = RingtoneUtils.getEditDir()
        // Creates the edit folder if needed, so the existence checks below only fail for missing
        // files.
        File(str2).mkdirs()
        val stringBuilder = StringBuilder()
        var index = 0
        // Every character that is not a letter or digit becomes '_', so "Ring-01 x" becomes
        // "Ring_01_x".
        for (length in sequence.indices) {
            if (sequence[length].isLetterOrDigit()) {
                stringBuilder.append(sequence[length])
            } else {
                stringBuilder.append("_")
            }
        }
        // Tries at most 100 names: the plain name first, then the name with 1 to 99 appended
        // before the suffix, e.g. "Ring_01_x.mp3", "Ring_01_x1.mp3", "Ring_01_x2.mp3".
        while (index <= 99) {
            val stringBuilder2 = StringBuilder()
            if (index > 0) {
                stringBuilder2.append(str2)
                stringBuilder2.append('/')
                stringBuilder2.append(stringBuilder)
                stringBuilder2.append(index)
            } else {
                stringBuilder2.append(str2)
                stringBuilder2.append('/')
                stringBuilder2.append(stringBuilder)
            }
            val candidate = stringBuilder2.append(suffix).toString()
            try {
                // Opening for reading succeeds only if the file exists, so success means the name
                // is taken; any exception counts the candidate as free.
                RandomAccessFile(File(candidate), "r").close()
                index++
            } catch (e: Exception) {
                str = candidate
                break
            }
        }
        return str
    }

    /**
     * The dialog can't be cancelled, so the only way out is Quit, which finishes the activity.
     */
    private fun showUnsupportedDialog() {
        val builder = MaterialDialog.Builder(this)
        builder.title("Error")
        builder.content("Sorry. This file is not supported")
        builder.positiveText("Quit").onPositive(object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                this@RingtoneEditorActivity.finish()
            }

        })
        builder.cancelable(false)
        builder.show()
    }

    private fun setupToolbar() {
        // The toolbar becomes the action bar first, so the up arrow and title below apply to it.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).title = this@RingtoneEditorActivity.audioTitle
    }

    private fun setupListeners() {
        // Converted once here because updateUi uses these pixel offsets on every refresh.
        markerTopY = RingtoneUtils.dpToPx(this, 10f)
        markerBottomMargin = RingtoneUtils.dpToPx(this, 10f)

        // Every callback of this listener is empty, so scrolling and scaling events from the
        // waveform change nothing here.
        findViewById<WaveformView>(R.id.waveform).setListener(EmptyWaveformListener())

        // One listener serves both markers; it tells them apart by comparing the marker with the
        // start marker view.
        val markerDragListener = MarkerDragListener()
        findViewById<MarkerView>(R.id.startmarker).setListener(markerDragListener)
        findViewById<MarkerView>(R.id.endmarker).setListener(markerDragListener)

        // Start back button
        findViewById<AppCompatImageButton>(R.id.start_fine_tuning_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Fine tuning moves in 10 ms steps. Start stays within 0..endMs and end within
                // startMs..durationMs, e.g. a start of 5 ms stepped back gives -5, clamped to 0.
                this@RingtoneEditorActivity.startMs -= 10
                if (this@RingtoneEditorActivity.startMs < 0) {
                    this@RingtoneEditorActivity.startMs = 0
                }
                this@RingtoneEditorActivity.updateUi()
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.microAdjustStart)

            }
        })

        // Start forward button
        findViewById<AppCompatImageButton>(R.id.start_fine_tuning_forward).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                this@RingtoneEditorActivity.startMs = this@RingtoneEditorActivity.startMs + 10
                if (this@RingtoneEditorActivity.startMs > this@RingtoneEditorActivity.endMs) {
                    this@RingtoneEditorActivity.startMs = this@RingtoneEditorActivity.endMs
                }
                this@RingtoneEditorActivity.updateUi()
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.microAdjustStart)
            }
        })

        // End back button
        findViewById<AppCompatImageButton>(R.id.end_fine_tuning_back).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                this@RingtoneEditorActivity.endMs = this@RingtoneEditorActivity.endMs - 10
                if (this@RingtoneEditorActivity.endMs < this@RingtoneEditorActivity.startMs) {
                    this@RingtoneEditorActivity.endMs = this@RingtoneEditorActivity.startMs
                }
                this@RingtoneEditorActivity.updateUi()
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.microAdjustEnd)
            }
        })

        // End forward button
        findViewById<AppCompatImageButton>(R.id.end_fine_tuning_forward).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                this@RingtoneEditorActivity.endMs = this@RingtoneEditorActivity.endMs + 10
                if (this@RingtoneEditorActivity.endMs > this@RingtoneEditorActivity.durationMs) {
                    this@RingtoneEditorActivity.endMs = this@RingtoneEditorActivity.durationMs
                }
                this@RingtoneEditorActivity.updateUi()
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.microAdjustEnd)
            }
        })

        // Set-start and set-end stay disabled until playback starts; onPlaybackStarted enables
        // them and onPlaybackStopped disables them again.
        findViewById<LinearLayout>(R.id.btn_set_start).isEnabled = false
        findViewById<AppCompatImageView>(R.id.btn_set_start_icon).isEnabled = false
        findViewById<TextView>(R.id.btn_set_start_txt).isEnabled = false
        findViewById<LinearLayout>(R.id.btn_set_start).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // Uses the current playback position directly; updateUi then moves the markers and
                // seeks back to startMs if the playhead is at or past endMs.
                this@RingtoneEditorActivity.startMs = PlaybackService.getPosition()
                this@RingtoneEditorActivity.updateUi()
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.setStart)
            }
        })

        findViewById<LinearLayout>(R.id.btn_set_end).isEnabled = false
        findViewById<AppCompatImageView>(R.id.btn_set_end_icon).isEnabled = false
        findViewById<TextView>(R.id.btn_set_end_txt).isEnabled = false
        findViewById<LinearLayout>(R.id.btn_set_end).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                this@RingtoneEditorActivity.endMs = PlaybackService.getPosition()
                this@RingtoneEditorActivity.updateUi()
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.setEnd)
            }
        })

        findViewById<AppCompatImageButton>(R.id.btn_play).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // The play button toggles: the stop and start helpers swap its icon, the button
                // states and the playback state.
                if (PlaybackService.isPlaying()) {
                    this@RingtoneEditorActivity.onPlaybackStopped()
                } else {
                    this@RingtoneEditorActivity.onPlaybackStarted()
                }
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.playPause)

            }
        })

        findViewById<View>(R.id.btn_back).isEnabled=false
        findViewById<View>(R.id.btn_back).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // Jumps back 5 s, but stops at startMs when the playhead is past the start.
                // Example: start 10000, position 12000 gives 7000, raised to 10000; start 10000,
                // position 3000 gives -2000, raised to 0.
                var back = PlaybackService.getPosition() - 5000
                if (this@RingtoneEditorActivity.startMs < PlaybackService.getPosition() && back < this@RingtoneEditorActivity.startMs) {
                    back = this@RingtoneEditorActivity.startMs
                } else if (back < 0) {
                    back = 0
                }
                PlaybackService.seekTo(back)
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.back)
            }
        })

        findViewById<View>(R.id.btn_forward).isEnabled=false
        findViewById<View>(R.id.btn_forward).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // Jumps forward 5 s, stopping at endMs when the playhead is before the end.
                // Example: end 32000, position 30000 gives 35000, lowered to 32000; a playhead
                // already past the end is capped only at durationMs.
                var forward = PlaybackService.getPosition() + 5000
                if (this@RingtoneEditorActivity.endMs > PlaybackService.getPosition() && forward > this@RingtoneEditorActivity.endMs) {
                    forward = this@RingtoneEditorActivity.endMs
                } else if (forward > this@RingtoneEditorActivity.durationMs) {
                    forward = this@RingtoneEditorActivity.durationMs
                }
                PlaybackService.seekTo(forward)
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.forward)
            }
        })

        // Fade
        findViewById<AppCompatSeekBar>(R.id.seekbar_fade).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                //4s with progress of 40
                fadeLength = progress / 10.0
                findViewById<TextView>(R.id.fade_sec).setText(String.format("%.1fs", fadeLength))
            }
        })


    }

    private fun onEditorReady() {
        // Called after decoding and again on the prepared event; only the second of the two calls
        // passes this check and finishes setup.
        if (soundFile != null && soundFileReady) {
            findViewById<WaveformView>(R.id.waveform).setSoundFile(soundFile)
            maxX = findViewById<WaveformView>(R.id.waveform).getMaxPos()
            // A waveform that reports 0 falls back to the screen width, so clampPixel never pins
            // markers at pixel 0.
            if (maxX == 0) {
                maxX = RingtoneConfig.getScreenWidth()
            }
            // The duration comes from the player, not the decoder, and must be set before
            // resetRange, which reads it.
            durationMs = PlaybackService.getDuration()
            resetRange()
            findViewById<MarkerView>(R.id.startmarker).setVisibility(View.VISIBLE)
            findViewById<MarkerView>(R.id.endmarker).setVisibility(View.VISIBLE)
            updateUi()
            progressDialog?.dismiss()
        }
    }

    private fun resetRange() {
        this.startMs = 0
        // The default selection is the first 40 s, or the whole file if shorter: a 25000 ms file
        // gives 0..25000, a 90000 ms file 0..40000.
        this.endMs = if (40000 <= this.durationMs) 40000 else this.durationMs
        updateMarkerPixels()
    }

    private fun showSaveDialog() {
        // Pauses the preview first, so it doesn't keep playing behind the dialog.
        if (PlaybackService.isPlaying()) {
            onPlaybackStopped()
        }
        val builder = MaterialDialog.Builder(this)
        builder.title(R.string.save_as)
        // Prefills "<title>_0", and the false argument rejects empty input; together with
        // inputRange the name must be 1 to 40 characters.
        builder.input(null, "" + this.audioTitle + "_0", false, object : MaterialDialog.InputCallback {
            override fun onInput(dialog: MaterialDialog, sequence: CharSequence) {
                this@RingtoneEditorActivity.saveRingtone(sequence.toString())
            }


        })
        builder.inputRange(1, 40)
        builder.negativeText(R.string.cancel)
        builder.positiveText(R.string.ok)
        builder.show()
    }

    // Playback Started
    private fun onPlaybackStarted() {
        findViewById<AppCompatImageButton>(R.id.btn_play).setImageResource(R.drawable.ic_my_pause_)
        findViewById<LinearLayout>(R.id.btn_set_start).isEnabled = true
        findViewById<LinearLayout>(R.id.btn_set_end).isEnabled = true
        findViewById<TextView>(R.id.btn_set_start_txt).isEnabled = true
        findViewById<AppCompatImageView>(R.id.btn_set_start_icon).isEnabled = true
        findViewById<AppCompatImageView>(R.id.btn_set_end_icon).isEnabled = true
        findViewById<TextView>(R.id.btn_set_end_txt).isEnabled = true
        findViewById<View>(R.id.btn_back).isEnabled=true
        findViewById<View>(R.id.btn_forward).isEnabled=true
        // Starts and then seeks to startMs, so every preview begins at the start of the selection.
        PlaybackService.play()
        PlaybackService.seekTo(startMs)
    }

    // Playback stopped
    private fun onPlaybackStopped() {
        findViewById<AppCompatImageButton>(R.id.btn_play).setImageResource(R.drawable.ic_my_perlisen)
        findViewById<LinearLayout>(R.id.btn_set_start).isEnabled = false
        findViewById<TextView>(R.id.btn_set_start_txt).isEnabled = false
        findViewById<AppCompatImageView>(R.id.btn_set_start_icon).isEnabled = false
        findViewById<LinearLayout>(R.id.btn_set_end).isEnabled = false
        findViewById<AppCompatImageView>(R.id.btn_set_end_icon).isEnabled = false
        findViewById<TextView>(R.id.btn_set_end_txt).isEnabled = false
        findViewById<View>(R.id.btn_back).isEnabled=false
        findViewById<View>(R.id.btn_forward).isEnabled=false
        // Pausing keeps the position; the next play still seeks to startMs.
        PlaybackService.pause()
        findViewById<WaveformView>(R.id.waveform).setPlayback(-1)
        updateUi()
    }

    /**
     * Synchronized on the activity; it is called from click handlers, marker drags and playback
     * position events.
     */
    @Synchronized
    private fun updateUi() {
        // Pixels are recomputed from milliseconds first, so changes made by the buttons and events
        // show up in the marker positions.
        updateMarkerPixels()
        findViewById<WaveformView>(R.id.waveform).setSelection(startX, endX)
        findViewById<WaveformView>(R.id.waveform).invalidate()
        // Subtracting half the marker width centres each marker on its selection edge.
        val startMarkerX = startX - (findViewById<MarkerView>(R.id.startmarker).getWidth() / 2)
        val endMarkerX = endX - (findViewById<MarkerView>(R.id.endmarker).getWidth() / 2)
        // Newer platforms move the markers with setX/setY; older ones replace their AbsoluteLayout
        // params with the same positions.
        if (RingtoneUtils.isHoneycombOrLater()) {
            findViewById<MarkerView>(R.id.startmarker).setX(startMarkerX.toFloat())
            findViewById<MarkerView>(R.id.startmarker).setY(markerTopY.toFloat())
            findViewById<MarkerView>(R.id.endmarker).setX(endMarkerX.toFloat())
            // The end marker sits at the bottom: with a 300 px waveform, a 40 px marker and a 30
            // px margin it goes at y = 230.
            findViewById<MarkerView>(R.id.endmarker).setY(((this@RingtoneEditorActivity.findViewById<WaveformView>(R.id.waveform).getHeight() - this.findViewById<MarkerView>(R.id.endmarker).getHeight()) - markerBottomMargin).toFloat())
        } else {
            findViewById<MarkerView>(R.id.startmarker).setLayoutParams(
                AbsoluteLayout.LayoutParams(
                    findViewById<MarkerView>(R.id.startmarker).getLayoutParams().width,
                    findViewById<MarkerView>(R.id.startmarker).getLayoutParams().height,startMarkerX,markerTopY))
            findViewById<MarkerView>(R.id.endmarker).setLayoutParams(
                AbsoluteLayout.LayoutParams(
                    findViewById<MarkerView>(R.id.endmarker).getLayoutParams().width,
                    findViewById<MarkerView>(R.id.endmarker).getLayoutParams().height,endMarkerX,((this@RingtoneEditorActivity.findViewById<WaveformView>(R.id.waveform).getHeight())-this.findViewById<MarkerView>(R.id.endmarker).getHeight())-markerBottomMargin))
        }
        findViewById<TextView>(R.id.start_time).setText(" " + formatSeconds(this.startMs) + " s")
        findViewById<TextView>(R.id.end_time).setText(" " + formatSeconds(this.endMs) + " s")
        findViewById<TextView>(R.id.duration_time).setText(" " + formatSeconds(this.endMs - this.startMs) + " s")
        // Runs on every position event as well, so a preview that reaches endMs jumps back to
        // startMs and loops inside the selection.
        if (PlaybackService.getPosition() >= this.endMs) {
            PlaybackService.seekTo(this.startMs)
        }
    }

    private fun updateMarkerPixels() {
        this.startX = findViewById<WaveformView>(R.id.waveform).millisecsToPixels(this.startMs)
        val timeMillisecsToPixels = findViewById<WaveformView>(R.id.waveform).millisecsToPixels(this.endMs)
        this.endX = timeMillisecsToPixels
        // Only the end pixel is capped at maxX; the start pixel is used as the waveform converts
        // it.
        if (timeMillisecsToPixels > this.maxX) {
            this.endX = this.maxX
        }
    }

    /**
     * Caps the converted time at durationMs; there is no lower cap here because clampPixel already
     * keeps x at 0 or more during drags.
     */
    private fun pixelsToClampedMillisecs(x: Int): Int {
        val millisecs = findViewById<WaveformView>(R.id.waveform).pixelsToMillisecs(x)
        return if (millisecs > this.durationMs) this.durationMs else millisecs
    }

    // Dragging the start marker moves both markers, dragging the end marker only the end
    private fun updateRangeFromPixels() {
        // With modeNone neither bound changes.
        when (this.dragMode) {
            this.modeStart -> {
                this.startMs = pixelsToClampedMillisecs(this.startX)
                this.endMs = pixelsToClampedMillisecs(this.endX)
            }
            this.modeEnd -> this.endMs = pixelsToClampedMillisecs(this.endX)
        }
    }

    private fun clampPixel(x: Int): Int {
        // Keeps x within 0..maxX, e.g. with maxX 1000, -20 becomes 0 and 1200 becomes 1000.
        return if (x < 0) 0 else if (x > this.maxX) this.maxX else x
    }

    inner class LoadRingtoneTask: AsyncTask<String, Void, Boolean>() {

        /**
         * Runs off the UI thread; the result is true only when SoundFile.create neither throws nor
         * returns null.
         */
        override fun doInBackground(vararg inputFile: String): Boolean {
            try {
                soundFile = SoundFile.create(inputFile[0], SoundFile.ProgressListener { true })
            } catch (e: Exception) {
                return false
            }
            if (soundFile == null) {
                return false
            } else {
                return true
            }
        }


        /**
         * Runs on the UI thread, so the dialogs and views can be touched from here on.
         */
        override fun onPostExecute(result: Boolean) {
            onLoadComplete(result)
        }

        private fun onLoadComplete(result: Boolean) {
            RingtoneUtils.logMessage("Editor post $result")
            if (result) {
                onEditorReady()
            } else {
                // The file could not be loaded: show an error dialog
                showUnsupportedDialog()
                // Dismissed here on failure; on success onEditorReady dismisses it, but only once
                // playback is also prepared.
                progressDialog?.dismiss()
            }
        }
    }

    inner class EmptyWaveformListener : WaveformView.OnWaveformListener{

        override fun onScrollEnd() {

        }

        override fun onScrollStart(x: Float) {

        }

        override fun onTimeScaleFinished() {

        }

        override fun onScrollChanged(pos: Float) {

        }

        override fun onTimeScaleChanged(scalePct: Float) {

        }
    }

    inner class MarkerDragListener: MarkerView.OnMarkerListener{
        /**
         * Anchors the drag; onMarkerDragMove measures every later x against these values.
         */
        override fun onMarkerDragStart(marker: MarkerView?, x: Float) {
            this@RingtoneEditorActivity.dragStartX = x
            this@RingtoneEditorActivity.startPosAtDragStart = this@RingtoneEditorActivity.startX
            this@RingtoneEditorActivity.endPosAtDragStart = this@RingtoneEditorActivity.endX
            if (marker == this@RingtoneEditorActivity.findViewById<MarkerView>(R.id.startmarker)){
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.adjustLeft)
            }else{
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.adjustRight)
            }
        }

        override fun onMarkerMoveKey(marker: MarkerView?, direction: Int) {
        }

        override fun onMarkerTap(marker: MarkerView?) {
        }

        override fun onMarkerFocus(marker: MarkerView) {

        }

        override fun onMarkerKey(marker: MarkerView?, keyCode: Int) {
        }

        override fun onMarkerFocusLost() {
        }

        override fun onMarkerDragEnd(marker: MarkerView) {
            // Clears the mode, so updateRangeFromPixels has nothing to recompute until the next
            // move.
            dragMode = modeNone
        }

        override fun onMarkerTouchEnd() {
        }

        override fun onMarkerDragMove(marker: MarkerView, x: Float) {
            // Dragging the start marker shifts both edges by the same offset, each clamped on its
            // own: start 100, end 400, maxX 500 and offset +150 give 250 and 500, shrinking the
            // width.
            val offset = x - this@RingtoneEditorActivity.dragStartX
            if (marker == this@RingtoneEditorActivity.findViewById<MarkerView>(R.id.startmarker)) {
                this@RingtoneEditorActivity.startX = this@RingtoneEditorActivity.clampPixel((this@RingtoneEditorActivity.startPosAtDragStart + offset).toInt())
                this@RingtoneEditorActivity.endX = this@RingtoneEditorActivity.clampPixel((this@RingtoneEditorActivity.endPosAtDragStart + offset).toInt())
                dragMode = modeStart
            } else {
                this@RingtoneEditorActivity.endX = this@RingtoneEditorActivity.clampPixel((this@RingtoneEditorActivity.endPosAtDragStart + offset).toInt())
                // The end marker moves alone and can't pass the start, so a zero-length selection
                // is the smallest possible.
                if (this@RingtoneEditorActivity.endX < this@RingtoneEditorActivity.startX) {
                    this@RingtoneEditorActivity.endX = this@RingtoneEditorActivity.startX
                }
                dragMode = modeEnd
            }
            // Pixels are turned into milliseconds first; updateUi then derives the pixels again
            // from those milliseconds.
            updateRangeFromPixels()
            this@RingtoneEditorActivity.updateUi()
        }

    }

    /**
     * Params are positional, output path then title, as built in saveRingtone.
     */
    inner class SaveRingtoneTask() : AsyncTask<String, Void, Boolean>() {
        lateinit var outPath: String
        lateinit var saveDialog: MaterialDialog
        lateinit var title: String

        override fun doInBackground(vararg strings: String): Boolean {
            // Frame positions come from the waveform's conversion of the selection; the written
            // length is endFrame - startFrame.
            val startFrame = findViewById<WaveformView>(R.id.waveform).millisecsToFrames(this@RingtoneEditorActivity.startMs)
            val endFrame = findViewById<WaveformView>(R.id.waveform).millisecsToFrames(this@RingtoneEditorActivity.endMs)
            this.outPath = strings[0]
            this.title = strings[1]
            val outputFile = File(this.outPath)
            try {
                // Only mp3 input is written with the fade length; other formats are cut without a
                // fade.
                if (FileUtils.getFileExtension(this@RingtoneEditorActivity.audioPath) == "mp3") {
                    soundFile?.writeFileWithFade(outputFile, startFrame, endFrame - startFrame, this@RingtoneEditorActivity.fadeLength, 100)
                } else {
                    soundFile?.writeFile(outputFile, startFrame, endFrame - startFrame)
                }
                // Decoding the written file again means a file that can't be read back counts as a
                // failed save.
                SoundFile.create(outPath, SoundFile.ProgressListener { true })
            } catch (e: Exception) {
                return false
            }
            return true
        }

        override fun onPostExecute(result: Boolean) {
            onSaveComplete(result)
        }

        // Task Started
        override fun onPreExecute() {
            super.onPreExecute()
            val builder = MaterialDialog.Builder(this@RingtoneEditorActivity)
            builder.title("Saving")
            builder.content("Please wait...")
            builder.progress(true,0)
            saveDialog = builder.show()
           }

        fun onSaveComplete(result: Boolean) {
            super.onPostExecute(result)
            saveDialog.dismiss()
            // Only a successful write reaches MediaStore; a failure just closes the progress
            // dialog.
            if (result) {
                saveToMediaStore(this.title, this.outPath)
            }
        }
    }

    private fun saveToMediaStore(title: String,outPath: String) {
        val newFile = File(outPath)
        // Files of 512 bytes or less are deleted and reported as too small instead of being
        // registered.
        if (newFile.length() <= 512) {
            newFile.delete()
            Toast.makeText(this, R.string.too_small_error, Toast.LENGTH_LONG).show()
            return
        }
        val fileSize = newFile.length()
        // The app's name is stored as the artist of every saved ringtone.
        val artist = ""+resources.getText(R.string.app_name)
        val values = ContentValues()

        values.put(MediaStore.MediaColumns.DATA, outPath)
        values.put(MediaStore.MediaColumns.TITLE, title)
        values.put(MediaStore.MediaColumns.SIZE, fileSize)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
        values.put(MediaStore.Audio.Media.ARTIST, artist)
        // The duration stored is the selected length in milliseconds, endMs - startMs.
        values.put(MediaStore.Audio.Media.DURATION, (this.endMs - this.startMs))
        // The entry is flagged as a ringtone, notification, alarm and music all at once.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true)
        values.put(MediaStore.Audio.Media.IS_ALARM, true)
        values.put(MediaStore.Audio.Media.IS_MUSIC, true)

        val newUri = contentResolver.insert(
            MediaStore.Audio.Media.getContentUriForPath(outPath),
            values
        )
        // The new row id is the last segment of the returned Uri; the !! throws if the insert
        // returns null, and a missing segment gives -1.
        val createdRingtoneId = newUri!!.lastPathSegment?.toLong() ?: -1L
        if (createdRingtoneId >= 0) {
            // Only a valid id is marked in AppPrefs as one of the user's works.
            AppPrefs.setWork(createdRingtoneId, true)
        }
        RingtoneUtils.logMessage("save ringtone success " + createdRingtoneId)
        // Refreshes the local song cache before opening MyWorkActivity, then closes the editor.
        LocalSongs.refreshCache()
        val myWorks = Intent(this, MyWorkActivity::class.java)
        startActivity(myWorks)
        finish()
    }

    override fun onStop() {
        super.onStop()
        // Pauses the preview when the activity leaves the screen, through the same helper as the
        // play button, so the controls are reset too.
        if (PlaybackService.isPlaying()){
            onPlaybackStopped()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Removes the observers added in onCreate.
        EventBus.removeObserver(EventBus.playbackPrepared,this)
        EventBus.removeObserver(EventBus.playbackPosition,this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit, menu)
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_save -> {
                this.showSaveDialog()
                AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.save)
                // The fade event is recorded when the save dialog opens with a fade set, whether
                // or not the save is then confirmed.
                if (this.fadeLength > 0){
                    AnalyticsEvents.recordRingtoneEvent(AnalyticsEvents.edit,AnalyticsEvents.fade)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }



    override fun onEvent(eventCode: Int, obj: Any?) {
        // Marks playback as prepared; onEditorReady finishes setup only if decoding has already
        // succeeded.
        if (eventCode == EventBus.playbackPrepared){ // Editor is ready
            RingtoneUtils.logMessage("Editor message prepared")
            soundFileReady = true
            onEditorReady()
        }else if(eventCode == EventBus.playbackPosition){
            // Position events carry the playhead in milliseconds; it is drawn as a pixel on the
            // waveform, and updateUi loops playback back to startMs at the selection end.
            val time = obj as Int
            findViewById<WaveformView>(R.id.waveform)?.setPlayback(findViewById<WaveformView>(R.id.waveform).millisecsToPixels(time))
            updateUi()
        }
    }
}
