/*
 * Immutable pair of an asset string and a name, both fixed at construction.
 */
package com.solterel.animate2dlite;

public class AssetName {
    public final String asset;
    public final String name;

    public AssetName(final String asset, final String name) {
        this.asset = asset;
        this.name = name;
    }
}
