/*
 * Robolectric tests for the local side of the app. They cover the local tab's sorted list with ad
 * rows and category counts; playing, deleting and setting a local song; the ringtone editor's
 * cutting, bounds and save flow; search across downloads and local songs; and the My works list.
 * Each test starts from TestHost.reset with storage granted and a media store in place. Songs are
 * either registered with addSong or injected through LocalSongs.setCachedSongs, and MainActivity
 * is built through main() so the services are wired first. The rows helper reads labels by adapter
 * position, while the editor helpers read times from the screen text and move the markers with
 * synthetic touches.
 */
package com.elremex.ringtone;

import static com.elremex.ringtone.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import audio.edit.sound.SoundFile;
import com.afollestad.materialdialogs.*;
import com.elremex.ringtone.adapter.SongViewHolder;
import com.elremex.ringtone.edit.*;
import com.elremex.ringtone.local.LocalFragment;
import com.elremex.ringtone.local2.LocalSongs;
import com.elremex.ringtone.main.MainActivity;
import com.elremex.ringtone.search.SearchActivity;
import com.elremex.ringtone.service.PlaybackService;
import com.elremex.ringtone.ui_utils.waveform.WaveformView;
import com.elremex.ringtone.utils.*;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import net.cachapa.expandablelayout.ExpandableLayout;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tall window lets every row of these short lists be laid out at once, which rows() relies on
 * because it reads holders by adapter position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class LocalEditTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reset runs first so state from the previous test does not carry over, and the media
        // store is created after the storage grants.
        reset();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mediaStore();
    }

    private static File file(String name, byte[] data) throws Exception {
        // The file is written to the emulated external storage root, and its path is what addSong
        // or the editor's intent receives.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // With no intent given, the activity is built from a plain explicit intent for its own
        // class. Setup runs create, start and resume.
        return Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent).setup().get();
    }

    private MainActivity main() {
        // Services are wired before MainActivity exists, because its setup runs within the same
        // call.
        wireServices();
        return start(MainActivity.class, null);
    }

    private static Fragment localTab(MainActivity main) {
        // The tab is found by type, so the lookup does not depend on where it sits in the fragment
        // list. get() throws if no LocalFragment was added.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LocalFragment).findFirst().get();
    }

    private static RecyclerView localList(MainActivity main) {
        return localTab(main).requireView().findViewById(R.id.recycler_view);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The bound rows' names ("-" for an ad row), once the list holds count rows. */
    private static String rows(RecyclerView list, int count) throws Exception {
        // Waits until the adapter reports exactly count rows and the last one is bound, so every
        // holder read below exists; a count of 0 needs only the size check. Each row is labelled
        // from title, or else txt_name, and a row with neither (such as an ad row) yields "-".
        waitFor(() -> list.getAdapter().getItemCount() == count
                && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View v = list.findViewHolderForAdapterPosition(i).itemView;
            TextView t = v.findViewById(v.findViewById(R.id.title) != null ? R.id.title : R.id.txt_name);
            b.append(t == null ? "-" : t.getText()).append('|');
        }
        return b.toString();
    }

    private static MaterialDialog dialog() {
        // Returns the latest shown dialog cast to MaterialDialog; the cast throws if the latest
        // dialog is some other kind.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void localTabListsSongsByTitleWithCounts() throws Exception {
        // Twelve one-letter titles are added. Each song's work mark is set from i % 4 == 0, so
        // indexes 0, 4 and 8 are works, which matches the "3 works" count below.
        String titles = "mCkaJbledgFh";
        for (int i = 0; i < 12; i++) {
            AppPrefs.setWork(addSong("/m/" + i + ".mp3", titles.substring(i, i + 1), 1000, i), i % 4 == 0);
        }
        RingtoneStore.loadRingtones(app, true);
        // Two favourite marks give the favourites category its "2 ringtones" count.
        AppPrefs.setFavorite(4, true);
        AppPrefs.setFavorite(9, true);
        MainActivity main = main();
        RecyclerView list = localList(main);
        // Titles come out in case-insensitive order from a to m, with ad rows ("-") at positions 2
        // and 11: 12 songs plus 2 ads make 14 rows.
        assertEquals("a|b|-|C|d|e|F|g|h|J|k|-|l|m|", rows(list, 14));
        View page = (View) list.getParent();
        assertEquals("2 ringtones", text(page.findViewById(R.id.category_1), R.id.song_count));
        assertEquals("3 works", text(page.findViewById(R.id.category_2), R.id.song_count));
        // The pager detaches a page it no longer keeps: its view goes, the tab stays and still hears the events.
        main.getSupportFragmentManager().beginTransaction().detach(localTab(main)).commitNow();
        // The test passes if neither event throws while the tab has no view.
        EventBus.notifyObservers(EventBus.favoritesChangedEvent, null);
        EventBus.notifyObservers(EventBus.localSongsLoadedEvent, null);
    }

    @Test
    public void localSongPlaysStopsDeletesAndSetsAlarm() throws Exception {
        // Only a gets playable audio; b is only kept through the delete and then set as the alarm,
        // never played.
        File a = file("a.mp3", new byte[100]);
        File b = file("b.mp3", new byte[100]);
        long idA = addSong(a.getPath(), "A song", 5000, 1);
        long idB = addSong(b.getPath(), "B song", 5000, 2);
        playable(a.getPath(), 5000);
        MainActivity main = main();
        assertEquals("A song|B song|-|", rows(localList(main), 3));
        SongViewHolder row = (SongViewHolder) localList(main).findViewHolderForAdapterPosition(0);
        ImageView play = row.itemView.findViewById(R.id.btn_play);
        // The first tap plays row 0's song and swaps the icon to pause. The second tap stops it,
        // leaving no current song (-1) and the play icon.
        play.performClick();
        waitFor(PlaybackService.INSTANCE::isPlaying);
        assertEquals(idA, PlaybackService.INSTANCE.getCurrentSongId());
        assertEquals(R.drawable.ic_featured_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        idle();
        assertFalse(PlaybackService.INSTANCE.isPlaying());
        assertEquals(-1L, PlaybackService.INSTANCE.getCurrentSongId());
        assertEquals(R.drawable.ic_featured_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Confirming the delete removes both the row and the file. The ad row goes too: with two
        // songs the list was "A song|B song|-|", but one song gets no ad.
        row.itemView.findViewById(R.id.btn_delete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("B song|", rows(localList(main), 1));
        assertFalse(a.exists());
        assertTrue(b.exists());

        localList(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_set).performClick();
        idle();
        // The set dialog's fourth item (index 3) is Alarm, and choosing it makes b's media URI the
        // default alarm sound.
        View alarm = dialog().getRecyclerView().getChildAt(3);
        assertEquals("Alarm", text(alarm, R.id.md_title));
        alarm.performClick();
        assertEquals(RingtoneUtils.INSTANCE.getSongUri(idB), RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));
    }

    private RingtoneEditorActivity editor(String name, byte[] data, int ms) throws Exception {
        File f = file(name, data);
        if (ms > 0) {
            playable(f.getPath(), ms);
        }
        main();
        // Clearing the dialog record stops a dialog left over from main() from ending the wait
        // below early.
        ShadowDialog.reset();
        RingtoneEditorActivity editor = start(RingtoneEditorActivity.class,
                new Intent(app, RingtoneEditorActivity.class).putExtra("path", f.getPath()).putExtra("title", "Song"));
        // The wait ends on either outcome: the markers show for a file that loaded, or a dialog
        // appears for one that did not.
        waitFor(() -> editor.findViewById(R.id.endmarker).getVisibility() == View.VISIBLE
                || ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return editor;
    }

    private static byte[] stub(String name) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/content/ringtone", name));
    }

    /** A time the editor shows (" 1.25 s"), in ms. */
    private static int ms(Activity a, int id) {
        // For example, " 1.25 s" trims to "1.25 s", splits to "1.25", and rounds to 1250 ms.
        return Math.round(Float.parseFloat(text(a.getWindow().getDecorView(), id).trim().split(" ")[0]) * 1000);
    }

    private static void drag(Activity a, int marker, float dx) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Action 0 is ACTION_DOWN, which lands at x 500. The MOVE and UP land at 500 + dx, so
            // the marker is dragged by dx pixels.
            a.findViewById(marker).dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == 0 ? 500 : 500 + dx, 0, 0));
        }
    }

    private static void tap(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(id).performClick();
        }
    }

    /** Saves under the name, checks the media store, the work mark and My works; returns the cut's path. */
    private String save(RingtoneEditorActivity editor, String name) throws Exception {
        // Confirming the name dialog saves the cut. The wait is for the activity the editor starts
        // next, which is then opened as MyWorkActivity.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        dialog().getInputEditText().setText(name);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertTrue(editor.isFinishing());
        // The saved cut is looked up by title in the media store. It must carry the work mark,
        // appear as the single My works row, and lie under the edit dir.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "_data"}, "title=?", new String[] {name}, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(AppPrefs.isWork(c.getLong(0)));
            MyWorkActivity works = (MyWorkActivity) start(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
            assertEquals(name + "|", rows(works.findViewById(R.id.recycler_view), 1));
            assertTrue(c.getString(1).startsWith(RingtoneUtils.INSTANCE.getEditDir()));
            return c.getString(1);
        }
    }

    private static void assertLength(String path, int ms) throws Exception {
        SoundFile cut = SoundFile.create(path, null);
        // One frame lasts samplesPerFrame / sampleRate seconds, and the length must be within two
        // frames of ms. For example, 1152 samples at 44100 Hz is about 26.1 ms per frame, giving a
        // tolerance of about 52 ms.
        double frameMs = 1000.0 * cut.getSamplesPerFrame() / cut.getSampleRate();
        assertEquals(ms, cut.getNumFrames() * frameMs, 2 * frameMs);
    }

    @Test
    public void editorCutsMp3UnderANameIntoMyWorks() throws Exception {
        RingtoneEditorActivity editor = editor("long.mp3", stub("long_tone.mp3"), 12000);
        int max = ((WaveformView) editor.findViewById(R.id.waveform)).getMaxPos();
        assertTrue(max > 0);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.startmarker).getVisibility());
        assertEquals(0, ms(editor, R.id.start_time));
        assertEquals(12000, ms(editor, R.id.end_time));
        // Dragging the end marker left by half the waveform's width lands it near 6000 ms, within
        // one pixel's worth (12000 / max ms).
        drag(editor, R.id.endmarker, -max / 2f);
        int end = ms(editor, R.id.end_time);
        assertEquals(6000, end, 12000.0 / max);
        // Three forward taps move the start to 30 ms and two back taps pull the end in by 20, so
        // each tap is 10 ms. The saved cut should therefore last end - 50 ms.
        tap(editor, R.id.start_fine_tuning_forward, 3);
        tap(editor, R.id.end_fine_tuning_back, 2);
        assertEquals(30, ms(editor, R.id.start_time));
        assertEquals(end - 20, ms(editor, R.id.end_time));
        String path = save(editor, "My cut");
        // The space in the chosen name becomes an underscore in the file name.
        assertTrue(path.endsWith("My_cut.mp3"));
        assertLength(path, end - 50);
    }

    @Test
    public void editorCutsWavAndRejectsUnsupportedFile() throws Exception {
        RingtoneEditorActivity editor = editor("tone.wav", stub("tone.wav"), 3000);
        assertEquals(3000, ms(editor, R.id.end_time));
        assertLength(save(editor, "Wav cut"), 3000);

        // The file is plain text with an mp3 name, and ms 0 registers no playable audio. The
        // editor shows the unsupported-file dialog, and confirming it finishes the editor.
        editor = editor("noise.mp3", "not audio at all".getBytes(), 0);
        assertEquals("Sorry. This file is not supported", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editorKeepsSelectionWithinBounds() throws Exception {
        RingtoneEditorActivity e = editor("long.mp3", stub("long_tone.mp3"), 12000);
        int max = ((WaveformView) e.findViewById(R.id.waveform)).getMaxPos();
        // At the ends of the song, a back tap on the start and a forward tap on the end leave 0
        // and 12000 unchanged.
        tap(e, R.id.start_fine_tuning_back, 1);
        tap(e, R.id.end_fine_tuning_forward, 1);
        assertEquals(0, ms(e, R.id.start_time));
        assertEquals(12000, ms(e, R.id.end_time));
        // Half a width left on the end and a quarter right on the start give about 9000 and 3000
        // ms, within 100 ms.
        drag(e, R.id.endmarker, -max / 2f);
        drag(e, R.id.startmarker, max / 4f);
        assertEquals(3000, ms(e, R.id.start_time), 100);
        assertEquals(9000, ms(e, R.id.end_time), 100);
        // Dragging the start a full width right leaves the end at 12000. Dragging the end a full
        // width left stops it at the start, so both times match.
        drag(e, R.id.startmarker, max);
        assertEquals(12000, ms(e, R.id.end_time));
        drag(e, R.id.endmarker, -max);
        int start = ms(e, R.id.start_time);
        assertEquals(start, ms(e, R.id.end_time));
        // With the selection empty, neither fine-tune step can move one marker past the other.
        tap(e, R.id.start_fine_tuning_forward, 1);
        tap(e, R.id.end_fine_tuning_back, 1);
        assertEquals(start, ms(e, R.id.start_time));
        assertEquals(start, ms(e, R.id.end_time));
    }

    private static LocalSong song(long id, String title, long date) {
        // Each fake song is 1000 ms long with a path built from its id, and date sets its place in
        // the newest-first My works order.
        return new LocalSong(id, title, 1000, "/m/" + id + ".mp3", date);
    }

    @Test
    public void searchListsDownloadAndLocalMatchesByName() throws Exception {
        // Download matches come from the loaded store, and local ones from the injected cache
        // rather than the media store.
        RingtoneStore.loadRingtones(app, true);
        LocalSongs.setCachedSongs(new ArrayList<>(Arrays.asList(song(1, "Pop remix", 1), song(2, "Bell", 2), song(3, "Another pop", 3))));
        SearchActivity search = start(SearchActivity.class, null);
        SearchView box = search.findViewById(R.id.search_view);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        box.setQuery("pop", false);
        // "pop" matches regardless of case. The result is a Featured header and three download
        // names, then a Local header and the two local names; "Bell" is left out.
        assertEquals("Featured|Dance Pop Beat|Pop Sunshine|Summer Pop Hook|Local|Another pop|Pop remix|", rows(list, 7));
        // An empty query clears the list, and an unmatched query leaves it empty and shows the
        // no-ringtones layout.
        box.setQuery("", false);
        assertEquals("", rows(list, 0));
        box.setQuery("zzz", false);
        waitFor(() -> search.findViewById(R.id.no_ringtones_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static boolean expanded(View row) {
        return ((ExpandableLayout) row.findViewById(R.id.expandable_layout)).isExpanded();
    }

    @Test
    public void worksListNewestFirstAndExpandsOneSong() throws Exception {
        ArrayList<LocalSong> songs = new ArrayList<>();
        // Dates 5, 9 and 1 order the list s1, s0, s2 (newest first), with an ad row after the
        // first two.
        long[] dates = {5, 9, 1};
        for (int i = 0; i < 3; i++) {
            songs.add(song(10 + i, "s" + i, dates[i]));
            AppPrefs.setWork(10 + i, true);
        }
        LocalSongs.setCachedSongs(songs);
        RecyclerView list = start(MyWorkActivity.class, null).findViewById(R.id.recycler_view);
        assertEquals("s1|s0|-|s2|", rows(list, 4));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // Only one row stays expanded, so expanding the second collapses the first.
        first.performClick();
        assertTrue(expanded(first));
        second.performClick();
        assertFalse(expanded(first));
        assertTrue(expanded(second));
        // After rowExpandedEvent is posted with 10, the second row is no longer expanded.
        EventBus.notifyObservers(EventBus.rowExpandedEvent, 10);
        assertFalse(expanded(second));
    }
}
