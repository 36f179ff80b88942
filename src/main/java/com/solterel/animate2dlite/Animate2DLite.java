/*
 * Hosts a native 2D animation editor in a WiEngine OpenGL surface and handles the Android-side
 * setup around it. onCreate builds the fullscreen GL view and connects a currency model. On the
 * first run it installs demo projects and bundle files under a home folder on external storage. It
 * also counts launches and restores the last saved collection and animation. The native
 * application starts once, when the surface size matches the requested orientation, and is handed
 * the currency model and storage path. Most currency callbacks log a Flurry "tapjoy" event and
 * forward the result to NativeCurrencyModel.
 */
package com.solterel.animate2dlite;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solterel.animate2d.NativeCurrencyModel;
import com.flurry.android.FlurryAgent;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.opengl.WYGLSurfaceView;
import com.wiyun.engine.types.WYSize;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Animate2DLite entry point
 */
@SuppressLint("SdCardPath")
public final class Animate2DLite extends WiEngineNativeBaseActivity implements CurrencyModelListener {
	
	/**
	 * Receives the currency results forwarded by the callbacks below. The same instance is kept
	 * for the whole life of the activity.
	 */
	NativeCurrencyModel nativeModel = new NativeCurrencyModel();
	/**
	 * Assigned in onCreate from the queue of the TapjoyCurrencyModel. runNativeApplication,
	 * onDirectorResumed and onDestroy all dereference it, so they depend on onCreate having run
	 * first.
	 */
	private CurrencyModel currency;
	
    /**
     * Only logs the success with the view ignored; unlike the other callbacks, nothing is passed
     * on to nativeModel here.
     */
    @Override public void getDisplayAdResponse(View view) {
    	Map<String,String> event = createEvent();
    	event.put("display_ad_response", "success");
    	FlurryAgent.logEvent("tapjoy", event);
    }
    
    /**
     * The total is stored as a string because every event value in the map from createEvent is a
     * String. The event is logged before the result reaches the native model.
     */
    @Override public void getAwardPointsResponse(String currencyName, int pointTotal) {
    	Map<String,String> event = createEvent();
    	event.put("award_points_response", Integer.toString(pointTotal));
    	event.put("currency", currencyName);
    	FlurryAgent.logEvent("tapjoy", event);
    	nativeModel.getAwardPointsResponse(currencyName, pointTotal);
    }
    
    @Override public void getAwardPointsResponseFailed(String error) {
    	Map<String,String> event = createEvent();
    	event.put("award_points_response_failed", error);
    	FlurryAgent.logEvent("tapjoy", event);
    	nativeModel.getAwardPointsResponseFailed(error);
    }
    
    /**
     * Successful spends are forwarded without logging any analytics event.
     */
    @Override public void getSpendPointsResponse(String currencyName, int pointTotal) {
    	nativeModel.getSpendPointsResponse(currencyName, pointTotal);
    }
    
    @Override public void getSpendPointsResponseFailed(String error) {
    	Map<String,String> event = createEvent();
    	event.put("spend_points_response_failed", error);
    	FlurryAgent.logEvent("tapjoy", event);
    	nativeModel.getSpendPointsResponseFailed(error);
    }

    @Override public void getUpdatePoints(String currencyName, int pointTotal) {
    	Map<String,String> event = createEvent();
    	event.put("update_points", Integer.toString(pointTotal));
    	event.put("currency", currencyName);
    	FlurryAgent.logEvent("tapjoy", event);
    	nativeModel.getUpdatePoints(currencyName, pointTotal);
    }
    
    @Override public void getUpdatePointsFailed(String error) {
    	Map<String,String> event = createEvent();
    	event.put("update_points_failed", error);
    	FlurryAgent.logEvent("tapjoy", event);
    	nativeModel.getUpdatePointsFailed(error);
    }
    
    /**
     * Logs the earned total as a string, then hands the int value unchanged to the native model.
     */
    @Override public void earnedPoints(int pointTotal) {
    	Map<String,String> event = createEvent();
    	event.put("earned_points", Integer.toString(pointTotal));
    	FlurryAgent.logEvent("tapjoy", event);
    	nativeModel.earnedPoints(pointTotal);
    }
    
    @Override public void getDailyRewardAdResponse() {
    	Map<String,String> event = createEvent();
    	event.put("daily_reward_ad_response", "success");
    	FlurryAgent.logEvent("tapjoy", event);
    	nativeModel.getDailyRewardAdResponse();
    }
    
