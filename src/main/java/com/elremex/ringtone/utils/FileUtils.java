/*
 * Returns the lowercased text after a path's last dot; for example, "Song.MP3" gives "mp3".
 */
package com.elremex.ringtone.utils;

public class FileUtils {

    public static String getFileExtension(String path) {
        // With no dot, lastIndexOf gives -1, so the whole path is returned lowercased.
        return path.substring(path.lastIndexOf(".") + 1).toLowerCase();
    }

    static {
        String[] supportedExtensions = new String[]{"mp3", "wav", "amr", "m4a", "aac"};
    }
}
