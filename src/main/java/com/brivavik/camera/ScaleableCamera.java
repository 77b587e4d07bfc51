package com.brivavik.camera;

import org.anddev.andengine.engine.camera.Camera;

/**
 * A camera whose size can change after it is made, as when the display turns.
 */
public class ScaleableCamera extends Camera
{
	public ScaleableCamera(float pX, float pY, float pWidth, float pHeight)
	{
		super(pX, pY, pWidth, pHeight);
	}

	/**
	 * Keeps the top-left corner and sets the new size; the centre follows.
	 */
	public void setCameraWidthHeight(float pWidth, float pHeight)
	{
		this.set(this.getMinX(), this.getMinY(), this.getMinX() + pWidth, this.getMinY() + pHeight);
	}
}
