/* Stand-in for AndEngine's TextureRegionFactory. */
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.compressed.pvr.PVRTexture;

public class TextureRegionFactory {
	public static TextureRegion extractFromTexture(final PVRTexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight, final boolean pTextureRegionBufferManaged) {
		// The buffer-managed flag is ignored, whereas AndEngine sets it on the region.
		return new TextureRegion(pTexture, pX, pY, pWidth, pHeight);
	}
}