    /**
     * The numeric error code is turned into a string for the event map, while the native model
     * receives the original int.
     */
    @Override public void getDailyRewardAdResponseFailed (int error) {
    	Map<String,String> event = createEvent();
    	event.put("daily_reward_ad_response_failed", Integer.toString(error));
    	FlurryAgent.logEvent("tapjoy", event);
    	nativeModel.getDailyRewardAdResponseFailed(error);
    }
    
    @Override public void getDisplayAdResponseFailed (String error) {
    	Map<String,String> event = createEvent();
    	event.put("display_ad_response_failed", error);
    	FlurryAgent.logEvent("tapjoy", event);
    	nativeModel.getDisplayAdResponseFailed(error);
    }
    
    
	static {
        // Runs once when the class loads, so the native library is present before nativeStart can
        // be called. If the library cannot be loaded, the class fails to initialise.
        System.loadLibrary("animate2d");
        
        // use different method to determine external storage location
        File sdcard = new File("/sdcard");
        // A literal /sdcard path wins when it exists; otherwise the directory reported by
        // Environment is used. homeDir is derived from the result and fixed at class load, which
        // is why it can be final.
        if (sdcard.exists()) {
        	externalStorageDir = sdcard;
        } else {
        	externalStorageDir = Environment.getExternalStorageDirectory();
        }
        homeDir = new File(Animate2DLite.externalStorageDir, "Animate2D");
    }

    /**
     * Logs where the home directory is and starts the native side with the currency model and the
     * absolute storage path. Points are requested only after nativeStart has been handed that
     * model.
     */
    @Override protected void runNativeApplication(int TJC_LITE_IS_DIFFRENT, String startCollection, String startAnimation) {
    	Map<String,String> event = createEvent();
    	event.put("home_directory", homeDir.getAbsolutePath());
    	FlurryAgent.logEvent("home_directory", event);
    	nativeStart(TJC_LITE_IS_DIFFRENT, startCollection, startAnimation, currency, externalStorageDir.getAbsolutePath());
    	// try to get tap joy points once application has started
    	currency.getPoints();
    }
    
    @Override public void onDirectorPaused() {
    	super.onDirectorPaused();
    }
    
    /**
     * Every time the director resumes, the point balance is requested again.
     */
    @Override public void onDirectorResumed() {
    	super.onDirectorResumed();
    	currency.getPoints();
    }
    
    /**
     * Turns location reporting and SDK logging off and HTTPS on, then opens a session for this
     * activity. It is called from both onCreate and onResume.
     */
    private void startAnalytics() {
    	Log.i("animate2dlite", "starting analytics...");
    	FlurryAgent.setReportLocation(false);
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setUseHttps(true);
        FlurryAgent.onStartSession(Animate2DLite.this, FLURRY_KEY);
    }
    
    @Override public void onSurfaceChanged(int w, int h) {
		// Non-portrait requests, including an unspecified orientation, take the landscape branch
		// below.
		final boolean portrait = this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// Starts only once, and only when the surface matches the orientation: portrait needs w <=
		// h and anything else needs h <= w. For example, with portrait requested, a first 1280x720
		// change is skipped and a later 720x1280 change starts the app. A square surface passes
		// either test. mStarted blocks any restart on later surface changes.
		if (!mStarted && ((portrait && w <= h) || (!portrait && h <= w))) {
			mStarted = true;
			// Passes 0 and the collection and animation restored in onCreate; both names are null
			// if the last saved animation file was missing.
			runNativeApplication(0, collection, animation);
			// The currency model is told the application has started only after
			// runNativeApplication returns.
			currency.setApplicationStarted(true);
		}
	}
    
