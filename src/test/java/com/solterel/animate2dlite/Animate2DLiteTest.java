/*
 * Robolectric tests of the Animate2DLite activity that check what it leaves behind rather than its
 * internals. They read the analytics lines that the FlurryAgent stub writes to the log, the
 * currency queue's log file, the files installed under homeDir and the intents the activity
 * starts. The helpers at the top read those traces. Each test launches the activity through an
 * ActivityController and moves time forward on the main looper. Storage and the Director listeners
 * are reset around every test, so no files or listeners carry over from one test to the next.
 */
package com.solterel.animate2dlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wiyun.engine.nodes.Director;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The default screen is 800 by 480 dp in landscape, where only three demo projects are installed;
 * a test that needs the large screen overrides the qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class Animate2DLiteTest {
    static final String MARKET = "market://details?id=com.solterel.animate2d";
    static final String PLAY_WEB = "http://play.google.com/store/apps/details?id=com.solterel.animate2d";

    /**
     * Runs both before and after each test, so a test also leaves nothing behind for other test
     * classes that share the same storage.
     */
    @Before @After public void fresh() {
        freshStorageAndEngine();
    }

    /**
     * homeDir is fixed once per class loader, so its storage folder is made anew for each test;
     * the engine drops the listeners that earlier tests left.
     */
    static void freshStorageAndEngine() {
        Animate2DLite.delete(Animate2DLite.homeDir);
        // Only the parent is recreated, so every test starts with no home directory: no projects,
        // no launch stats and no last animation file.
        Animate2DLite.homeDir.getParentFile().mkdirs();
        Director.getInstance().end();
    }

    /**
     * setup drives create, start, resume and visible, so by the time it returns the GL view has
     * been laid out and the native start has happened.
     */
    static ActivityController<Animate2DLite> launch() {
        return Robolectric.buildActivity(Animate2DLite.class).setup();
    }

    /** The messages of the analytics events of that name. */
    static List<String> events(String name) {
        List<String> found = new ArrayList<String>();
        // The stub logs each event as its id followed by the parameter map's toString, so tests
        // match parameters with contains("key=value"); the space after the name keeps a longer
        // event name that begins with this one from matching.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (item.msg.startsWith("logEvent " + name + " ")) found.add(item.msg);
        }
        return found;
    }

    static List<String> logged(String tag) {
        List<String> found = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) found.add(item.msg);
        return found;
    }

    static List<String> queueLog() throws IOException {
        // Returns the lines of queue.txt in the app's private events folder, in the order the
        // currency queue wrote them; it throws if the file does not exist.
        return Files.readAllLines(new File(RuntimeEnvironment.getApplication().getDir("events", Context.MODE_PRIVATE), "queue.txt").toPath());
    }

    /** The currency model that the activity hands to the native side. */
    static CurrencyModelQueue queue(Animate2DLite activity) throws Exception {
        // Read by reflection, so renaming the field or changing its type fails every test that
        // uses this helper at run time, not at compile time.
        Field currency = Animate2DLite.class.getDeclaredField("currency");
        currency.setAccessible(true);
        return (CurrencyModelQueue) currency.get(activity);
    }

    static File home(String path) {
        return new File(Animate2DLite.homeDir, path);
    }

    static void write(File file, String text) throws IOException {
        // Parent folders are made first, and an existing file is overwritten, not appended to.
        file.getParentFile().mkdirs();
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    static byte[] bytes(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test public void launchStartsAnalyticsFullScreenEngineTapjoyAndNativeEditor() throws Exception {
        Animate2DLite activity = launch().get();

        assertEquals(1, events("oncreate").size());
        assertTrue(logged("FlurryAgent").contains("onStartSession YOUR_FLURRY_API_KEY"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mGLView, content.getChildAt(0));
        assertTrue(activity.mStarted);
        assertTrue(events("home_directory").get(0).contains("home_directory=" + Animate2DLite.homeDir.getAbsolutePath()));
        // On a fresh store the queue log opens with two zero checkpoints, then connects and asks
        // for the balance, which the stub answers at once with 0 creativos.
        assertEquals(Arrays.asList("spend_points_checkpoint 0", "balance_checkpoint 0", "connect_request", "update_points_request",
                "update_points_response creativos 0"), queueLog());
    }

    @Test public void nativeStartWaitsForSurfaceFittingRequestedOrientationAndRunsOnce() throws Exception {
        // Only create runs, so the surface can be sized by hand before the activity is started.
        ActivityController<Animate2DLite> controller = Robolectric.buildActivity(Animate2DLite.class).create();
        Animate2DLite activity = controller.get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A landscape surface does not match the portrait orientation just requested, so the
        // native start is held back and no home_directory event is logged.
        activity.mGLView.layout(0, 0, 800, 480);
        assertFalse(activity.mStarted);
        assertTrue(events("home_directory").isEmpty());

        // Once the surface matches the orientation, the start runs during the layout call itself.
        activity.mGLView.layout(0, 0, 480, 800);
        assertTrue(activity.mStarted);
        // A further size change must not start it again, so home_directory and the balance request
        // each appear only once.
        activity.mGLView.layout(0, 0, 400, 700);
        assertEquals(1, events("home_directory").size());
        assertEquals(1, queueLog().stream().filter("update_points_request"::equals).count());
    }

    /**
     * The large screen qualifier makes the first run install all four projects, Collection3
     * included.
     */
    @Test @Config(qualifiers = "w1920dp-h1200dp")
    public void firstRunInstallsFourDemoProjectsOnLargeScreenAndBundle() throws Exception {
        Animate2DLite activity = launch().get();

        for (String project : new String[] {"Collection1", "Collection2", "Collection3", "Showcase"}) {
            File textures = home("Documents/Assets/" + project + ".Animd/Textures");
            File[] pngs = textures.listFiles();
            assertEquals(54, pngs.length);
            for (File png : pngs) {
                // Each texture is named after a raw resource plus .png. getIdentifier returns 0
                // for a name with no resource, and openRawResource then throws, which fails the
                // test.
                int id = activity.getResources().getIdentifier(png.getName().replace(".png", ""), "raw", activity.getPackageName());
                assertArrayEquals(png.getName(), bytes(activity.getResources().openRawResource(id)), bytes(new FileInputStream(png)));
            }
            for (String animation : new String[] {"devil_run", "stalk", "skel_run", "skel_run2", "devil_stride", "skel_kneel", "devil_walk", "skel_dangle"}) {
                // Each animation asset ends in .anim but is installed as .Anim next to its
                // project's Textures folder.
                assertArrayEquals(bytes(activity.getAssets().open(animation + ".anim")),
                        bytes(new FileInputStream(new File(textures.getParentFile(), animation + ".Anim"))));
            }
        }
        // Showcase is the only installed project left out of ignore_keys.txt.
        assertEquals(Arrays.asList("Collection1.Animd", "Collection2.Animd", "Collection3.Animd"),
                Files.readAllLines(home("Library/Caches/Ignore/ignore_keys.txt").toPath()));
        assertArrayEquals(bytes(activity.getAssets().open("empty_anim.anim")), bytes(new FileInputStream(home(".bundle/Empty.Anim"))));
        assertArrayEquals(bytes(activity.getResources().openRawResource(R.raw.empty_png)), bytes(new FileInputStream(home(".bundle/empty.png"))));
        // .last.txt holds the collection on its first line and the animation on its second, and
        // the activity fields take the same values.
        assertEquals(Arrays.asList("Showcase", "skel_run2"), Files.readAllLines(home(".bundle/.last.txt").toPath()));
        assertEquals("Showcase", activity.collection);
        assertEquals("skel_run2", activity.animation);
    }

    @Test public void firstRunOnSmallScreenSkipsCollection3AndRebuildSkipsInstalledKeysButRenewsShowcase() throws Exception {
        Animate2DLite activity = launch().get();
        File assets = home("Documents/Assets");
        assertEquals(Arrays.asList("Collection1.Animd", "Collection2.Animd", "Showcase.Animd"), Arrays.stream(assets.list()).sorted().toList());

        // Collection1 is deleted and Showcase is edited, to see what a rebuild restores.
        Animate2DLite.delete(new File(assets, "Collection1.Animd"));
        write(new File(assets, "Showcase.Animd/edited.txt"), "edit");
        activity.buildDemoProjects();
        // Collection1 stays gone because its key is already in ignore_keys.txt. Showcase is
        // replaced as a whole: the added file is removed and all 54 textures are back.
        assertEquals(Arrays.asList("Collection2.Animd", "Showcase.Animd"), Arrays.stream(assets.list()).sorted().toList());
        assertFalse(new File(assets, "Showcase.Animd/edited.txt").exists());
        assertEquals(54, new File(assets, "Showcase.Animd/Textures").list().length);
        // The key list still holds only the projects installed on this screen, so Collection3 is
        // never added.
        assertEquals(Arrays.asList("Collection1.Animd", "Collection2.Animd"), Files.readAllLines(home("Library/Caches/Ignore/ignore_keys.txt").toPath()));
    }

    @Test public void laterLaunchReadsLastAnimationAndClearsItWhenItsFileIsMissing() throws Exception {
        // A full first launch installs the projects, so Collection1/devil_walk.Anim exists for the
        // next launch to find.
        launch().pause().stop().destroy();
        write(home(".bundle/.last.txt"), "Collection1\ndevil_walk\n");
        Animate2DLite activity = launch().get();
        assertEquals("Collection1", activity.collection);
        assertEquals("devil_walk", activity.animation);
        activity.finish();

        // This names an animation with no file, so the next launch leaves both fields null.
        write(home(".bundle/.last.txt"), "Collection1\nmissing\n");
        activity = launch().get();
        assertNull(activity.collection);
        assertNull(activity.animation);
    }

    static Properties launchStats() throws IOException {
        Properties props = new Properties();
        props.load(new FileInputStream(home(".bundle/.launch.txt")));
        return props;
    }

    /**
     * The keys are the activity's full class name plus LaunchCount or NotifyNext, in the form the
     * activity reads them.
     */
    static void writeLaunchStats(String count, String next) throws IOException {
        write(home(".bundle/.launch.txt"), "com.solterel.animate2dlite.Animate2DLite.LaunchCount=" + count
                + "\ncom.solterel.animate2dlite.Animate2DLite.NotifyNext=" + next + "\n");
    }

    @Test public void launchesAreCountedAndTheTargetLaunchOpensGooglePlayTenSecondsLater() throws Exception {
        // With no stats file, the first launch records a count of 1 and schedules the next notice
        // for launch 10.
        launch().pause().stop().destroy();
        assertEquals("1", launchStats().getProperty("com.solterel.animate2dlite.Animate2DLite.LaunchCount"));
        assertEquals("10", launchStats().getProperty("com.solterel.animate2dlite.Animate2DLite.NotifyNext"));

        // This launch raises the count from 9 to 10, which equals NotifyNext, so it is the notice
        // launch and NotifyNext moves on by 10, to 20.
        writeLaunchStats("9", "10");
        Animate2DLite activity = launch().get();
        assertEquals("10", launchStats().getProperty("com.solterel.animate2dlite.Animate2DLite.LaunchCount"));
        assertEquals("20", launchStats().getProperty("com.solterel.animate2dlite.Animate2DLite.NotifyNext"));
        // The store page is posted to open 10 seconds after launch: nothing has started at 9
        // seconds, and the market intent has started at 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(MARKET), play.getData());
    }

    @Test public void googlePlayFallsBackToTheWebPageWithoutAMarketApp() throws Exception {
        // With checkActivities on, starting an intent that no activity resolves throws. Only the
        // browser is registered, and only for the web page URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_WEB)), browser);
        // The count goes from 19 to 20 and reaches NotifyNext 20, so this launch is a notice
        // launch.
        writeLaunchStats("19", "20");
        Animate2DLite activity = launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Uri.parse(PLAY_WEB), shadowOf(activity).getNextStartedActivity().getData());
        // Only the web page was started; the failed market intent left no second entry.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test public void badLaunchStatsResetToTheStart() throws Exception {
        // A count that is not a number resets the stats as if this were the first launch.
        writeLaunchStats("nine", "10");
        launch();
        assertEquals("1", launchStats().getProperty("com.solterel.animate2dlite.Animate2DLite.LaunchCount"));
        assertEquals("10", launchStats().getProperty("com.solterel.animate2dlite.Animate2DLite.NotifyNext"));
        // A file without NotifyNext is reset too, so the count goes back to 1 instead of on to 5.
        write(home(".bundle/.launch.txt"), "com.solterel.animate2dlite.Animate2DLite.LaunchCount=4\n");
        launch();
        assertEquals("1", launchStats().getProperty("com.solterel.animate2dlite.Animate2DLite.LaunchCount"));
    }

    @Test public void pauseResumeAndDestroyReachAnalyticsDirectorAndQueue() throws Exception {
        ActivityController<Animate2DLite> controller = launch();
        CurrencyModelQueue queue = queue(controller.get());

        // Pausing ends the analytics session and resuming starts another, which makes three starts
        // in all when counted with those from launch.
        controller.pause();
        assertTrue(logged("FlurryAgent").contains("onEndSession"));
        controller.resume();
        assertEquals(3, logged("FlurryAgent").stream().filter("onStartSession YOUR_FLURRY_API_KEY"::equals).count());
        // Each resume asks for the balance again, so there are two requests after one resume.
        assertEquals(2, queueLog().stream().filter("update_points_request"::equals).count());

        controller.pause().stop().destroy();
        assertEquals(3, logged("FlurryAgent").stream().filter("onEndSession"::equals).count());
        // After the second pause, stop and destroy there are three session ends, and the
        // connectivity receiver is unregistered.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        // The queue outlives the activity here. A spend made after destroy is not written, because
        // the log's stream is closed, and an event_queue_error carrying the write failure is
        // logged instead.
        queue.spendPoints(5);
        assertFalse(queueLog().contains("spend_points_request 5"));
        assertTrue(events("event_queue_error").get(0).contains("write=Stream closed"));
    }

    @Test public void helpOpensTheDocumentationPageWhenAnActivityCanOpenIt() throws Exception {
        Animate2DLite activity = launch().get();
        // With no activity check, the help intent is recorded as started.
        queue(activity).launchHelpActivity();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("/p/documentation.html", help.getData().getPath());

        // Once activities are checked, nothing resolves the help page, so nothing is started and
        // no exception reaches this call.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        queue(activity).launchHelpActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test public void buttonEventsNameTheButtonAndBalance() throws Exception {
        CurrencyModelQueue queue = queue(launch().get());
        // The first argument picks the button name and the second is logged as the balance.
        queue.logButtonEvent(0, 120, 7);
        queue.logButtonEvent(92, 5, 0);
        // 92 maps to UNDEFINED, while 93 and -1 have no name and give UNKNOWN.
        queue.logButtonEvent(93, 5, 0);
        queue.logButtonEvent(-1, 5, 0);

        List<String> buttons = events("button");
        assertTrue(buttons.get(0).contains("name=DELETE_CURRENT") && buttons.get(0).contains("balance=120"));
        assertTrue(buttons.get(1).contains("name=UNDEFINED"));
        assertTrue(buttons.get(2).contains("name=UNKNOWN"));
        assertTrue(buttons.get(3).contains("name=UNKNOWN"));
    }
}
