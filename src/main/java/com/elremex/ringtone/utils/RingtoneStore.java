/*
 * Keeps the app's ringtone catalog in a static list and answers queries over it. loadRingtones
 * fills the list from ringtone.bin, one JSON record per line, read from the files directory or the
 * bundled assets. getPopularRingtones loads the list lazily when it is empty. The favorite and
 * category queries only filter what is already loaded and return an empty list before any load.
 * Favorite and work flags come from AppPrefs, and the work list draws from the device songs cached
 * by LocalSongs.
 */
package com.elremex.ringtone.utils;

import android.content.Context;

import com.elremex.ringtone.RingtoneApp;
import com.elremex.ringtone.local2.LocalSongs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import com.alibaba.fastjson.JSON;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

/**
 * 解析本地铃声
 *
 */
public final class RingtoneStore {


    /**
     * 获取本地音频列表
     */
    public static final ArrayList<LocalSong> getWorkSongs() {

        ArrayList result = new ArrayList();

        Iterable songs = LocalSongs.getCachedSongs();
        // If LocalSongs has no cached songs, an empty list is returned rather than null.
        if (songs != null) {
            Iterator iterator1 = songs.iterator();
            while (iterator1.hasNext()) {
                LocalSong song = (LocalSong)iterator1.next();
                // Only songs flagged through AppPrefs.setWork are kept, in the cache's order.
                if (AppPrefs.isWork(song.getSongId())) {
                    result.add(song);
                }
            }
        }

        return result;
    }


    /**
     * Shared by every query and refilled in place by loadRingtones; getRingtones hands out this
     * same list.
     */
    private static final ArrayList<RingtoneData> ringtones = new ArrayList<>();

    /**
     * 加载铃声
     */
    public static final void loadRingtones(Context context, boolean isAssets) {
        try {
            // Clearing first makes a reload replace the catalog rather than append to it; if
            // reading fails partway, the list keeps only the records parsed before the failure.
            ringtones.clear();
            InputStream inputStream;
            if (isAssets) {
                inputStream = context.getAssets().open("form/" + RingtoneConfig.getBinFileName());
            } else {
                // openFileInput reads from the app's private files directory, the same place
                // getPopularRingtones checks with File.exists.
                inputStream = context.openFileInput(String.valueOf(RingtoneConfig.getBinFileName()));
            }

            //解析获取的数据
            InputStream inputStreamReader = inputStream;
            InputStreamReader reader = new InputStreamReader(inputStreamReader);
            BufferedReader bufferedReader = new BufferedReader(reader);

            try {
                String line;
                do {

                    // Each line is one record. It is parsed by JSON.parseObject into RingtoneData,
                    // and the result is appended in file order.
                    line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }

                    RingtoneData ringtone = JSON.parseObject(line, RingtoneData.class);
                    getRingtones().add(ringtone);

                } while(true);
            } finally {
                bufferedReader.close();
                reader.close();
            }
        } catch (Throwable thrown) {
            // Any failure, including a missing file or a JSON parse error, reaches the caller as
            // the original exception.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 获取铃声列表
     */
    public static final ArrayList<RingtoneData> getRingtones() {
        return ringtones;
    }

    /**
     * 获取我的最爱列表
     */
    public static final ArrayList<RingtoneData> getFavoriteRingtones() {

        ArrayList result = new ArrayList();

        Iterator iterator = ringtones.iterator();
        while (iterator.hasNext()) {
            RingtoneData ringtone = (RingtoneData)iterator.next();
            if (AppPrefs.isFavorite(ringtone.getId())) {
                result.add(ringtone);
            }
        }


        if (result.size() > 1) {
            CollectionsKt.sortWith(result, new Comparator() {
               @Override
               public final int compare(Object first, Object second) {
                   // The arguments are swapped so newer timestamps come first; with timestamps 200
                   // and 100, the one at 200 is listed first.
                   return ComparisonsKt.compareValues(AppPrefs.getFavoriteTimestamp(((RingtoneData)second).getId()), AppPrefs.getFavoriteTimestamp(((RingtoneData)first).getId()));
               }
            });
        }

        return result;
    }


    public static final ArrayList<RingtoneData> getPopularRingtones() {
        ArrayList result = new ArrayList();

        // Loads on first use, preferring ringtone.bin in the files directory and falling back to
        // the copy under assets/form.
        if (ringtones.size() == 0) {

            String binPath = RingtoneApp.appContext.getFilesDir().getAbsolutePath() + File.separator + RingtoneConfig.getBinFileName();
            File filePath = new File(binPath);
            if (filePath.exists()) {
                loadRingtones(RingtoneApp.appContext, false);
            } else {
                loadRingtones(RingtoneApp.appContext, true);
            }
        }


        Iterator iterator = ringtones.iterator();
        while (iterator.hasNext()) {
            RingtoneData ringtone = (RingtoneData)iterator.next();
            // Only records with popular above 0 are included.
            if (ringtone.getPopular() > 0) {
                result.add(ringtone);
            }
        }

        if (result.size() > 1) {
            CollectionsKt.sortWith(result, new Comparator() {
                @Override
                public final int compare(Object first, Object second) {
                    // Sorts ascending by popular, so a value of 1 comes before 3.
                    return ComparisonsKt.compareValues(((RingtoneData)first).getPopular(), ((RingtoneData)second).getPopular());
                }
            });
        }

        return result;
    }

    /**
     * 获取分类列表
     */
    public static final ArrayList<RingtoneData> getRingtonesByCategory(int category) {

        ArrayList result = new ArrayList();

        Iterator iterator = ringtones.iterator();
        while (iterator.hasNext()) {
            RingtoneData ringtone = (RingtoneData)iterator.next();
            if (ringtone.getCategory() == category) {
                result.add(ringtone);
            }
        }


        if (result.size() > 1) {
            CollectionsKt.sortWith(result, new Comparator() {
                @Override
                public final int compare(Object first, Object second) {

                    // Sorts ascending by sequence within the category; sortWith is stable, so
                    // equal sequences keep their file order.
                    return ComparisonsKt.compareValues(((RingtoneData)first).getSequence(), ((RingtoneData)second).getSequence());
                }
            });
        }

        return result;
    }

    // Rethrows checked I/O exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so this throws the original Throwable without
        // wrapping it and without a throws clause at call sites; the RuntimeException return type
        // only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