    /**
     * Counts application launches. Once the launch count reaches the stored target,
     * the target is moved 10 launches ahead and Google Play is opened 10 seconds later.
     */
    private final void checkLaunchCount() {
    	// Lives under .bundle, which unpackBundleResources creates only on the first run. If the
    	// directory is absent, the writes fail and are silently ignored.
    	final File launchStatsFile = new File(homeDir, ".bundle/.launch.txt");
    	final Properties props = new Properties();
        if (!launchStatsFile.exists()) {
        	writeInitialLaunchStats(launchStatsFile, props);
        } else {
        	try {
        		FileReader r = new FileReader(launchStatsFile);
        		props.load(r);
        		r.close();

        		// parse out properties bundle for notify value
        		final String launchCount = props.getProperty(LAUNCH_COUNT);
        		final String notifyNext = props.getProperty(NOTIFY_NEXT);

        		// A missing key or an unparsable number resets the stats to launch 1 with the next
        		// prompt at 10.
        		if (launchCount != null && notifyNext != null) {
        			try {
	        			int c1 = Integer.parseInt(launchCount);
	        			int c2 = Integer.parseInt(notifyNext);
	        			// The count is incremented before the comparison. Stored 9 and 10 gives c1
	        			// = 10 >= 10, so the target moves to 20. Stored 3 and 10 gives 4, with no
	        			// prompt. The first launch writes 1 and 10, so the prompt fires on
	        			// launches 10, 20, 30 and so on.
	        			final boolean launchIntent = ++c1 >= c2;
	        			if (launchIntent) {
	        				c2 += 10;
	        			}
	        			// The new counts are saved before the delayed task is posted. The counter
	        			// therefore advances even if the activity closes before the 10000 ms delay
	        			// ends.
	        			writeLaunchStats(launchStatsFile, props, c1, c2);
	        			if (launchIntent) {
	        				// Handler is bound to the looper of the calling thread, which is the
	        				// main thread when this runs from onCreate.
	        				final Handler handler = new Handler();
	        				handler.postDelayed(new Runnable() {
	        					@Override public void run() { openGooglePlay(); }
	        	        	}, 10000);
	        			}
        			} catch (NumberFormatException nfe) {
        				writeInitialLaunchStats(launchStatsFile, props);
        			}
        		} else {
        			writeInitialLaunchStats(launchStatsFile, props);
        		}
        	} catch (Exception ex) {
        		// failures are ignored
        	}
        }
    }
    
    /**
     * Opens the Google Play page of the full application
     */
    private final void openGooglePlay() {
        final String appName = "com.solterel.animate2d";
        try {
			// Tries the market URI first. When no activity handles it, the return is skipped and
			// the web URL is tried instead. Any failure of that second attempt is swallowed.
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
			return;
		} catch (ActivityNotFoundException anfe) {}
        try {
        	this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
        } catch (Exception ex) {}
    }
    
    /**
     * Writes the initial launch statistics
     * @param launchStatsFile a launch status file
     * @param props properties to write into the launch status file
     */
    private final void writeInitialLaunchStats(File launchStatsFile, Properties props) {
    	// Launch count 1 and next prompt at launch 10, the same reset used for missing or bad
    	// values.
    	writeLaunchStats(launchStatsFile, props, 1, 10);
    }

    /**
     * Writes launch status information
     * @param launchStatsFile a launch status file
     * @param props properties to write into the launch status file
     * @param launchCount number of times application has launched
     * @param notifyNext launch count at which Google Play is opened
     */
    private final void writeLaunchStats(File launchStatsFile, Properties props, int launchCount, int notifyNext) {
    	// The values are set on the passed Properties and the whole object is stored. Any other
    	// keys loaded from the file are written back as well.
    	props.setProperty(LAUNCH_COUNT, Integer.toString(launchCount));
    	props.setProperty(NOTIFY_NEXT, Integer.toString(notifyNext));
    	try {
    		FileWriter w = new FileWriter(launchStatsFile);
			props.store(w, null);
			w.close();
    	} catch (Exception ex) {
    		// ignore
    	}
    }
    
    /**
     * Determine if we run on a low resolution device
     * @return true if screen resolution is at most 1280 on the largest dimension
     */
    private boolean isLowResolution() {
    	// Uses the larger side, so orientation does not matter. A 1280x800 window gives 1280,
    	// which is low; a 1920x1080 window gives 1920, which is not.
    	final WYSize size = Director.getInstance().getWindowSize();
    	return Math.max(size.width, size.height) <= 1280;
    }
    
    /**
     * Determine if we run on a very low resolution device
     * @return true if screen resolution is at most 480 on the largest dimension
     */
    private boolean isSuperLowResolution() {
    	final WYSize size = Director.getInstance().getWindowSize();
    	return Math.max(size.width, size.height) <= 480;
    }
     
    /**
     * Application Home Directory
     */
    static final File homeDir;
    /**
     * Assigned only in the static initializer. homeDir is built from it.
     */
    static File externalStorageDir;
    static File HomeDirectory() { return homeDir; }
    
