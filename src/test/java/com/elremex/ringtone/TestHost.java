/*
 * Sets up what the app's Robolectric tests run against: a local content server reached through the
 * JVM's HTTP proxy, services bound as the system would bind them, a SQLite-backed media store,
 * media info for the player, and helpers that run the main looper and save screenshots. Static app
 * state outlives each test's application, so reset clears it. mediaStore must register the
 * provider before addSong, because the insert goes through the content resolver to whatever
 * provider holds MediaStore.AUTHORITY. waitFor lets real background threads and the paused main
 * looper move forward together.
 */
package com.elremex.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.elremex.ringtone.service.AudioPlayerService;
import com.elremex.ringtone.service.PlaybackService;
import com.elremex.ringtone.utils.RingtoneStore;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import contentserver.ContentServer;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** What the device and the system do for the app under Robolectric: services, network, time. */
public final class TestHost {
    /**
     * Started once per JVM and reused by later calls to online, since the field is static and
     * checked for null.
     */
    private static ContentServer server;

    /** The content server stand-in on 127.0.0.1, and the JVM's HTTP proxy pointed at it. */
    public static void online() throws Exception {
        if (server == null) {
            server = ContentServer.start(new File("stubs/content"), 0);
        }
        // These system properties route plain HTTP connections made in this JVM through the local
        // server, so app code can keep requesting its usual URLs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Binds the app's player service and the download library's services as Android would, with room on the device. */
    public static void wireServices() {
        // Registers stats for the root path with 100000 blocks total, free and available, so
        // free-space checks made on it find room.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        wire(AudioPlayerService.class);
        wire(FileDownloadService.SharedMainProcessService.class);
        wire(FileDownloadService.SeparateProcessService.class);
        // The service took the library's message receiver over: in one process the app side keeps it.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /**
     * Runs the service up to onCreate and hands its onBind result to the shadow application. A
     * later bindService with a matching intent then receives this binder and component name.
     */
    private static void wire(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, type), service.onBind(intent));
    }

    /** Static state of the app's own classes outlives a test's application: start afresh. */
    public static void reset() throws Exception {
        // The private static observers map of EventBus is reached by reflection and emptied, so
        // entries registered during an earlier test are gone.
        Field observers = com.elremex.ringtone.utils.EventBus.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((HashMap<?, ?>) observers.get(null)).clear();
        PlaybackService.INSTANCE.detachBinder();
        RingtoneStore.getRingtones().clear();
        com.elremex.ringtone.local2.LocalSongs.setCachedSongs(null);
    }

    /** The media store's audio table, as the system's media provider keeps it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * An in-memory database, since create is given a null factory. Each provider instance gets
         * a new one, so every mediaStore call starts with an empty audio table.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only the columns listed here exist, so a query or insert that names any other column
            // fails in SQLite.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER,"
                    + " date_modified INTEGER, mime_type TEXT, _size INTEGER, artist TEXT, album_id INTEGER,"
                    + " is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
            return true;
        }

        /**
         * The uri is ignored: every query, update and delete acts on the one audio table, whatever
         * content uri the app passes.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("audio", columns, where, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The row id from SQLite becomes the last segment of the returned external audio uri,
            // which addSong reads back with parseId. A failed insert gives -1, which then ends up
            // in the uri.
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insert("audio", null, values));
        }

        @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
            return db.update("audio", values, where, args);
        }

        @Override public int delete(Uri uri, String where, String[] args) {
            return db.delete("audio", where, args);
        }

        @Override public String getType(Uri uri) {
            return null;
        }
    }

    /** Registers the media provider; returns it for adding songs. */
    public static MediaProvider mediaStore() {
        // Creates the provider, runs its onCreate and registers it under the media authority, so
        // the application's content resolver sends MediaStore uris to it.
        return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a music file to the media store and returns its id. */
    public static long addSong(String path, String title, int durationMs, long dateModified) {
        // Only these five columns are filled, with is_music set to 1; the rest, such as mime_type
        // and artist, stay NULL.
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("duration", durationMs);
        values.put("date_modified", dateModified);
        values.put("is_music", 1);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    /** The player's media information for a file or url, as the device's decoder would find it. */
    public static void playable(String path, int durationMs) {
        // The MediaPlayer shadow finds this entry by the data source made from the same path
        // string; the second MediaInfo argument is the preparation delay, here 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Runs the main looper, background threads going on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 20-second limit is wall-clock time because background threads run for real. Each
        // pass sleeps 20 ms for them, then advances the main looper's clock by 20 ms so delayed
        // main-thread messages fire too; a message posted with a 500 ms delay runs after about 25
        // passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Runs every main-looper task due now without moving its clock; delayed tasks stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves the activity's window as target/screens/<name>.png, after running pending main-looper
     * tasks so the view shows their effect.
     */
    public static void shot(Activity activity, String name) throws Exception {
        idle();
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The result of mkdirs is not checked; if the folder can't be made, the FileOutputStream
        // below throws.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
