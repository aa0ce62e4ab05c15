/*
 * Drives the app from its launcher intent through each main screen in one Robolectric run, and
 * saves a TestHost screenshot at every step. The run first stages a network, the services, storage
 * permissions and one 12-second song in the media store. It then resolves the launcher activity,
 * waits for it to start MainActivity, and builds each later screen from the intent the previous
 * click started. The two open helpers turn that intent into a built, set-up activity plus a named
 * shot, so each step needs the click just before it to have started an activity.
 */
package com.elremex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.Manifest;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.elremex.ringtone.edit.RingtoneEditorActivity;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import com.elremex.ringtone.main.MainActivity;
import com.elremex.ringtone.privacy.PrivacyActivity;
import com.elremex.ringtone.utils.RingtoneStore;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app from its launcher intent until the splash hands over, with a
 * screenshot of each screen in target/screens. Not part of `mvn test` (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        // The network and service wiring come before any activity, because the activities are set
        // up within this run and a later assertion expects the catalogue to hold a server
        // ringtone.
        TestHost.online();
        TestHost.wireServices();
        Application app = RuntimeEnvironment.getApplication();
        // These are granted up front, so every screen built later already holds both storage
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The stub is copied into the app's external files dir, replacing any earlier copy, so the
        // media-store row registered below points at a real file that the editor can open.
        File song = new File(app.getExternalFilesDir(null), "long_tone.mp3");
        Files.copy(new File("stubs/content/ringtone/long_tone.mp3").toPath(), song.toPath(), StandardCopyOption.REPLACE_EXISTING);
        TestHost.mediaStore();
        // The song is registered as 12000 ms long and made playable for the same length, giving
        // the local list and the editor one entry to show.
        TestHost.addSong(song.getPath(), "Long Tone", 12000, 1);
        TestHost.playable(song.getPath(), 12000);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // The launcher activity is found through the package manager rather than named in the
        // test. Its class is then loaded by that name and built with the launch intent.
        launch.setClassName(app, found.get(0).activityInfo.name);
        Activity start = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        TestHost.shot(start, "1-start");
        // A one-element array lets the lambda hand back the started intent, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // By the time the splash hands over, the store must hold the server's tone at index 30.
        assertEquals("Server Fresh Tone", RingtoneStore.getRingtones().get(30).getName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TestHost.shot(main, "2-main");
        main.findViewById(R.id.category_1).performClick();
        // Each open call builds whatever activity the preceding click started. If the click
        // started nothing, getNextStartedActivity yields null and open fails on the missing
        // component.
        open(app, "3-category");
        shadowOf(main).clickMenuItem(R.id.action_search);
        open(app, "4-search");
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        View local = ((MainActivity) main).getSupportFragmentManager().getFragments().get(1).requireView();
        RecyclerView songs = local.findViewById(R.id.recycler_view);
        TestHost.waitFor(() -> songs.getChildCount() > 0);
        TestHost.shot(main, "5-local");
        local.findViewById(R.id.category_1).performClick();
        open(app, "6-favourites");
        local.findViewById(R.id.category_2).performClick();
        open(app, "7-my-works");
        // Tapping edit on the first local song starts the editor, which is shot only once its
        // start marker shows.
        songs.getChildAt(0).findViewById(R.id.btn_edit).performClick();
        Activity editor = Robolectric.buildActivity(RingtoneEditorActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestHost.waitFor(() -> editor.findViewById(R.id.startmarker).getVisibility() == View.VISIBLE);
        TestHost.shot(editor, "8-editor");
        // The privacy screen is opened directly from its own intent, not through a click.
        open(new Intent(app, PrivacyActivity.class), "9-privacy");
    }

    private static void open(Application app, String name) throws Exception {
        open(shadowOf(app).getNextStartedActivity(), name);
    }

    /**
     * Loads the activity class named by the intent's component and runs the full
     * create-start-resume setup before taking the shot.
     */
    private static void open(Intent intent, String name) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        TestHost.shot(Robolectric.buildActivity(type, intent).setup().get(), name);
    }
}
