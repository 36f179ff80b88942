/*
 * Stand-in for the WiEngine engine's size type (the engine is not rebuilt here): a width and a
 * height in pixels.
 */
package com.wiyun.engine.types;

public class WYSize {
    public final int width;
    public final int height;

    public WYSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