    /**
     * Creates the Ignore directory first so that writeKeyToIgnoreFile can later create the file by
     * appending. Each line is trimmed before it is added. On a first run the file does not exist,
     * so a warning is logged and the set stays empty.
     */
    private void loadIgnoreKeysFile(final HashSet<String> ignore) {
  	    final File ignoreFileDir = new File(homeDir, "Library/Caches/Ignore");
  	    if (!ignoreFileDir.exists()) ignoreFileDir.mkdirs();
  	    final File ignoreFilePath = new File(ignoreFileDir, "ignore_keys.txt");	    
  	    
  	    try {
  	    	final BufferedReader r = new BufferedReader(new FileReader(ignoreFilePath));
  	    	String s = r.readLine();
		    while (s != null) {
		    	ignore.add(s.trim());
		    	s = r.readLine();
		    }
		    r.close();
  	    } catch (IOException ioe) {
  	    	Log.w("animate2d", "problem encountered reading ignore file: " + ignoreFilePath);
  	    }
    }

    /**
     * Unpacks the empty animation and empty image into the bundle directory
     */
    void unpackBundleResources() {
    	// Everything happens only when .bundle is missing; an existing bundle is left untouched,
    	// even if its files are gone. The empty animation comes from assets and the empty PNG from
    	// a raw resource, so each uses a different copyResource overload.
    	File bundlePath = new File(homeDir, ".bundle");
    	if (!bundlePath.exists()) {
			bundlePath.mkdirs();		
			AssetName assetName = new AssetName("empty_anim.anim", "Empty.Anim");
			File fileName = new File(bundlePath, assetName.name);
			if (!fileName.exists()) copyResource(assetName, fileName);
			
			ResourceName resourceName = new ResourceName(R.raw.empty_png, "empty.png"); 
			fileName = new File(bundlePath, resourceName.name);
			if (!fileName.exists()) copyResource(resourceName, fileName);
    	}
    }
    
    /**
     * Depth-first: children are deleted before their directory, since a directory must be empty to
     * be removed. A path that does not exist is not a directory, and its delete simply returns
     * false.
     */
    public static void delete(File f) {
    	if (f.isDirectory()) {
    		for (File c : f.listFiles())
    			delete(c);
    	}
    	f.delete();
    }
    
    /**
     * Builds Demo projects
     */
    void buildDemoProjects() {
    	// delete showcase project -- we install latest
    	File showcasePortrait = new File(homeDir, "Documents/Assets/Showcase.Animd");
    	// The showcase is removed on every call so the copy installed below is always the bundled
    	// one.
    	delete(showcasePortrait);    	
    	
    	// setup ignore keys file
    	final HashSet<String> ignore = new HashSet<String>();
    	loadIgnoreKeysFile(ignore);    	

    	// other projects to install on generic animate lite install
    	final ArrayList<String> projects = new ArrayList<String>();

    	// Low-resolution windows get three projects; larger ones also get Collection3.
    	if (isLowResolution()) {
	    	projects.add("Collection1.Animd");
	    	projects.add("Collection2.Animd");
	    	projects.add("Showcase.Animd");
    	} else {
	    	projects.add("Collection1.Animd");
	    	projects.add("Collection2.Animd");
	    	projects.add("Collection3.Animd");
	    	projects.add("Showcase.Animd");
    	}
 	    
 	    final File home = new File(homeDir, "Documents/Assets");
 	    // Every installed project gets the same eight animations and the same texture set.
 	    AssetName[] animations = {
		    new AssetName("devil_run.anim", "devil_run.Anim"),
    		new AssetName("stalk.anim", "stalk.Anim"),
    		new AssetName("skel_run.anim", "skel_run.Anim"),
    		new AssetName("skel_run2.anim", "skel_run2.Anim"),
    		new AssetName("devil_stride.anim", "devil_stride.Anim"),
    		new AssetName("skel_kneel.anim", "skel_kneel.Anim"),
    		new AssetName("devil_walk.anim", "devil_walk.Anim"),
    		new AssetName("skel_dangle.anim", "skel_dangle.Anim")
 	    };

 	    for (String projectFile : projects) {
			final File projectDir = new File(home, projectFile);
			if (!projectDir.exists()) {
				
				// if we have decided we will ignore this file, skip!  (unless it is showcase)
				if (!"Showcase.Animd".equals(projectFile) && ignore.contains(projectFile)) continue;
				
				final File textureDir = new File(projectDir, "Textures");
				// mkdirs creates the project folder and its Textures folder together. A false
				// result means they were not made, so the project is skipped.
				if (!textureDir.mkdirs()) {
					Log.w("animate2d", "could not make directory path at" + projectDir);
					continue;
				}
				
				for (ResourceName name : textures) {
					final File f = new File(textureDir, name.name);
					copyResource(name, f);
				}
				
				for (AssetName name : animations) {
					File f = new File(projectDir, name.name);
					copyResource(name, f);
				}
				
				// add name of created file to the ignore file
				if (!"Showcase.Animd".equals(projectFile)) writeKeyToIgnoreFile(projectFile);
			}
 	    }
    }
    
