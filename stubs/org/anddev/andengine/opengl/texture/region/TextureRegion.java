/* Stand-in for AndEngine's TextureRegion: a rectangle of a texture. */
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.compressed.pvr.PVRTexture;

public class TextureRegion {
	protected final PVRTexture mTexture;
	protected final int mX;
	protected final int mY;
	protected final int mWidth;
	protected final int mHeight;

	/**
	 * Only the rectangle is stored, whereas AndEngine also builds the region's GL texture buffer.
	 */
	public TextureRegion(final PVRTexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight) {
		this.mTexture = pTexture;
		this.mX = pX;
		this.mY = pY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}
}
