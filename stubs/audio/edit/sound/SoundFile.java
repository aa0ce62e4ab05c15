// Stands in for the outside sound-file library's SoundFile (not served): a replacement written for this
// project that parses MP3 (MPEG-1, 2 and 2.5 Layer III) and WAV (PCM, 8 or 16 bit) files and cuts them.
// writeFileWithFade's last argument, depthPct, is the depth of the fade in percent of full volume: over
// fadeSeconds at each end of the cut the volume ramps linearly between (100 - depthPct)% at the cut's edge
// and full volume; 100 fades in from silence and out to silence, 0 leaves the cut as writeFile does.
package audio.edit.sound;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Locale;

public class SoundFile {
    /** Called while a file is parsed; returning false stops it, and create then returns null. */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private static final int[][] MP3_KBPS = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] MP3_RATES = {44100, 48000, 32000};
    /** Sync, version, layer and sample rate bits, which every frame of one stream shares. */
    private static final int MP3_STREAM_MASK = 0xFFFE0C00;
    private static final int WAV_FRAME_SAMPLES = 1024;

    private final File file;
    private final boolean mp3;
    private int sampleRate;
    private int channels;
    private int samplesPerFrame;
    private int numFrames;
    private int[] frameGains = new int[0];
    // MP3: where each frame lies in the file
    private int[] frameOffsets = new int[0];
    private int[] frameLens = new int[0];
    // WAV: the sample format and the data chunk
    private int bitsPerSample;
    private int blockAlign;
    private int dataOffset;
    private int dataSize;

    private SoundFile(File file, boolean mp3) {
        this.file = file;
        this.mp3 = mp3;
    }

    /**
     * Parses an .mp3 or .wav file. Returns null for any other extension or when the listener stops the
     * parse; throws IOException for a file that can't be read or holds no valid audio.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        String lower = path.toLowerCase(Locale.ROOT);
        if (!lower.endsWith(".mp3") && !lower.endsWith(".wav")) {
            return null;
        }
        SoundFile soundFile = new SoundFile(new File(path), lower.endsWith(".mp3"));
        try (RandomAccessFile raf = new RandomAccessFile(soundFile.file, "r")) {
            ByteBuffer buf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
            boolean done = soundFile.mp3 ? soundFile.readMp3(buf, listener) : soundFile.readWav(buf, listener);
            return done ? soundFile : null;
        }
    }

    public int getNumFrames() {
        return numFrames;
    }

    /** One value per frame, 0..255: the MP3 frame's largest global gain, or the WAV frame's scaled RMS. */
    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getChannels() {
        return channels;
    }

    /** Writes frames [startFrame, startFrame + numFrames) as a file of the same type. */
    public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
        writeFileWithFade(outFile, startFrame, numFrames, 0, 0);
    }

    /** Like writeFile, with a fade in and out of fadeSeconds and depthPct (see the top of the file). */
    public void writeFileWithFade(File outFile, int startFrame, int numFrames, double fadeSeconds, int depthPct)
            throws IOException {
        int start = Math.max(0, Math.min(startFrame, this.numFrames));
        int count = Math.max(0, Math.min(numFrames, this.numFrames - start));
        double depth = Math.max(0, Math.min(100, depthPct)) / 100.0;
        double fadeFrames = fadeSeconds > 0 && depth > 0 ? fadeSeconds * sampleRate / samplesPerFrame : 0;
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = new FileOutputStream(outFile)) {
            if (mp3) {
                writeMp3(in, out, start, count, fadeFrames, depth);
            } else {
                writeWav(in, out, start, count, fadeFrames * samplesPerFrame, depth);
            }
        }
    }

    /** The volume, 0..1, at position pos of a cut of the given length (frames or samples). */
    private static double fadeLevel(double pos, double length, double fade, double depth) {
        if (fade <= 0) {
            return 1;
        }
        double t = Math.min(1, Math.min(pos, length - 1 - pos) / fade);
        return 1 - depth * (1 - Math.max(0, t));
    }

    // ---- MP3 ----

    /** The byte length of the Layer III frame with this header, or 0 when it is no such header. */
    private static int mp3FrameLength(int h) {
        int version = (h >>> 19) & 3;
        int kbpsIndex = (h >>> 12) & 15;
        int rateIndex = (h >>> 10) & 3;
        if ((h >>> 21) != 0x7FF || version == 1 || ((h >>> 17) & 3) != 1 || kbpsIndex == 0 || kbpsIndex == 15
                || rateIndex == 3) {
            return 0;
        }
        int rate = MP3_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        int kbps = MP3_KBPS[version == 3 ? 0 : 1][kbpsIndex];
        return (version == 3 ? 144000 : 72000) * kbps / rate + ((h >>> 9) & 1);
    }

    private boolean readMp3(ByteBuffer buf, ProgressListener listener) throws IOException {
        int size = buf.limit();
        int pos = 0;
        // An ID3v2 tag: "ID3", version, flags (0x10: a footer follows) and a synchsafe size.
        if (size >= 10 && buf.get(0) == 'I' && buf.get(1) == 'D' && buf.get(2) == '3') {
            pos = 10 + (((buf.get(6) & 0x7F) << 21) | ((buf.get(7) & 0x7F) << 14) | ((buf.get(8) & 0x7F) << 7)
                    | (buf.get(9) & 0x7F)) + ((buf.get(5) & 0x10) != 0 ? 10 : 0);
        }
        int stream = 0;
        boolean chained = false;
        boolean first = true;
        while (pos + 4 <= size) {
            int h = buf.getInt(pos);
            int len = mp3FrameLength(h);
            boolean ok = len > 0 && pos + len <= size && (stream == 0 || (h & MP3_STREAM_MASK) == stream);
            if (ok && !chained && pos + len + 4 <= size) {
                // Away from a frame chain a header is believed only when the next frame's header follows.
                int next = buf.getInt(pos + len);
                ok = mp3FrameLength(next) > 0 && (next & MP3_STREAM_MASK) == (h & MP3_STREAM_MASK);
            }
            if (!ok) {
                pos++;
                chained = false;
                continue;
            }
            if (first) {
                first = false;
                stream = h & MP3_STREAM_MASK;
                int version = (h >>> 19) & 3;
                sampleRate = MP3_RATES[(h >>> 10) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
                samplesPerFrame = version == 3 ? 1152 : 576;
                channels = ((h >>> 6) & 3) == 3 ? 1 : 2;
                if (isVbrInfoFrame(buf, pos, h)) {
                    pos += len;
                    chained = true;
                    continue;
                }
            }
            addMp3Frame(pos, len, mp3Gain(buf, pos, h));
            pos += len;
            chained = true;
            if ((numFrames & 255) == 0 && listener != null && !listener.reportProgress((double) pos / size)) {
                return false;
            }
        }
        if (numFrames == 0) {
            throw new IOException("No MP3 frames in " + file);
        }
        frameOffsets = Arrays.copyOf(frameOffsets, numFrames);
        frameLens = Arrays.copyOf(frameLens, numFrames);
        frameGains = Arrays.copyOf(frameGains, numFrames);
        return listener == null || listener.reportProgress(1.0);
    }

    /** A Xing/Info or VBRI frame holds the encoder's summary, no audio; it is skipped. */
    private static boolean isVbrInfoFrame(ByteBuffer buf, int pos, int h) {
        // The tag follows the side info, after the CRC or (as some encoders write it) where the CRC would be
        int side = mp3SideInfoSize(h);
        for (int at : new int[]{pos + mp3SideInfoStart(h) + side, pos + 4 + side, pos + 36}) {
            int tag = at + 4 <= buf.limit() ? buf.getInt(at) : 0;
            if (tag == 0x58696E67 || tag == 0x496E666F || (at == pos + 36 && tag == 0x56425249)) { // Xing, Info, VBRI
                return true;
            }
        }
        return false;
    }

    private static int mp3SideInfoStart(int h) {
        return ((h >>> 16) & 1) == 0 ? 6 : 4; // a CRC-protected frame has 2 CRC bytes after the header
    }

    private static int mp3SideInfoSize(int h) {
        boolean mono = ((h >>> 6) & 3) == 3;
        return ((h >>> 19) & 3) == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17);
    }

    /**
     * Bit offsets, in the side info, of each granule and channel's part2_3_length (12 bits); its
     * global_gain (8 bits) comes 21 bits later. MPEG-1 has two granules, MPEG-2 and 2.5 one.
     */
    private static int[] mp3GranuleOffsets(int h) {
        boolean mpeg1 = ((h >>> 19) & 3) == 3;
        int ch = ((h >>> 6) & 3) == 3 ? 1 : 2;
        int[] offsets = new int[(mpeg1 ? 2 : 1) * ch];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = (mpeg1 ? (ch == 1 ? 18 : 20) : (ch == 1 ? 9 : 10)) + i * (mpeg1 ? 59 : 63);
        }
        return offsets;
    }

    private static int bits(ByteBuffer buf, int base, int bitOffset, int count) {
        int value = 0;
        for (int i = bitOffset; i < bitOffset + count; i++) {
            value = (value << 1) | ((buf.get(base + (i >> 3)) >> (7 - (i & 7))) & 1);
        }
        return value;
    }

    /** The largest global gain among the frame's granules that hold any audio data. */
    private static int mp3Gain(ByteBuffer buf, int pos, int h) {
        int side = pos + mp3SideInfoStart(h);
        int gain = 0;
        for (int offset : mp3GranuleOffsets(h)) {
            if (bits(buf, side, offset, 12) > 0) {
                gain = Math.max(gain, bits(buf, side, offset + 21, 8));
            }
        }
        return gain;
    }

    private void addMp3Frame(int offset, int len, int gain) {
        if (numFrames == frameOffsets.length) {
            int capacity = Math.max(1024, numFrames * 2);
            frameOffsets = Arrays.copyOf(frameOffsets, capacity);
            frameLens = Arrays.copyOf(frameLens, capacity);
            frameGains = Arrays.copyOf(frameGains, capacity);
        }
        frameOffsets[numFrames] = offset;
        frameLens[numFrames] = len;
        frameGains[numFrames++] = gain;
    }

    /**
     * Copies whole frames. A faded frame has each granule's global_gain lowered by the steps (1.5 dB each)
     * that give its fade level, down to 0, and its CRC, if any, written anew.
     */
    private void writeMp3(RandomAccessFile in, OutputStream out, int start, int count, double fadeFrames,
                          double depth) throws IOException {
        byte[] frame = new byte[2048];
        for (int i = start; i < start + count; i++) {
            in.seek(frameOffsets[i]);
            in.readFully(frame, 0, frameLens[i]);
            double level = fadeLevel(i - start, count, fadeFrames, depth);
            if (level < 1) {
                ByteBuffer buf = ByteBuffer.wrap(frame);
                int h = buf.getInt(0);
                int side = mp3SideInfoStart(h);
                int steps = level <= 0 ? 255 : (int) Math.round(-4 * Math.log(level) / Math.log(2));
                for (int offset : mp3GranuleOffsets(h)) {
                    int bit = side * 8 + offset + 21;
                    int gain = Math.max(0, bits(buf, 0, bit, 8) - steps);
                    for (int b = 0; b < 8; b++, bit++) {
                        int mask = 0x80 >> (bit & 7);
                        frame[bit >> 3] = (byte) (((gain >> (7 - b)) & 1) != 0
                                ? frame[bit >> 3] | mask : frame[bit >> 3] & ~mask);
                    }
                }
                if (side == 6) {
                    int crc = mp3Crc(frame, 2, 2, 0xFFFF);
                    crc = mp3Crc(frame, 6, mp3SideInfoSize(h), crc);
                    frame[4] = (byte) (crc >> 8);
                    frame[5] = (byte) crc;
                }
            }
            out.write(frame, 0, frameLens[i]);
        }
    }

    /** CRC-16 (polynomial 0x8005), over the header's last two bytes and the side info. */
    private static int mp3Crc(byte[] data, int offset, int len, int crc) {
        for (int i = offset; i < offset + len; i++) {
            for (int b = 7; b >= 0; b--) {
                boolean carry = ((crc >> 15) & 1) != ((data[i] >> b) & 1);
                crc = (crc << 1) & 0xFFFF;
                if (carry) {
                    crc ^= 0x8005;
                }
            }
        }
        return crc;
    }

    // ---- WAV ----

    private boolean readWav(ByteBuffer buf, ProgressListener listener) throws IOException {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        int size = buf.limit();
        if (size < 12 || buf.getInt(0) != 0x46464952 || buf.getInt(8) != 0x45564157) { // "RIFF", "WAVE"
            throw new IOException("Not a RIFF WAVE file: " + file);
        }
        int format = 0;
        int pos = 12;
        while (pos + 8 <= size) {
            int id = buf.getInt(pos);
            long len = buf.getInt(pos + 4) & 0xFFFFFFFFL;
            if (id == 0x20746D66 && len >= 16) { // "fmt "
                format = buf.getShort(pos + 8) & 0xFFFF;
                channels = buf.getShort(pos + 10) & 0xFFFF;
                sampleRate = buf.getInt(pos + 12);
                blockAlign = buf.getShort(pos + 20) & 0xFFFF;
                bitsPerSample = buf.getShort(pos + 22) & 0xFFFF;
            } else if (id == 0x61746164) { // "data"
                dataOffset = pos + 8;
                dataSize = (int) Math.min(len, size - dataOffset);
                break;
            }
            if (len > size - pos - 8) {
                break;
            }
            pos += 8 + (int) len + (int) (len & 1);
        }
        // Plain PCM, or WAVE_FORMAT_EXTENSIBLE taken as PCM
        if ((format != 1 && format != 0xFFFE) || (bitsPerSample != 8 && bitsPerSample != 16) || channels < 1
                || sampleRate <= 0 || blockAlign != channels * bitsPerSample / 8 || dataSize < blockAlign) {
            throw new IOException("Unsupported or empty WAV file: " + file);
        }
        int samples = dataSize / blockAlign;
        samplesPerFrame = WAV_FRAME_SAMPLES;
        numFrames = (samples + WAV_FRAME_SAMPLES - 1) / WAV_FRAME_SAMPLES;
        frameGains = new int[numFrames];
        for (int i = 0; i < numFrames; i++) {
            int first = i * WAV_FRAME_SAMPLES * channels;
            int end = Math.min(samples, (i + 1) * WAV_FRAME_SAMPLES) * channels;
            double sum = 0;
            for (int s = first; s < end; s++) {
                double v = sample(buf, dataOffset, s);
                sum += v * v;
            }
            // RMS in 0..1, times sqrt(2) so that a full-scale sine reaches 255
            frameGains[i] = (int) Math.min(255, Math.sqrt(2 * sum / (end - first)) * 255);
            if ((i & 255) == 0 && listener != null && !listener.reportProgress((double) i / numFrames)) {
                return false;
            }
        }
        return listener == null || listener.reportProgress(1.0);
    }

    /** Sample s (counted over all channels) in -1..1. */
    private double sample(ByteBuffer buf, int base, int s) {
        return bitsPerSample == 16 ? buf.getShort(base + 2 * s) / 32768.0 : ((buf.get(base + s) & 0xFF) - 128) / 128.0;
    }

    private void writeWav(RandomAccessFile in, OutputStream out, int start, int count, double fadeSamples,
                          double depth) throws IOException {
        int samples = dataSize / blockAlign;
        int first = Math.min(samples, start * WAV_FRAME_SAMPLES);
        int cutSamples = Math.min(samples, (start + count) * WAV_FRAME_SAMPLES) - first;
        byte[] data = new byte[cutSamples * blockAlign];
        in.seek(dataOffset + (long) first * blockAlign);
        in.readFully(data);
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; fadeSamples > 0 && i < cutSamples; i++) {
            double level = fadeLevel(i, cutSamples, fadeSamples, depth);
            for (int c = 0; level < 1 && c < channels; c++) {
                int s = i * channels + c;
                if (bitsPerSample == 16) {
                    buf.putShort(2 * s, (short) Math.round(buf.getShort(2 * s) * level));
                } else {
                    buf.put(s, (byte) (128 + Math.round(((buf.get(s) & 0xFF) - 128) * level)));
                }
            }
        }
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(0x46464952).putInt(36 + data.length).putInt(0x45564157) // "RIFF", size, "WAVE"
                .putInt(0x20746D66).putInt(16).putShort((short) 1).putShort((short) channels) // "fmt ", PCM
                .putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign)
                .putShort((short) bitsPerSample).putInt(0x61746164).putInt(data.length); // "data"
        out.write(header.array());
        out.write(data);
    }
}