    /**
     * The analytics session is opened before super.onResume runs.
     */
    @Override public void onResume() {
    	Log.d("animate2d", "on resume called");
    	startAnalytics();
        super.onResume();
    }
    
    /**
     * The session is closed after the superclass has paused.
     */
    @Override public void onPause() {
    	super.onPause();
    	FlurryAgent.onEndSession(this);
    	
    }
    
    /**
     * Records an installed project key so it is not installed again.
     * @param key project key to append to the ignore file
     */
    private void writeKeyToIgnoreFile(final String key) {
    	// Opens in append mode and writes one key per line, matching the line-by-line reading in
    	// loadIgnoreKeysFile.
    	final File ignoreFilePath = new File(homeDir, "Library/Caches/Ignore/ignore_keys.txt");
    	try {
    		BufferedWriter w = new BufferedWriter(new FileWriter(ignoreFilePath, true));
    		w.write(key);
    		w.write("\n");
    		w.close();
    	} catch (IOException ioe) {
    		Log.e("animate2d", "could not append to ignore file at" + ignoreFilePath, ioe);
    	}
    }
    
    /**
     * Copy an asset to the Android Filesystem
     * @param asset asset to copy
     * @param targetFile file to copy to
     */
    private void copyResource(final AssetName asset, File targetFile) {
    	// Copies in chunks of up to 1024 bytes through the shared readBuffer field, so two asset
    	// copies must not run at the same time. Try-with-resources closes both streams even when a
    	// copy fails.
    	try (final InputStream in = this.getResources().getAssets().open(asset.asset);
			final OutputStream out = new FileOutputStream(targetFile)) {
			int len = in.read(readBuffer);
			while (len != -1) {
				out.write(readBuffer, 0, len);
				len = in.read(readBuffer);
			}
		} catch (IOException ioe) {
			Log.e("animate2d", "problem encountered attempting to copy resource to " + targetFile, ioe);
		}
    }
    
    /**
     * Copy a resource to the filesystem
     * @param res a raw resource
     * @param targetFile file to copy to
     */
    private void copyResource(final ResourceName res, File targetFile) {
		// Copies from position 0 up to afd.getLength() bytes, the length the descriptor reports
		// for the raw resource. The descriptor and both channels are closed automatically.
		try (AssetFileDescriptor afd = this.getResources().openRawResourceFd(res.id);
			ReadableByteChannel inputChannel = afd.createInputStream().getChannel();
			FileChannel outputChannel = new FileOutputStream(targetFile).getChannel()) {
			outputChannel.transferFrom(inputChannel, 0, afd.getLength());
		} catch (IOException ioe) {
			Log.w("animate2d", "problem encountered attempting to copy resource to " + targetFile);
		}
    }
    
    /** native start application function */
    private native void nativeStart(int TJC_LITE_IS_DIFFRENT, String collection, String animation, CurrencyModel currency, String externalStorage);
    
    private final byte[] readBuffer = new byte[1024];
    /**
     * Property keys used in the .launch.txt file by checkLaunchCount and writeLaunchStats.
     */
    private final String LAUNCH_COUNT = "com.solterel.animate2dlite.Animate2DLite.LaunchCount";
    private final String NOTIFY_NEXT  = "com.solterel.animate2dlite.Animate2DLite.NotifyNext";
    private final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
    
