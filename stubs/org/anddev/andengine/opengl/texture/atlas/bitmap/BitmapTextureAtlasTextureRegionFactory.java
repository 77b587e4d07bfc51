/* Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: only the asset base path. */
package org.anddev.andengine.opengl.texture.atlas.bitmap;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}
}
