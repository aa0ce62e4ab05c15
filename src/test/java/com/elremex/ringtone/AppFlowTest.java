/*
 * Robolectric tests that drive the app through its screens and helpers. They cover the splash
 * choosing a downloaded or bundled catalogue, the main tabs and menu, the featured and popular
 * lists, a category screen, the rate prompt, the reminder alarm, the privacy screen, the ringtone
 * store, event bus bookkeeping and preference defaults. Each test starts after TestHost.reset, and
 * tests whose screens need the playback or download services call TestHost.wireServices first.
 * Helpers read started activities from the shadow application and bind every RecyclerView row by
 * laying the list out very tall.
 */
package com.elremex.ringtone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.ringtone.download.CategoryDownloadActivity;
import com.elremex.ringtone.download.DownloadFragment;
import com.elremex.ringtone.download.DownloadTypes;
import com.elremex.ringtone.edit.MyWorkActivity;
import com.elremex.ringtone.main.MainActivity;
import android.app.AlarmManager;
import org.robolectric.shadows.ShadowAlarmManager;
import com.elremex.ringtone.privacy.PrivacyActivity;
import com.elremex.ringtone.search.SearchActivity;
import com.elremex.ringtone.utils.*;
import com.flyco.tablayout.SegmentTabLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the state TestHost.reset leaves.
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity launch() throws Exception {
        // The launcher activity is found through the package manager, so this helper follows
        // whatever the manifest declares.
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(i, 0).get(0).activityInfo.name;
        i.setClassName(app, name);
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), i).setup().get();
    }

    /** The app's side of FileDownloader receives the download messages: services created after its first task took them over. */
    private MainActivity main() {
        TestHost.wireServices();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent next() {
        // Takes the next started intent off the shadow's queue, so each call sees a newer start;
        // returns null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<String> names(List<RingtoneData> list) {
        List<String> out = new ArrayList<>();
        for (RingtoneData r : list) out.add(r.getName());
        return out;
    }

    /** Each row as its adapter binds it in the RecyclerView: the ringtone's name, or "ad". */
    private static List<String> rows(RecyclerView rv) {
        // A height of 1 << 16 = 65536 px lays out every row, so findViewHolderForAdapterPosition
        // returns a holder for each position.
        rv.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1 << 16);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // View types from 1000 up are the ad rows.
            out.add(h.getItemViewType() >= 1000 ? "ad" : ((TextView) h.itemView.findViewById(R.id.txt_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void splashDownloadsNewerCatalogueThenOpensMainAfterThreeSeconds() throws Exception {
        TestHost.online();
        TestHost.wireServices();
        Activity start = launch();
        // The downloaded catalogue has 31 entries, one more than the bundled 30, so this waits for
        // the download to replace it.
        TestHost.waitFor(() -> RingtoneStore.getRingtones().size() == 31);
        assertEquals("Server Fresh Tone", RingtoneStore.getRingtones().get(30).getName());
        assertEquals(7, AppPrefs.getLocalVersion());
        ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        // Nothing is started at 2.9 s; the next 200 ms crosses the three-second mark.
        looper.idleFor(Duration.ofMillis(2900));
        assertNull(next());
        looper.idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void splashOfflineUsesBundledCatalogue() throws Exception {
        // A null active network makes the app see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        // The bundled catalogue: 30 entries and version 6, against 31 and 7 from the server.
        assertEquals(30, RingtoneStore.getRingtones().size());
        assertEquals("Phone Ring One", RingtoneStore.getRingtones().get(0).getName());
        assertEquals(6, AppPrefs.getLocalVersion());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void mainTabsFollowPagerAndMenuSearchAndShare() {
        MainActivity a = main();
        SegmentTabLayout tabs = a.findViewById(R.id.tab_layout1);
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertEquals(2, tabs.getChildCount());
        assertEquals(a.getString(R.string.download_title), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(a.getString(R.string.local_title), ((TextView) tabs.getChildAt(1)).getText().toString());
        // Clicking the second tab moves the pager, and moving the pager back moves the tab, so
        // both directions are checked.
        tabs.getChildAt(1).performClick();
        TestHost.idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        TestHost.idle();
        assertEquals(0, tabs.getCurrentTab());
        shadowOf(a).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.action_share);
        // Share wraps an ACTION_SEND text intent in a chooser; the text must carry the package
        // name.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(a.getPackageName()));
    }

    @Test
    public void featuredTilesPopularListAndTileOpensCategory() {
        MainActivity a = main();
        View page = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The featured tiles and the popular list live in the DownloadFragment's view.
            if (f instanceof DownloadFragment) page = f.getView();
        }
        View tile = null;
        for (int i = 0; i < 10; i++) {
            // Tiles category_1 to category_10 are looked up by name, and each label follows the
            // order of getSequenceIds.
            tile = page.findViewById(a.getResources().getIdentifier("category_" + (i + 1), "id", a.getPackageName()));
            String name = RingtoneConfig.getCategoryNames().get(RingtoneConfig.getSequenceIds().get(i));
            assertEquals(name, ((TextView) tile.findViewById(R.id.category_name)).getText().toString());
        }
        // Fifteen popular ringtones, with ad rows at positions 2 and 11.
        assertEquals(Arrays.asList("Summer Pop Hook", "Funny Quack", "ad", "Morning Sonata", "Digital Dream",
                "Phone Ring One", "Rooster Call", "Hip Hop Groove", "Soft Ping", "Cartoon Boing", "Electro Pulse", "ad",
                "Boom Bap Loop", "Retro Dial Tone", "Ocean Waves", "Pop Sunshine", "String Quartet Theme"),
                rows(page.findViewById(R.id.recycler_view)));
        // tile is still the last one checked, category_10, which opens a category screen with
        // sequence 9.
        tile.performClick();
        Intent open = next();
        assertEquals(CategoryDownloadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(DownloadTypes.typeCategory, open.getIntExtra("type", -1));
        assertEquals(9, open.getIntExtra("sequence", -1));
    }

    @Test
    public void categoryScreenListsItsRingtonesBySequence() {
        // Loads the catalogue before the category screen opens.
        RingtoneStore.loadRingtones(app, true);
        Intent i = new Intent(app, CategoryDownloadActivity.class).putExtra("type", DownloadTypes.typeCategory).putExtra("sequence", 3);
        CategoryDownloadActivity a = Robolectric.buildActivity(CategoryDownloadActivity.class, i).setup().get();
        // Sequence 3 lists three ringtones, with an ad at position 2, under the title "Hip hop".
        assertEquals(Arrays.asList("Street Beat", "Boom Bap Loop", "ad", "Hip Hop Groove"), rows(a.findViewById(R.id.recycler_view)));
        assertEquals("Hip hop", ((CollapsingToolbarLayout) a.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
    }

    private MaterialDialog rateDialog() {
        // Null when no dialog was shown or the latest one is not a MaterialDialog.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void ratePromptFirstStartThenOnlyWhenDue() {
        AppPrefs.setRateShown(true);
        main();
        // With rateShown set, the first main screen shows the prompt and counts one showing.
        MaterialDialog d = rateDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(R.string.rate_dialog_title), d.getTitleView().getText().toString());
        assertEquals(1, AppPrefs.getShowCount());
        // Cleared so rateDialog only sees dialogs from the later launches.
        ShadowDialog.reset();
        // A rate time one hour ahead is not due yet, so no prompt appears.
        AppPrefs.setRateTime(System.currentTimeMillis() + 3_600_000);
        main();
        assertNull(rateDialog());
        // A rate time one second past is due, so the prompt appears and the count reaches 2.
        AppPrefs.setRateTime(System.currentTimeMillis() - 1000);
        main();
        assertTrue(rateDialog().isShowing());
        assertEquals(2, AppPrefs.getShowCount());
    }

    @Test
    public void reminderBroadcastPostsNotification() {
        main();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The main screen schedules three alarms; firing the earliest must post notification 1.
        assertEquals(3, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestHost.idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Free ringtones of various genres waiting for you to set.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void privacyScreenToolbarTextAndHome() {
        PrivacyActivity a = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Toolbar bar = a.findViewById(R.id.toolbar);
        assertEquals(a.getString(R.string.privacy_title), bar.getTitle().toString());
        // Checks the DISPLAY_HOME_AS_UP bit of the action bar options.
        assertTrue((a.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(bar.getNavigationIcon());
        assertEquals(a.getString(R.string.privacy_policy), ((TextView) a.findViewById(R.id.privacy_txt)).getText().toString());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void storePopularCategoryAndLoadingSource() throws Exception {
        // A catalogue file in the files directory is read in place of the bundled one.
        File copy = new File(app.getFilesDir(), RingtoneConfig.getBinFileName());
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write(("{\"id\":1,\"name\":\"A\",\"category\":2,\"sequence\":5,\"popular\":3}\n"
                    + "{\"id\":2,\"name\":\"B\",\"category\":2,\"sequence\":1,\"popular\":0}\n"
                    + "{\"id\":3,\"name\":\"C\",\"category\":2,\"sequence\":5,\"popular\":-2}\n"
                    + "{\"id\":4,\"name\":\"D\",\"category\":3,\"sequence\":0,\"popular\":1}\n").getBytes("UTF-8"));
        }
        // Only positive popular values count, in ascending order: D (1) before A (3), while B (0)
        // and C (-2) are left out.
        assertEquals(Arrays.asList("D", "A"), names(RingtoneStore.getPopularRingtones()));
        // Sorted by sequence: B (1) first, then A and C (both 5) in file order.
        assertEquals(Arrays.asList("B", "A", "C"), names(RingtoneStore.getRingtonesByCategory(2)));
        // An unknown category gives an empty list, not null.
        assertTrue(RingtoneStore.getRingtonesByCategory(9).isEmpty());
        // Clearing the store and deleting the file brings back the bundled data: 15 popular of 30.
        RingtoneStore.getRingtones().clear();
        assertTrue(copy.delete());
        assertEquals(15, RingtoneStore.getPopularRingtones().size());
        assertEquals(30, RingtoneStore.getRingtones().size());
    }

    /** How many lists the event bus still reaches: each answers a row selection (rowExpandedEvent) with expansionChangedEvent. */
    private static int listsOnBus() {
        // An array, so the lambda can change the count.
        int[] answers = {0};
        EventObserver probe = (c, d) -> answers[0]++;
        EventBus.addObserver(EventBus.expansionChangedEvent, probe);
        EventBus.notifyObservers(EventBus.rowExpandedEvent, "none");
        // Removed again, so the probe doesn't count in later calls.
        EventBus.removeObserver(EventBus.expansionChangedEvent, probe);
        return answers[0];
    }

    /** How many list rows the event bus still holds: each row hears playback changes (4000). */
    private static int rowsOnBus() throws Exception {
        // Reads EventBus's private observers map by reflection to count the rows under
        // playbackPosition.
        Field observers = EventBus.class.getDeclaredField("observers");
        observers.setAccessible(true);
        List<?> rows = (List<?>) ((Map<?, ?>) observers.get(null)).get(EventBus.playbackPosition);
        // No entry means no row ever subscribed.
        return rows == null ? 0 : rows.size();
    }

    @Test
    public void closedScreensTakeTheirListsOffTheBus() throws Exception {
        RingtoneStore.loadRingtones(app, true);
        TestHost.wireServices();
        List<ActivityController<?>> screens = Arrays.asList(
                Robolectric.buildActivity(SearchActivity.class).setup(),
                Robolectric.buildActivity(CategoryDownloadActivity.class).setup(),
                Robolectric.buildActivity(MyWorkActivity.class).setup(),
                Robolectric.buildActivity(MainActivity.class).setup());
        // The four screens put five lists on the bus.
        assertEquals(5, listsOnBus());
        assertTrue(rowsOnBus() > 0);
        // Each screen goes through the full teardown; afterwards no list or row may remain.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        assertEquals(0, listsOnBus());
        assertEquals(0, rowsOnBus());
    }

    @Test
    public void eventBusOrderDuplicatesAndRemoval() {
        List<String> calls = new ArrayList<>();
        EventObserver a = (c, d) -> calls.add("a" + d);
        EventObserver b = (c, d) -> calls.add("b" + d);
        EventBus.addObserver(9999, a);
        EventBus.addObserver(9999, b);
        // a is registered twice and is called twice, in registration order: a1, b1, a1.
        EventBus.addObserver(9999, a);
        EventBus.notifyObservers(9999, 1);
        // Only one registration of a is removed, so the second notification reaches b and the
        // remaining a: b2, a2.
        EventBus.removeObserver(9999, a);
        EventBus.notifyObservers(9999, 2);
        // An event with no observers calls nothing.
        EventBus.notifyObservers(9998, 3);
        assertEquals(Arrays.asList("a1", "b1", "a1", "b2", "a2"), calls);
    }

    @Test
    public void appPrefsDefaultsBeforeInit() throws Exception {
        Field f = AppPrefs.class.getDeclaredField("preferences");
        f.setAccessible(true);
        Object saved = f.get(null);
        // With preferences set to null, AppPrefs behaves as it does before init; finally restores
        // it for later tests.
        f.set(null, null);
        try {
            // The setters are ignored, and the getters below return the defaults, not the values
            // just set.
            AppPrefs.setLocalVersion(9);
            AppPrefs.setShowCount(2);
            AppPrefs.setRateShown(true);
            AppPrefs.setRateTime(5L);
            AppPrefs.setFavorite(1, true);
            AppPrefs.setWork(1L, true);
            assertEquals(6, AppPrefs.getLocalVersion());
            assertEquals(0, AppPrefs.getShowCount());
            assertFalse(AppPrefs.isRateShown());
            assertEquals(0L, AppPrefs.getRateTime());
            assertFalse(AppPrefs.isFavorite(1));
            assertEquals(0L, AppPrefs.getFavoriteTimestamp(1));
            assertFalse(AppPrefs.isWork(1L));
        } finally {
            f.set(null, saved);
        }
    }
}
