/*
 * Reads music entries from the device's external audio MediaStore into LocalSong objects and keeps
 * the latest result in a static cache. refreshCache runs the query off the main thread and stores
 * the list. It then posts the local-songs-loaded event so observers such as the work list can
 * re-read the cache. Until the first refresh finishes, getCachedSongs returns null.
 */
package com.elremex.ringtone.local2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.elremex.ringtone.RingtoneApp;
import com.elremex.ringtone.utils.EventBus;
import com.elremex.ringtone.utils.LocalSong;
import com.elremex.ringtone.utils.TaskRunner;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class LocalSongs {
    private static final String TITLE_FILTER;
    /**
     * Replaced as a whole by each refresh rather than changed in place; null until the first
     * refresh completes.
     */
    private static ArrayList<LocalSong> cachedSongs;
    /**
     * Ends up as "is_music=1 AND title != ''", so only rows flagged as music that have a non-empty
     * title are returned.
     */
    private static String selection;

    static {
        TITLE_FILTER = "title != ''";
        selection = "is_music=1 AND title != ''";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("is_music=1 AND ");
        stringBuilder.append(TITLE_FILTER);
        selection = stringBuilder.toString();
    }

    public static final ArrayList<LocalSong> getCachedSongs() {
        return cachedSongs;
    }

    public static final void setCachedSongs(ArrayList<LocalSong> arrayList) {
        cachedSongs = arrayList;
    }

    public static final ArrayList<LocalSong> queryLocalSongs(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Cursor queryMediaCursor = queryMediaCursor(context);
        return readSongs(queryMediaCursor);
    }

    /**
     * Turns each cursor row into a LocalSong and closes any non-null cursor; a null or empty
     * cursor gives an empty list. A null title becomes an empty string, while a null path fails
     * the not-null check with an exception.
     */
    public static final ArrayList<LocalSong> readSongs(Cursor cursor) {
        ArrayList<LocalSong> arrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column order follows the projection in queryMediaCursor
                long j = cursor.getLong(0);
                String string = cursor.getString(1);
                if (string == null) {
                    string = "";
                }
                int i = cursor.getInt(2);
                String string2 = cursor.getString(3);
                long j2 = cursor.getLong(4);
                Intrinsics.checkNotNullExpressionValue(string2, "path");
                arrayList.add(new LocalSong(j, string, i, string2, j2));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    private static final Cursor queryMediaCursor(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // readSongs reads columns by index and relies on this order.
        String[] strArr = {"_id", "title", "duration", "_data", "date_modified"};
        String str2 = selection;
        // No selection arguments and no sort order are given, so rows come back in the provider's
        // default order.
        return contentResolver.query(uri, strArr, str2, (String[]) null, (String) null);
    }

    public static final void refreshCache() {
        TaskRunner.execute(new AsyncTask<Void, Void, Void>() {
            // Runs on a worker thread and uses the application context, since no activity is at
            // hand.
            @Override
            protected Void doInBackground(Void... unused) {
                Intrinsics.checkNotNullParameter(unused, "unused");
                Context context = RingtoneApp.appContext;
                Intrinsics.checkNotNullExpressionValue(context, "RingtoneApp.appContext");
                setCachedSongs(queryLocalSongs(context));
                return null;
            }

            // onPostExecute runs on the main thread after the cache has been assigned, so
            // observers that read getCachedSongs in response see the new list.
            @Override
            protected void onPostExecute(Void result) {
                EventBus.notifyObservers(EventBus.getLocalSongsLoadedEvent(), null);
            }
        }, new Void[0]);
    }
}
