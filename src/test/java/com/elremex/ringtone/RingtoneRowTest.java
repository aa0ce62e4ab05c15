/*
 * Robolectric tests for a downloadable ringtone's row in CategoryDownloadActivity and the download
 * plumbing behind it. They cover the favourite heart and favourites screen, preview playback and
 * progress, the licence dialog, setting a downloaded tone as each default sound or a contact's,
 * binding a callback to a running download, the downloaded mark with single-row expansion, and
 * where the adapter inserts ad rows. setUp resets shared state, wires services, builds
 * MainActivity once, loads the catalogue and empties the download dir, which @After empties again.
 * Downloaded files are expected in the download dir, named by Md5FileNameGenerator from BASE plus
 * the ringtone's address, which file() computes.
 */
package com.elremex.ringtone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.elremex.ringtone.adapter.*;
import com.elremex.ringtone.download.*;
import com.elremex.ringtone.download.DownloadTaskManager.*;
import com.elremex.ringtone.main.MainActivity;
import com.elremex.ringtone.utils.*;
import com.liulishuo.filedownloader.*;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.*;
import java.time.Duration;
import java.util.*;
import net.cachapa.expandablelayout.ExpandableLayout;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RingtoneRowTest {
    /**
     * Catalogue addresses are relative to this base, and previews and downloads register full URLs
     * built on it.
     */
    private static final String BASE = "http://media.ringtones.example/ringtone/";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
        TestHost.wireServices();
        // MainActivity is set up and the main looper drained before the catalogue load and the
        // category screens, so work it posts at start has already run.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle();
        RingtoneStore.loadRingtones(app, true);
        clearDownloads();
    }

    @After
    public void clearDownloads() {
        // listFiles gives null when the dir is missing, which is treated as no files.
        File[] files = new File(RingtoneUtils.INSTANCE.getDownloadDir()).listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
    }

    private Activity open(int type) {
        // The type extra picks which list the screen shows (category or favourites), and a
        // sequence of 0 is passed with it.
        Intent intent = new Intent(app, CategoryDownloadActivity.class).putExtra("type", type).putExtra("sequence", 0);
        Activity a = Robolectric.buildActivity(CategoryDownloadActivity.class, intent).setup().get();
        TestHost.idle();
        return a;
    }

    private static RingtoneViewHolder row(Activity a, int pos) {
        return (RingtoneViewHolder) ((RecyclerView) a.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(pos);
    }

    private static <T extends View> T v(RingtoneViewHolder h, int id) {
        return h.itemView.findViewById(id);
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(RingtoneViewHolder h, int id) {
        v(h, id).performClick();
        TestHost.idle();
    }

    private static int icon(RingtoneViewHolder h, int id) {
        return shadowOf(((ImageView) v(h, id)).getDrawable()).getCreatedFromResId();
    }

    private static String file(String address) {
        // The download's local name is the MD5-based name of the full URL inside the download dir,
        // so the test can find the file that a row writes.
        return RingtoneUtils.INSTANCE.getDownloadDir() + new Md5FileNameGenerator().generate(BASE + address);
    }

    private static void choose(int which) {
        // Idles first so the list inside the latest MaterialDialog is laid out, then clicks the
        // item at index which and idles again.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        TestHost.idle();
        d.getRecyclerView().getChildAt(which).performClick();
        TestHost.idle();
    }

    @Test
    public void favouriteHeartAndFavouritesScreen() {
        Activity empty = open(DownloadTypes.typeFavorite);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_ringtones_layout).getVisibility());
        // With no favourites, the screen shows its empty layout and the favourite-specific
        // message.
        assertEquals(app.getString(R.string.favorite_no_ringtones), ((TextView) empty.findViewById(R.id.no_ringtones_text)).getText().toString());
        Activity a = open(DownloadTypes.typeCategory);
        for (int pos = 0; pos < 2; pos++) {
            RingtoneViewHolder h = row(a, pos);
            assertEquals(R.drawable.ic_featured_favorite_n, icon(h, R.id.favorite_icon));
            // Each tap turns the heart on for that row's ringtone, both in AppPrefs and in the
            // icon.
            tap(h, R.id.favorite_icon);
            assertTrue(AppPrefs.isFavorite(h.getRingtone().getId()));
            assertEquals(R.drawable.ic_featured_favorite_y, icon(h, R.id.favorite_icon));
            // The clock moves 50 ms between taps, so the two marks are made at different times.
            idleFor(50);
        }
        Activity fav = open(DownloadTypes.typeFavorite);
        assertEquals(View.GONE, fav.findViewById(R.id.no_ringtones_layout).getVisibility());
        // The favourites screen lists the later mark first, so the second row tapped becomes its
        // row 0.
        assertEquals(row(a, 1).getRingtone().getId(), row(fav, 0).getRingtone().getId());
        assertEquals(row(a, 0).getRingtone().getId(), row(fav, 1).getRingtone().getId());
    }

    @Test
    public void previewPlaysShowsProgressAndStops() throws Exception {
        TestHost.online();
        Activity a = open(DownloadTypes.typeCategory);
        RingtoneViewHolder first = row(a, 0), second = row(a, 1);
        // Both preview URLs get 9000 ms of playable audio before any play tap.
        TestHost.playable(BASE + first.getRingtone().getAddress(), 9000);
        TestHost.playable(BASE + second.getRingtone().getAddress(), 9000);
        tap(first, R.id.btn_play);
        assertEquals(R.drawable.ic_featured_pause, icon(first, R.id.btn_play));
        idleFor(1000);
        // State 2 is what the row holds while its preview plays, and after one second the progress
        // is above 0.
        assertEquals(2, first.getState());
        assertTrue(((ProgressBar) v(first, R.id.song_progress)).getProgress() > 0);
        // Starting the second row's preview returns the first row to idle: state 0, the play icon
        // and zero progress.
        tap(second, R.id.btn_play);
        idleFor(1000);
        assertIdle(first);
        assertEquals(2, second.getState());
        // Tapping the playing row again stops both the preview and the playback service.
        tap(second, R.id.btn_play);
        assertIdle(second);
        assertFalse(com.elremex.ringtone.service.PlaybackService.INSTANCE.isPlaying());
    }

    private static void assertIdle(RingtoneViewHolder h) {
        assertEquals(0, h.getState());
        assertEquals(R.drawable.ic_featured_play, icon(h, R.id.btn_play));
        assertEquals(0, ((ProgressBar) v(h, R.id.song_progress)).getProgress());
    }

    @Test
    public void licenceDialogLinksAuthorAndLicence() {
        RingtoneViewHolder h = row(open(DownloadTypes.typeCategory), 0);
        RingtoneData r = h.getRingtone();
        tap(h, R.id.cc_icon);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View view = d.getCustomView();
        assertEquals(r.getName(), ((TextView) view.findViewById(R.id.cc_ringtone)).getText().toString());
        // The author text carries exactly one link, spanning the whole name, to the homepage. The
        // licence text links to the ringtone's cc URL.
        Spanned author = (Spanned) ((TextView) view.findViewById(R.id.cc_author)).getText();
        URLSpan[] spans = author.getSpans(0, author.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals(r.getHomepage(), spans[0].getURL());
        assertEquals(0, author.getSpanStart(spans[0]));
        assertEquals(r.getAuthor().length(), author.getSpanEnd(spans[0]));
        assertEquals(r.getAuthor(), author.toString());
        Spanned licence = (Spanned) ((TextView) view.findViewById(R.id.cc_license)).getText();
        assertEquals(r.getCc_url(), licence.getSpans(0, licence.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void setRingtoneDownloadsThenSetsEachKind() throws Exception {
        // Contacts and settings are granted up front, but storage is left out so that the first
        // set has to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_SETTINGS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestHost.online();
        TestHost.mediaStore();
        assertTrue(Settings.System.canWrite(app));
        Activity a = open(DownloadTypes.typeCategory);
        RingtoneViewHolder h = row(a, 0);
        String path = file(h.getRingtone().getAddress());
        tap(h, R.id.btn_set);
        // Item 0 cannot go ahead without storage. The activity requests both storage permissions,
        // and no default ringtone is set yet.
        choose(0);
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(ask.requestedPermissions));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // Feeding back the grant result resumes the set. The row shows its download progress, and
        // the default ringtone is set once the download finishes.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestHost.idle();
        assertEquals(View.VISIBLE, v(h, R.id.download_prepare_progress).getVisibility());
        TestHost.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);
        // Progress reads as downloaded and total kilobytes, such as 12K/40K.
        assertTrue(((TextView) v(h, R.id.txt_download_progress)).getText().toString().matches("\\d+K/\\d+K"));
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone's media row points at the file in the download dir. Its size equals
        // the stub's, so the whole file was written.
        try (Cursor c = app.getContentResolver().query(uri, new String[] {"_data"}, "_id=?", new String[] {uri.getLastPathSegment()}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(path, c.getString(0));
        }
        assertEquals(new File("stubs/content/ringtone/" + h.getRingtone().getAddress()).length(), new File(path).length());
        tap(h, R.id.btn_set);
        // Item 1 opens the contacts picker for a result instead of setting a default.
        choose(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // Items 2 and 3 set the notification and alarm defaults to the same media URI that the
        // ringtone got.
        for (int[] kind : new int[][] {{2, RingtoneManager.TYPE_NOTIFICATION}, {3, RingtoneManager.TYPE_ALARM}}) {
            tap(h, R.id.btn_set);
            choose(kind[0]);
            assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, kind[1]));
        }
    }

    @Test
    public void bindTaskAttachesDetachesAndReportsProgress() throws Exception {
        // FileDownloader's service must be connected before any task can start.
        FileDownloader.setup(app);
        FileDownloader.getImpl().bindService();
        TestHost.waitFor(() -> FileDownloader.getImpl().isServiceConnected());
        String dir = RingtoneUtils.INSTANCE.getDownloadDir();
        List<String> calls = new ArrayList<>();
        TaskCallback cb = callback(calls);
        // This loopback socket is bound but never accepts, so the match download's connection
        // stays pending (the backlog of 5 lets it queue). That keeps the task running while
        // bindTask is checked.
        try (ServerSocket hang = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            BaseDownloadTask other = FileDownloader.getImpl().create(BASE + "o.mp3").setPath(dir + "o.mp3");
            BaseDownloadTask match = FileDownloader.getImpl().create("http://127.0.0.1:" + hang.getLocalPort() + "/m.mp3").setPath(dir + "m.mp3");
            other.setListener(new WeakTaskListener(cb, null));
            match.setListener(new WeakTaskListener(callback(new ArrayList<>()), null));
            // Both tasks are registered with the manager, and bindTask later finds match by its
            // file name m.mp3.
            DownloadTaskManager.addTask(other);
            DownloadTaskManager.addTask(match);
            try {
                match.start();
                assertTrue(match.isRunning());
                // Binding moves cb onto the matched task. other loses its listener, match's
                // WeakTaskListener now wraps cb, and cb hears onTaskAttached, then one onProgress
                // with the task's current byte counts.
                assertTrue(DownloadTaskManager.bindTask("m.mp3", cb, null));
                assertNull(other.getListener());
                assertSame(cb, ((WeakTaskListener) match.getListener()).getCallback());
                assertEquals(List.of("onTaskAttached" + match.getId(),
                        "onProgress" + match.getSmallFileSoFarBytes() + "/" + match.getSmallFileTotalBytes()), calls);
                calls.clear();
                // A name with no task returns false and triggers no callbacks.
                assertFalse(DownloadTaskManager.bindTask("none.mp3", cb, null));
                assertTrue(calls.isEmpty());
            } finally {
                // Pausing, waiting until the task stops, then removing both tasks leaves the
                // manager without these tasks for later tests.
                match.pause();
                TestHost.waitFor(() -> !match.isRunning());
                DownloadTaskManager.removeTask(other);
                DownloadTaskManager.removeTask(match);
            }
        }
    }

    private static TaskCallback callback(List<String> calls) {
        // This dynamic proxy records only onTaskAttached (with the task id) and onProgress (with
        // its two arguments). Methods returning boolean answer false, and all others return null.
        return (TaskCallback) Proxy.newProxyInstance(RingtoneRowTest.class.getClassLoader(),
                new Class<?>[] {TaskCallback.class}, (p, m, args) -> {
                    if (m.getName().equals("onTaskAttached")) {
                        calls.add(m.getName() + ((BaseDownloadTask) args[0]).getId());
                    } else if (m.getName().equals("onProgress")) {
                        calls.add(m.getName() + args[0] + "/" + args[1]);
                    }
                    return m.getReturnType() == boolean.class ? false : null;
                });
    }

    @Test
    public void downloadedMarkAndSelectionExpansion() throws Exception {
        // An empty file at the expected name of category 1's first ringtone is enough for the
        // downloaded mark; the second ringtone has no file.
        File done = new File(file(RingtoneStore.getRingtonesByCategory(1).get(0).getAddress()));
        done.getParentFile().mkdirs();
        done.createNewFile();
        Activity a = open(DownloadTypes.typeCategory);
        RingtoneViewHolder first = row(a, 0), second = row(a, 1);
        assertEquals(View.VISIBLE, v(first, R.id.downloaded_icon).getVisibility());
        assertEquals(View.GONE, v(second, R.id.downloaded_icon).getVisibility());
        first.itemView.performClick();
        TestHost.idle();
        assertTrue(((ExpandableLayout) v(first, R.id.expandable_layout)).isExpanded());
        // Expanding the second row collapses the first, both on screen and in its status object.
        second.itemView.performClick();
        TestHost.idle();
        assertFalse(((ExpandableLayout) v(first, R.id.expandable_layout)).isExpanded());
        assertFalse(first.getStatus().getExpanded());
        assertTrue(((ExpandableLayout) v(second, R.id.expandable_layout)).isExpanded());
    }

    @Test
    public void adapterPutsAdRowsAtTwoAndEleven() {
        RingtoneAdapter adapter = ((CategoryDownloadActivity) open(DownloadTypes.typeCategory)).ringtoneAdapter;
        List<RingtoneData> all = RingtoneStore.getRingtones();
        // An ad appears at position 2 once there are 2 songs, and at 11 once there are 11. So 11
        // songs give 13 rows with ads at 2 and 11, 10 songs get only the ad at 2, and 1 song gets
        // none.
        assertEquals(List.of(2, 11), ads(adapter, all.subList(0, 11)));
        assertEquals(List.of(2), ads(adapter, all.subList(0, 10)));
        assertEquals(List.of(2), ads(adapter, all.subList(0, 2)));
        assertEquals(List.of(), ads(adapter, all.subList(0, 1)));
        // The last call left one song, so the adapter holds a single row.
        assertEquals(1, adapter.getItemCount());
    }

    private static List<Integer> ads(RingtoneAdapter adapter, List<RingtoneData> list) {
        adapter.setRingtones(new ArrayList<>(list));
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Any view type other than 1 counts as an ad. Every other row holds a song, so the
            // total must be songs plus ads.
            if (adapter.getItemViewType(i) != 1) {
                ads.add(i);
            }
        }
        assertEquals(list.size() + ads.size(), adapter.getItemCount());
        return ads;
    }
}
