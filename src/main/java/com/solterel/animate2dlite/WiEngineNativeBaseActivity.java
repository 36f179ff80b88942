/*
 * Base activity for the native engine app, tying the activity lifecycle to the shared Director
 * singleton: the Director is paused, resumed and ended along with the activity. The Director
 * callbacks are left empty for subclasses to override, and the protected fields are left for
 * subclasses to set.
 */
package com.solterel.animate2dlite;

import android.app.Activity;

import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.opengl.WYGLSurfaceView;
import com.wiyun.engine.types.WYSize;

/**
 * Activity of a native application on the engine. It is the Director's lifecycle listener and
 * passes its own pause, resume and destroy on to the Director, whose events come back to it.
 */
public abstract class WiEngineNativeBaseActivity extends Activity implements Director.LifecycleListener {

	/** The engine's GL view, set as content by the subclass. */
	protected WYGLSurfaceView mGLView;

	/** Set once the native application has been started. */
	protected boolean mStarted;

	/** The window size when the activity was created. */
	protected WYSize mWindowSize;

	/** Starts the native application. */
	protected abstract void runNativeApplication(int TJC_LITE_IS_DIFFRENT, String startCollection, String startAnimation);

	@Override public void onSurfaceChanged(int w, int h) {
	}

	@Override public void onDirectorPaused() {
	}

	@Override public void onDirectorResumed() {
	}

	@Override protected void onPause() {
		super.onPause();
		Director.getInstance().pause();
	}

	@Override protected void onResume() {
		super.onResume();
		Director.getInstance().resume();
	}

	@Override protected void onDestroy() {
		// The Director is ended here, before the activity's own teardown, and never in onPause, so
		// it survives pause and resume cycles.
		Director.getInstance().end();
		super.onDestroy();
	}
}
