/* Stand-in for AndEngine's TextureOptions: filtering and wrapping, which only matter to GL. */
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions REPEATING_BILINEAR = new TextureOptions();

	private TextureOptions() {
	}
}
