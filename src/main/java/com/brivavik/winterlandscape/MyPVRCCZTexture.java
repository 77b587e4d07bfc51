package com.brivavik.winterlandscape;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.InflaterInputStream;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.compressed.pvr.PVRTexture;

/**
 * A PVR texture stored zlib-compressed in a CCZ container. The stream it gives is the inflated
 * PVR data. With TryToCache set, the inflated bytes are kept so that a later load need not
 * inflate again, until DropBuffer frees them.
 */
public abstract class MyPVRCCZTexture extends PVRTexture
{
	/**
	 * The CCZ header: "CCZ!", compression type and version (16 bit each), a reserved 32 bit
	 * field and the inflated length (32 bit), all big-endian.
	 */
	private static final int CCZ_HEADER_SIZE = 16;
	private static final int CCZ_LENGTH_OFFSET = 12;

	public boolean TryToCache;
	byte[] mBuffer;

	public MyPVRCCZTexture(PVRTextureFormat pPVRTextureFormat, TextureOptions pTextureOptions) throws IllegalArgumentException, IOException
	{
		super(pPVRTextureFormat, pTextureOptions);
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		byte[] data = this.mBuffer;
		if (data == null)
		{
			try (DataInputStream in = new DataInputStream(this.onGetInputStream()))
			{
				byte[] header = new byte[CCZ_HEADER_SIZE];
				in.readFully(header);
				data = new byte[ByteBuffer.wrap(header).getInt(CCZ_LENGTH_OFFSET)];
				try (DataInputStream inflated = new DataInputStream(new InflaterInputStream(in)))
				{
					inflated.readFully(data);
				}
			}
			if (this.TryToCache)
			{
				this.mBuffer = data;
			}
		}
		return new ByteArrayInputStream(data);
	}

	public void DropBuffer()
	{
		this.mBuffer = null;
	}
}
