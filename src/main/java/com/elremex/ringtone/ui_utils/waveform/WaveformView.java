/*
 * Draws a sound file's frame gains as one vertical bar per pixel, tints the selection, draws a
 * playhead line, and converts between milliseconds, frames and pixels. setSoundFile computes
 * normalised levels once. onDraw then gives each pixel the loudest level among the frames it
 * covers. Milliseconds become frames through the sample rate and samples per frame, and frames
 * become pixels through the width divided by the frame count. Touches reach the listener as scroll
 * positions or, with two fingers, as a time-scale percentage.
 */
package com.elremex.ringtone.ui_utils.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import audio.edit.sound.SoundFile;

/**
 * The sound file's waveform, fitted to the view's width: pixel 0 is the file's start and getMaxPos()
 * (the width) its end. Before the view is laid out one pixel stands for one frame. Before setSoundFile
 * every conversion returns 0.
 */
public class WaveformView extends View {

    public interface OnWaveformListener {
        void onScrollStart(float x);

        void onScrollChanged(float pos);

        void onScrollEnd();

        /** The spread of a two-finger gesture in percent of its spread at the start. */
        void onTimeScaleChanged(float scalePct);

        void onTimeScaleFinished();
    }

    private final Paint linePaint = new Paint();
    private final Paint selectedLinePaint = new Paint();
    private final Paint selectedBgPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private SoundFile soundFile;
    /** Each frame's gain scaled to 0..1. */
    private float[] levels;
    /**
     * Selection bounds in pixels: bars from start up to, but not including, end are tinted.
     */
    private int selectionStart;
    private int selectionEnd;
    private int playbackPos = -1;
    /**
     * Zero when no two-finger gesture is active.
     */
    private float scaleStartSpread;
    private OnWaveformListener listener;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFF8A8FA3);
        selectedLinePaint.setColor(0xFFFF5A5F);
        selectedBgPaint.setColor(0x22FF5A5F);
        playbackPaint.setColor(0xFFFFFFFF);
        playbackPaint.setStrokeWidth(2f);
    }

    public void setListener(OnWaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Scales the frame gains between a floor (the 5th percentile of the non-zero gains) and the
     * largest gain, averaged over three frames.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        int[] gains = soundFile.getFrameGains();
        int n = soundFile.getNumFrames();
        // A sorted copy of the first n gains, so gains keeps frame order for the averaging below.
        int[] sorted = Arrays.copyOf(gains, n);
        Arrays.sort(sorted);
        int zeros = 0;
        while (zeros < n && sorted[zeros] == 0) {
            zeros++;
        }
        // Example: n = 100 with 20 zero gains gives floor = sorted[20 + 80 / 20] = sorted[24], the
        // 5th percentile of the 80 non-zero gains. If every gain is zero, floor is 0.
        float floor = zeros < n ? sorted[zeros + (n - zeros) / 20] : 0;
        // At least 1, so equal non-zero gains don't divide by zero. Example: largest gain 200 and
        // floor 40 give range 160.
        float range = zeros < n ? Math.max(1, sorted[n - 1] - floor) : 1;
        levels = new float[n];
        for (int i = 0; i < n; i++) {
            float sum = 0;
            // The window is frames i-1 to i+1, cut at both ends. Example: at i = 0 only frames 0
            // and 1 are averaged.
            for (int j = Math.max(0, i - 1); j <= Math.min(n - 1, i + 1); j++) {
                // A gain at or below the floor adds 0, and the largest gain adds 1.
                sum += Math.max(0, gains[j] - floor) / range;
            }
            // Divides by the number of frames the window actually held: 3 inside the file, 2 at
            // either end, 1 when n is 1.
            levels[i] = Math.min(1f, sum / (Math.min(n - 1, i + 1) - Math.max(0, i - 1) + 1));
        }
        invalidate();
    }

    /** The width in pixels of the whole file. */
    public int getMaxPos() {
        if (soundFile == null) {
            return 0;
        }
        // Before layout the width is 0, so each frame gets one pixel and pixelsPerFrame is 1.
        return getWidth() > 0 ? getWidth() : soundFile.getNumFrames();
    }

    private double pixelsPerFrame() {
        int frames = soundFile.getNumFrames();
        // Zero for a file with no frames, which makes pixelsToMillisecs return 0.
        return frames > 0 ? (double) getMaxPos() / frames : 0;
    }

    private double framesPerMillisec() {
        // Example: 44100 Hz and 1024 samples per frame give 44100 / 1,024,000 ≈ 0.0431 frames per
        // ms, so one second is about 43 frames.
        return soundFile.getSampleRate() / (1000.0 * soundFile.getSamplesPerFrame());
    }

    public int millisecsToPixels(int ms) {
        // Example: width 720 and 4307 frames give about 0.167 px per frame, so 10,000 ms becomes
        // 430.7 frames and then 72 px.
        return soundFile == null ? 0 : (int) Math.round(ms * framesPerMillisec() * pixelsPerFrame());
    }

    public int pixelsToMillisecs(int px) {
        double ppf = soundFile == null ? 0 : pixelsPerFrame();
        return ppf == 0 ? 0 : (int) Math.round(px / ppf / framesPerMillisec());
    }

    /** The frame at ms, within 0..number of frames. */
    public int millisecsToFrames(int ms) {
        if (soundFile == null) {
            return 0;
        }
        // Clamped, so a negative time or one past the end lands on the first or last frame
        // boundary.
        return (int) Math.max(0, Math.min(soundFile.getNumFrames(), Math.round(ms * framesPerMillisec())));
    }

    public void setSelection(int startPx, int endPx) {
        selectionStart = startPx;
        // No invalidate here; the new selection appears on the next redraw, for example the one
        // setPlayback triggers.
        selectionEnd = endPx;
    }

    /** The playhead's pixel, or -1 to hide it. */
    public void setPlayback(int px) {
        playbackPos = px;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty file draws only the background, and it keeps pixelsPerFrame from being 0 below.
        if (soundFile == null || levels.length == 0) {
            return;
        }
        int height = getHeight();
        float center = height / 2f;
        canvas.drawRect(selectionStart, 0, selectionEnd, height, selectedBgPaint);
        double framesPerPixel = 1 / pixelsPerFrame();
        int maxPos = getMaxPos();
        for (int x = 0; x < maxPos; x++) {
            // The loudest frame under the pixel
            int first = Math.min(levels.length - 1, (int) (x * framesPerPixel));
            // At least one frame even when one frame spans several pixels. Example: at 0.5 frames
            // per pixel, x = 3 gives first = 1 and end = 2, so frame 1 only.
            int end = Math.min(levels.length, Math.max(first + 1, (int) ((x + 1) * framesPerPixel)));
            float level = 0;
            for (int i = first; i < end; i++) {
                level = Math.max(level, levels[i]);
            }
            // At least 1 px each way, so silence still shows as a thin bar; center - 1 keeps a
            // full bar inside the view.
            float half = Math.max(1f, level * (center - 1));
            Paint paint = x >= selectionStart && x < selectionEnd ? selectedLinePaint : linePaint;
            // The half-pixel offset centres the 1-pixel line on pixel x.
            canvas.drawLine(x + 0.5f, center - half, x + 0.5f, center + half, paint);
        }
        if (playbackPos >= 0) {
            canvas.drawLine(playbackPos, 0, playbackPos, height, playbackPaint);
        }
    }

    /** One finger scrolls; a second finger makes a time-scale gesture. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onScrollStart(event.getX());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // At least 1, so the ratio below never divides by zero, and a positive value marks
                // the gesture as active.
                scaleStartSpread = Math.max(1f, spread(event));
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 && scaleStartSpread > 0) {
                    // Example: fingers 200 px apart at the start and 300 px now give 150.
                    listener.onTimeScaleChanged(100f * spread(event) / scaleStartSpread);
                } else {
                    listener.onScrollChanged(event.getX());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The first finger lifted ends the gesture; later moves of the remaining finger go
                // to onScrollChanged again.
                if (scaleStartSpread > 0) {
                    scaleStartSpread = 0;
                    listener.onTimeScaleFinished();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onScrollEnd();
                break;
            default:
                break;
        }
        return true;
    }

    private static float spread(MotionEvent event) {
        // Only the horizontal distance between the first two pointers, so a vertical pinch reads
        // as almost 0.
        return Math.abs(event.getX(0) - event.getX(1));
    }
}
