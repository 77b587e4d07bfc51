/* Stand-in for AndEngine's BaseSprite: a rectangle of a texture region that can be a touch area. It draws nothing. */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class BaseSprite extends Entity {
	protected float mWidth;
	protected float mHeight;
	private int mSourceBlendFunction;
	private int mDestinationBlendFunction;

	protected BaseSprite(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.setRotationCenter(pWidth / 2, pHeight / 2);
		this.setScaleCenter(pWidth / 2, pHeight / 2);
	}

	public void setSize(final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidthScaled() {
		return this.mWidth * this.mScaleX;
	}

	public float getHeightScaled() {
		return this.mHeight * this.mScaleY;
	}

	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
		this.mSourceBlendFunction = pSourceBlendFunction;
		this.mDestinationBlendFunction = pDestinationBlendFunction;
	}

	/** Whether the scene point lies on the sprite as scaled around its scale centre (rotation aside). */
	public boolean contains(final float pX, final float pY) {
		final float left = this.mX + this.mScaleCenterX * (1 - this.mScaleX);
		final float top = this.mY + this.mScaleCenterY * (1 - this.mScaleY);
		return pX >= left && pX < left + this.getWidthScaled() && pY >= top && pY < top + this.getHeightScaled();
	}

	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