    /**
     * Raw resources copied into every installed project's Textures folder under the given file
     * names.
     */
    private ResourceName[] textures = {
        new ResourceName(R.raw.left_knee_z2,  "left_knee_z2.png"),
        new ResourceName(R.raw.right_foot_z17, "right_foot_z17.png"),
        new ResourceName(R.raw.right_lower_leg_z16_with_border, "right_lower_leg_z16_with_border.png"),
        new ResourceName(R.raw.torso_3a, "torso_3a.png"),
        new ResourceName(R.raw.hair_back_z8, "hair_back_z8.png"),
        new ResourceName(R.raw.left_lower_arm_z5, "left_lower_arm_z5.png"),
        new ResourceName(R.raw.right_foot_z17_with_border, "right_foot_z17_with_border.png"),
        new ResourceName(R.raw.right_upper_leg_z15, "right_upper_leg_z15.png"),
        new ResourceName(R.raw.torso_3b, "torso_3b.png"),
        new ResourceName(R.raw.head_1_z13, "head_1_z13.png"),
        new ResourceName(R.raw.left_lower_leg_z0, "left_lower_leg_z0.png"),
        new ResourceName(R.raw.right_hair_z20, "right_hair_z20.png"),
        new ResourceName(R.raw.right_upper_leg_z15_with_border, "right_upper_leg_z15_with_border.png"),
        new ResourceName(R.raw.torso_3c, "torso_3c.png"),
        new ResourceName(R.raw.left_foot_z1, "left_foot_z1.png"),
        new ResourceName(R.raw.left_lower_leg_z0_with_border, "left_lower_leg_z0_with_border.png"),
        new ResourceName(R.raw.right_hand_z22, "right_hand_z22.png"),
        new ResourceName(R.raw.rt_upper_arm2_z19, "rt_upper_arm2_z19.png"),
        new ResourceName(R.raw.torso_4_z9, "torso_4_z9.png"),
        new ResourceName(R.raw.left_foot_z1_with_border, "left_foot_z1_with_border.png"),
        new ResourceName(R.raw.left_upper_arm_z4, "left_upper_arm_z4.png"),
        new ResourceName(R.raw.right_knee_z18, "right_knee_z18.png"),
        new ResourceName(R.raw.torso_1a, "torso_1a.png"),
        new ResourceName(R.raw.torso_5_z7, "torso_5_z7.png"),
        new ResourceName(R.raw.left_hair_z12, "left_hair_z12.png"),
        new ResourceName(R.raw.left_upper_leg_z3, "left_upper_leg_z3.png"),
        new ResourceName(R.raw.right_lower_arm_z21, "right_lower_arm_z21.png"),
        new ResourceName(R.raw.torso_1b, "torso_1b.png"),
        new ResourceName(R.raw.left_hand_z6, "left_hand_z6.png"),
        new ResourceName(R.raw.left_upper_leg_z3_with_border, "left_upper_leg_z3_with_border.png"),
        new ResourceName(R.raw.right_lower_leg_z16, "right_lower_leg_z16.png"),
        new ResourceName(R.raw.torso_2_z11, "torso_2_z11.png"),
        new ResourceName(R.raw.head, "head.png"),
        new ResourceName(R.raw.hip, "hip.png"),
        new ResourceName(R.raw.left_foot, "left_foot.png"),
        new ResourceName(R.raw.left_hand, "left_hand.png"),
        new ResourceName(R.raw.left_lower_arm, "left_lower_arm.png"),
        new ResourceName(R.raw.left_lower_leg, "left_lower_leg.png"),
        new ResourceName(R.raw.left_upper_arm, "left_upper_arm.png"),
        new ResourceName(R.raw.left_upper_leg, "left_upper_leg.png"),
        new ResourceName(R.raw.neck, "neck.png"),
        new ResourceName(R.raw.right_foot, "right_foot.png"),
        new ResourceName(R.raw.right_hand, "right_hand.png"),
        new ResourceName(R.raw.right_lower_arm, "right_lower_arm.png"),
        new ResourceName(R.raw.right_lower_leg, "right_lower_leg.png"),
        new ResourceName(R.raw.torso, "torso.png"),
        new ResourceName(R.raw.upper_right_arm, "upper_right_arm.png"),
        new ResourceName(R.raw.upper_right_leg, "upper_right_leg.png"),
        new ResourceName(R.raw.skirt_left_back, "skirt_left_back.png"),
        new ResourceName(R.raw.skirt_left_front, "skirt_left_front.png"),
        new ResourceName(R.raw.skirt_middle_back, "skirt_middle_back.png"),
        new ResourceName(R.raw.skirt_middle_front, "skirt_middle_front.png"),
        new ResourceName(R.raw.skirt_right_back, "skirt_right_back.png"),
        new ResourceName(R.raw.skirt_right_front, "skirt_right_front.png")
	};

