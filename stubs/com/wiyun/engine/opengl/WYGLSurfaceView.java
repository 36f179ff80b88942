/*
 * Stand-in for the WiEngine engine's GL surface view (the renderer is not rebuilt here): a plain
 * view that draws nothing. Until it has a size the Director's window size is the display's; when
 * it gets its size, the Director takes that size and tells its listeners.
 */
package com.wiyun.engine.opengl;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.wiyun.engine.nodes.Director;

public class WYGLSurfaceView extends View {
    public WYGLSurfaceView(Context context) {
        super(context);
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        Director.getInstance().setWindowSize(display.widthPixels, display.heightPixels);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Director.getInstance().surfaceChanged(w, h);
    }
}
