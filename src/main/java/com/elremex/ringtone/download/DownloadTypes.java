/*
 * Integer codes for the two kinds of list that CategoryDownloadActivity reads from its type extra.
 */
package com.elremex.ringtone.download;

public final class DownloadTypes {
    public static final int typeCategory = 1;
    public static final int typeFavorite = 2;

    public static final int getTypeCategory() {
        return typeCategory;
    }

    public static final int getTypeFavorite() {
        return typeFavorite;
    }
}
