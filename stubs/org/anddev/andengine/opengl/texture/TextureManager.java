/*
 * Stand-in for AndEngine's TextureManager: loading reads a texture's whole data through its
 * stream, standing for the upload to GL, unless it is loaded already; unloading forgets it.
 */
package org.anddev.andengine.opengl.texture;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import org.anddev.andengine.opengl.texture.compressed.pvr.PVRTexture;

public class TextureManager {
	private final HashSet<PVRTexture> mTexturesLoaded = new HashSet<PVRTexture>();

	public boolean isTextureLoaded(final PVRTexture pTexture) {
		return this.mTexturesLoaded.contains(pTexture);
	}

	public void loadTextures(final PVRTexture... pTextures) {
		for(final PVRTexture texture : pTextures) {
			if(this.mTexturesLoaded.contains(texture)) {
				continue;
			}
			try(InputStream in = texture.getInputStream()) {
				in.transferTo(OutputStream.nullOutputStream());
				this.mTexturesLoaded.add(texture);
			} catch(final IOException e) {
				Log.e("AndEngine", "Texture could not be loaded.", e);
			}
		}
	}

	public void unloadTextures(final PVRTexture... pTextures) {
		for(final PVRTexture texture : pTextures) {
			this.mTexturesLoaded.remove(texture);
		}
	}
}
