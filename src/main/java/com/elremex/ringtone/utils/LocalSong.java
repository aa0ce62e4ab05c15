/*
 * Holds one audio file found on the device: id, title, duration, path and modification time, all
 * set only in a constructor and exposed through getters, with value equality, hashing and a
 * readable string form. The full constructor sets every field. The mask constructor fills chosen
 * fields with defaults, and the no-argument constructor uses it to default all five.
 */
package com.elremex.ringtone.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LocalSong {
    private long songId;//音频主键
    private String title;//音频名称
    private int duration;
    private String path;//路径
    private long dateModified;//时间戳
    
    public final long getDateModified() {
        return this.dateModified;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final long getSongId() {
        return this.songId;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getTitle() {
        return this.title;
    }

    public LocalSong(long songId, String title, int duration, String path, long dateModified) {
        this.songId = songId;
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.dateModified = dateModified;
    }

    // Each set bit in mask replaces the matching argument with its default value
    public LocalSong(long songId, String title, int duration, String path, long dateModified, int mask, DefaultConstructorMarker marker) {
        // Bit 1 is songId, 2 is title, 4 is duration, 8 is path and 16 is dateModified. For
        // example, mask 5 (1+4) sets songId and duration to 0 but keeps the given title, path and
        // dateModified.
        this((mask & 1) != 0 ? 0L : songId, (mask & 2) != 0 ? "" : title, (mask & 4) != 0 ? 0 : duration,
                (mask & 8) != 0 ? "" : path, (mask & 16) != 0 ? 0L : dateModified);
    }

    public LocalSong() {
        // Mask 31 sets all five bits, so the result has id 0, duration 0, dateModified 0, and an
        // empty title and path rather than null.
        this(0L, (String)null, 0, (String)null, 0L, 31, (DefaultConstructorMarker)null);
    }

    public String toString() {
        return "LocalSong(id=" + this.songId + ", title=" + this.title + ", duration=" + this.duration + ", path=" + this.path + ", date_modified=" + this.dateModified + ")";
    }

    public int hashCode() {
        long value = this.songId;
        // Uses the usual 31-multiplier combination; each long is folded to an int by XOR of its
        // high and low 32 bits, and a null title or path counts as 0.
        int result = (((int)(value ^ value >>> 32) * 31 + (this.title != null ? this.title.hashCode() : 0)) * 31 + this.duration) * 31 + (this.path != null ? this.path.hashCode() : 0);
        value = this.dateModified;
        return result * 31 + (int)(value ^ value >>> 32);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LocalSong) {
                LocalSong song = (LocalSong)other;
                // Intrinsics.areEqual treats two nulls as equal, so songs with null titles or
                // paths can still match.
                if (this.songId == song.songId && Intrinsics.areEqual(this.title, song.title) && this.duration == song.duration && Intrinsics.areEqual(this.path, song.path) && this.dateModified == song.dateModified) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