    /**
     * The array index is the button number passed to createButtonEvent, so the order must not
     * change: index 0 is DELETE_CURRENT and index 2 is PLAY_PAUSE.
     */
    static final String[] ButtonID = {
        "DELETE_CURRENT",
        "SLOW_DOWN",
        "PLAY_PAUSE",
        "SPEED_UP",
        "FIRST_FRAME",
        "LAST_FRAME",
        "INSERT_BEFORE",
        "INSERT_AFTER",
        "PREVIOUS_FRAME",
        "NEXT_FRAME",
        "SAVE",
        "PROJECT",
        "CREATIVO",
        "HELP",
        "HIERARCHY",
        "GRAPH",
        "FILM",
        "UNDO",
        "XRAY",
        "ONION",
        "GRID",
        "PROPAGATE_BACKWARD_DELTA",
        "PROPAGATE_FORWARD_DELTA",
        "PROPAGATE_BACKWARD_POSITION_PIN",
        "PROPAGATE_FORWARD_POSITION_PIN",
        "PROPAGATE_BACKWARD_ANGLE_PIN",
        "PROPAGATE_FORWARD_ANGLE_PIN",
        "PROPAGATE_BACKWARD_CHILD_ANCHOR_INTO_PARENT_PIN",
        "PROPAGATE_FORWARD_CHILD_ANCHOR_INTO_PARENT_PIN",
        "PROPAGATE_BACKWARD_ABS_ANGLE_PIN",
        "PROPAGATE_FORWARD_ABS_ANGLE_PIN",
        "PIN_POSITION",
        "PIN_ANGLE",
        "FLIPX",
        "FLIPY",
        "FLIP",
        "ROTATE_ALL_ABOUT_SELF",
        "ANCHOR",
        "MOVE_SELF",
        "ROTATE_SELF",
        "MOVE_SELF_AND_CHILDREN",
        "ROTATE_SELF_AND_CHILDREN",
        "BRACKET_PROPAGATE",
        "GOTO_STOP",
        "GOTO_PIVOT",
        "GOTO_START",
        "RANGE_STOP",
        "RANGE_PIVOT",
        "RANGE_START",
        "RANGE_COPY",
        "RANGE_TWEEN",
        "GRAPH_SHOW_HIDE_HANDLES",
        "GRAPH_SMOOTHING_COMMIT",
        "GRAPH_ABSOLUTE_MODE",
        "CREATIVO_POPUP",
        "CUTOUT_SELECTED",
        "ZORDER_SWITCH_MODE",
        "GRAPH_360_MODE",
        "HIERACHY_CUTOUT",
        "HIERACHY_RECYCLED",
        "HIERARCHY_LINKED",
        "HIERACHY_UNLINKED",
        "HIERACHY_IMPORTED",
        "HIERACHY_GALLERY",
        "HIERACHY_LABELS",
        "GALLERY_LABELS",
        "EXPLORER_ADD_ANIMATION",
        "EXPLORER_COPY_MODE",
        "EXPLORER_TRASH_MODE",
        "EXPLORER_UNDO_TRASH_ANIMATION",
        "EXPLORER_LOAD_ANIMATION",
        "EXPLORER_NEW_COLLECTION",
        "COPIED_ANIMATION",
        "TRASHED_ANIMATION",
        "SELECTION_WHEEL_SHOW",
        "SELECTION_WHEEL_HIDE",
        "ZORDER_COMMIT",
        "GRAPH_ABSOLUTE_SELF_AND_CHILDREN_MODE",
        "GRAPH_POSITION_MODE",
        "GRAPH_ANCHOR_MODE",
        "GRAPH_RELATIVE_MODE",
        "GRAPH_ANCHOR_INTO_PARENT_MODE",
        "REDO",
        "MOVE_IK",
        "SPRING_AND_DAMPING_PLUS",
        "SPRING_AND_DAMPING_MINUS",
        "MASS_MINUS",
        "MASS_PLUS",
        "ROTARY_LIMIT_MAX",
        "ROTARY_LIMIT_MIN",
        "ROTARY_LIMIT_CLEAR",
        "PHYSICS",
        "UNDEFINED",
	};
    
    
    /**
     * Local time as 14 digits running from year down to second. The instance is shared statically,
     * which is why createEvent locks on it.
     */
    static final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    
    /**
     * Adds the button name and the balance, as a string, to the standard event fields.
     */
    static Map<String,String> createButtonEvent(int point, int balance) {
    	final Map<String,String> event = createEvent();
    	event.put("name", getButtonName(point));
    	event.put("balance", Integer.toString(balance));
    	return event;
    }
    
    /**
     * Point 2 gives "PLAY_PAUSE". Any negative point, or a point of ButtonID.length or more, gives
     * "UNKNOWN" instead of throwing.
     */
    private final static String getButtonName(int point) {
    	if (point >= 0 && point < ButtonID.length) return ButtonID[point];
    	return "UNKNOWN";
    }
    
