/*
 * Stand-in for AndEngine's PVRTexture: a texture in the PowerVR (version 2) format. The
 * constructor reads the header and refuses a pixel format other than the one given.
 */
package org.anddev.andengine.opengl.texture.compressed.pvr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.anddev.andengine.opengl.texture.TextureOptions;

public abstract class PVRTexture {
	private static final int HEADER_SIZE = 52;

	public enum PVRTextureFormat {
		RGBA_8888(0x12), RGB_565(0x13), AI_88(0x17);

		private final int mPixelFormat;

		PVRTextureFormat(final int pPixelFormat) {
			this.mPixelFormat = pPixelFormat;
		}
	}

	private final int mWidth;
	private final int mHeight;

	/**
	 * The texture options are ignored in this stub, whereas AndEngine's PVRTexture keeps them for
	 * filtering and wrapping in GL.
	 */
	public PVRTexture(final PVRTextureFormat pPVRTextureFormat, final TextureOptions pTextureOptions) throws IllegalArgumentException, IOException {
		final byte[] header = new byte[HEADER_SIZE];
		try(DataInputStream in = new DataInputStream(this.getInputStream())) {
			in.readFully(header);
		}
		final ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		this.mHeight = buffer.getInt(4);
		this.mWidth = buffer.getInt(8);
		final int pixelFormat = buffer.getInt(16) & 0xFF;
		if(pixelFormat != pPVRTextureFormat.mPixelFormat) {
			throw new IllegalArgumentException("Expected " + pPVRTextureFormat + ", found pixel format 0x" + Integer.toHexString(pixelFormat));
		}
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	protected abstract InputStream onGetInputStream() throws IOException;

	public InputStream getInputStream() throws IOException {
		return this.onGetInputStream();
	}
}
