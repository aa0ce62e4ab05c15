/*
 * Holds app-wide fixed ringtone configuration: the data file names, the current screen size, and
 * ten category names with two sets of category images. The static block builds the lists and maps
 * once, when the class loads. thumbnailMap and alternateThumbnailMap are keyed by the
 * categoryNames strings, so a category's images are looked up by its display name. The getters
 * return the stored objects themselves, so a caller that modifies one changes what every other
 * caller sees.
 */
package com.elremex.ringtone.utils;

import com.elremex.ringtone.R;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * 铃声静态配置文件
 *
 */
public final class RingtoneConfig {

    public static final String getVersionFileName() {
        // Always "version.txt"; nothing in this class reads or writes that file.
        return versionFileName;
    }

    public static final String getBinFileName() {
        // RingtoneStore opens this name from the app's files directory or, failing that, as
        // "form/ringtone.bin" in the assets.
        return binFileName;
    }

    public static final void setScreenHeight(int i) {

        // The value is stored as given, with no range check.
        screenHeight = i;
    }

    public static final int getScreenHeight() {

        return screenHeight;
    }

    public static final void setScreenWidth(int i) {

        screenWidth = i;
    }

    public static final int getScreenWidth() {

        return screenWidth;
    }





    public static final ArrayList<Integer> getSequenceIds() {
        return sequenceIds;
    }

    public static final ArrayList<Integer> getNumberedIds() {
        return numberedIds;
    }

    public static final ArrayList<String> getCategoryNames() {
        return categoryNames;
    }

    public static final HashMap<String, Integer> getThumbnailMap() {
        return thumbnailMap;
    }

    public static final HashMap<String, Integer> getAlternateThumbnailMap() {
        return alternateThumbnailMap;
    }




    private static String versionFileName = "version.txt";
    private static String binFileName = "ringtone.bin";



    /**
     * Both screen sizes live only in memory. They start at 0 whenever the class loads, and nothing
     * here writes them to preferences.
     */
    private static int screenHeight;
    private static int screenWidth;

    private static final ArrayList<Integer> sequenceIds;
    private static final ArrayList<Integer> numberedIds;
    private static final ArrayList<String> categoryNames;
    private static final HashMap<String, Integer> thumbnailMap;
    private static final HashMap<String, Integer> alternateThumbnailMap;


    public static final void ignoreFloat(float density) {
    }

    //初始化数据
    static {
        // sequenceIds holds 0 to 9 and numberedIds holds 1 to 10, so each entry of the second list
        // is one more than the entry at the same index of the first; both have ten entries, the
        // same count as categoryNames.
        sequenceIds = CollectionsKt.arrayListOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        numberedIds = CollectionsKt.arrayListOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        categoryNames = CollectionsKt.arrayListOf("Phone", "Funny", "Pop", "Hip hop", "Classical", "Alarms", "Electronic", "Nature", "Notifications", "Christmas");
        // Keys are taken from categoryNames by index, so names and images stay paired only while
        // this order holds. A lookup with "Hip hop" returns the c1_hip_hop drawable id, and a name
        // not in the list returns null.
        thumbnailMap = MapsKt.hashMapOf(new Pair[]{
                TuplesKt.to(categoryNames.get(0), Integer.valueOf(R.drawable.c1_phone)),
                TuplesKt.to(categoryNames.get(1), Integer.valueOf(R.drawable.c1_funny)),
                TuplesKt.to(categoryNames.get(2), Integer.valueOf(R.drawable.c1_pop)),
                TuplesKt.to(categoryNames.get(3), Integer.valueOf(R.drawable.c1_hip_hop)),
                TuplesKt.to(categoryNames.get(4), Integer.valueOf(R.drawable.c1_classical)),
                TuplesKt.to(categoryNames.get(5), Integer.valueOf(R.drawable.c1_alarms)),
                TuplesKt.to(categoryNames.get(6), Integer.valueOf(R.drawable.c1_electionic)),
                TuplesKt.to(categoryNames.get(7), Integer.valueOf(R.drawable.c1_natural)),
                TuplesKt.to(categoryNames.get(8), Integer.valueOf(R.drawable.c1_notifications)),
                TuplesKt.to(categoryNames.get(9), Integer.valueOf(R.drawable.c1_christmas))});
        // Uses the same ten keys as thumbnailMap, mapped to the c2_ drawables.
        alternateThumbnailMap = MapsKt.hashMapOf(new Pair[]{
                TuplesKt.to(categoryNames.get(0), Integer.valueOf(R.drawable.c2_phone)),
                TuplesKt.to(categoryNames.get(1), Integer.valueOf(R.drawable.c2_funny)),
                TuplesKt.to(categoryNames.get(2), Integer.valueOf(R.drawable.c2_pop)),
                TuplesKt.to(categoryNames.get(3), Integer.valueOf(R.drawable.c2_hip_hop)),
                TuplesKt.to(categoryNames.get(4), Integer.valueOf(R.drawable.c2_classical)),
                TuplesKt.to(categoryNames.get(5), Integer.valueOf(R.drawable.c2_alarms)),
                TuplesKt.to(categoryNames.get(6), Integer.valueOf(R.drawable.c2_electionic)),
                TuplesKt.to(categoryNames.get(7), Integer.valueOf(R.drawable.c2_natural)),
                TuplesKt.to(categoryNames.get(8), Integer.valueOf(R.drawable.c2_notifications)),
                TuplesKt.to(categoryNames.get(9), Integer.valueOf(R.drawable.c2_christmas))});
    }
}