    /**
     * Builds a new map on each call with local time, the time-zone display name, and the language
     * and country codes of the default locale. Callers can add their own keys without affecting
     * other events.
     */
    static Map<String, String> createEvent() {
    	final Map<String,String> event = new HashMap<String, String>();
    	// SimpleDateFormat is not thread safe
    	synchronized (format) {
    		final String now = format.format(new Date());
    		event.put("local_time", now);
    	}
    	event.put("time_zone", TimeZone.getDefault().getDisplayName());
    	event.put("language", Locale.getDefault().getLanguage());
    	event.put("country",Locale.getDefault().getCountry());
    	return event;
    }
    
    /** The name of the collection we should load at startup. */
    String collection = "Showcase";

    /** The name of the animation we should load at startup. */
    String animation = "skel_run2";

    /**
     * Write last save animation
     */
    void writeLastSaveAnimation(File lastFile) {
    	// Writes the collection on the first line and the animation on the second, the order
    	// readLastSavedAnimation reads them back in.
    	try {
    		FileWriter fw = new FileWriter(lastFile);
    		fw.write(collection);
    		fw.write("\n");
    		fw.write(animation);
    		fw.write("\n");
    		fw.flush();
    		fw.close();
    	} catch (Exception ex) {
    		Log.w("animate2dlite", "unable to write to last save animation file");
    	}
    }
    
    /**
     * Read last save animation from a file
     * @param lastFile file containing last saved information
     */
    private void readLastSavedAnimation(File lastFile) {
    	// These locals shadow the fields. The fields are assigned only after both lines have been
    	// read.
    	String collection = null;
    	String animation = null;
    	try {
    		BufferedReader reader = new BufferedReader(new FileReader(lastFile));
    		collection = reader.readLine();
    		if (collection != null) collection = collection.trim();
    		animation = reader.readLine();
    		if (animation != null) animation = animation.trim();
    		this.animation = animation;
    		this.collection = collection;
    		reader.close();
    	} catch (Exception ex) {
    		Log.w("animate2dlite", "unable to read from last saved animation file");
    	}
    	// Checks the saved pair against the disk. For example, Showcase and skel_run2 give
    	// Documents/Assets/Showcase.Animd/skel_run2.Anim under homeDir. If that file is missing,
    	// both fields become null.
    	final File lastAnimation = new File(homeDir, "Documents/Assets/" + collection + ".Animd/" + animation + ".Anim");
    	if (!lastAnimation.exists()) {
    		Log.w("animate2dlite", "last saved animation " + lastAnimation + " does not exist");
    		this.animation = null;
    		this.collection = null;
    	}
    }
    
    /**
     * Retrieve last save animation
     */
    private void readLastSavedAnimation() {
    	// load last save animation
    	final File lastAnimationFile = new File(homeDir, ".bundle/.last.txt"); 
    	// On the first launch the defaults are written and kept without checking that they exist
    	// on disk; later launches read the file back and verify it.
    	if (!lastAnimationFile.exists()) writeLastSaveAnimation(lastAnimationFile);
    	else readLastSavedAnimation(lastAnimationFile);
    }

    /**
     * requestWindowFeature must come before setContentView, which Android requires. Setup of the
     * director comes before the first-run block because buildDemoProjects reads the director
     * window size. The saved animation is restored here, before onSurfaceChanged can start the
     * native app with it.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAnalytics();
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Map<String, String> event = createEvent();
        FlurryAgent.logEvent("oncreate", event);
        
        mGLView = new WYGLSurfaceView(this);
        setContentView(mGLView);
        TapjoyCurrencyModel tapJoyCurrencyModel = new TapjoyCurrencyModel(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY", this);
        currency = tapJoyCurrencyModel.getQueue();
        currency.connect();
    	
        Director.getInstance().setScaleMode(1);
        mWindowSize = Director.getInstance().getWindowSize();
        Director.getInstance().addLifecycleListener(this);
        /* adjust music volume instead of the ringer volume */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    // A missing homeDir marks a first run. mkdir creates only the last path component, and the
	    // one-time setup that follows runs only in this case.
	    if (!homeDir.exists()) {
	    	homeDir.mkdir();
	    	/** One time set up stuff */
	    	buildDemoProjects();
	    	// Creates .bundle, which checkLaunchCount needs right afterwards for its file.
	    	unpackBundleResources();
	    }
	    checkLaunchCount();
	    
	    readLastSavedAnimation();
    }
    
    /**
     * Ends the analytics session and closes the currency model after the superclass has been
     * destroyed.
     */
    @Override public void onDestroy() {
    	super.onDestroy();
    	FlurryAgent.onEndSession(this);
    	currency.close();
    }
}
