/*
 * Stand-in for the WiEngine engine's Director (the engine and its renderer are not rebuilt here).
 * It keeps the window size and tells its lifecycle listeners when the surface changes and when it
 * is paused or resumed; end drops the listeners.
 */
package com.wiyun.engine.nodes;

import com.wiyun.engine.types.WYSize;

import java.util.ArrayList;
import java.util.List;

public final class Director {
    /** Receives the Director's lifecycle events. */
    public interface LifecycleListener {
        void onSurfaceChanged(int w, int h);

        void onDirectorPaused();

        void onDirectorResumed();
    }

    private static final Director instance = new Director();

    private final List<LifecycleListener> listeners = new ArrayList<LifecycleListener>();
    private int width;
    private int height;
    private boolean paused;

    public static Director getInstance() {
        return instance;
    }

    /** There is no renderer to scale. */
    public void setScaleMode(int mode) {
    }

    public WYSize getWindowSize() {
        return new WYSize(width, height);
    }

    public void setWindowSize(int w, int h) {
        width = w;
        height = h;
    }

    public void addLifecycleListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    /** The GL surface got its size: it becomes the window size, and the listeners are told. */
    public void surfaceChanged(int w, int h) {
        setWindowSize(w, h);
        for (LifecycleListener listener : listeners) {
            listener.onSurfaceChanged(w, h);
        }
    }

    public void pause() {
        if (paused) return;
        paused = true;
        for (LifecycleListener listener : listeners) {
            listener.onDirectorPaused();
        }
    }

    public void resume() {
        if (!paused) return;
        paused = false;
        for (LifecycleListener listener : listeners) {
            listener.onDirectorResumed();
        }
    }

    /**
     * Only the listeners and the pause flag are reset here, unlike the engine's own end, which
     * stops the engine and releases its scene and resources.
     */
    public void end() {
        listeners.clear();
        paused = false;
    }
}
