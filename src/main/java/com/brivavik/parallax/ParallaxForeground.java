package com.brivavik.parallax;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.BaseSprite;

/**
 * Like a parallax background, but an entity of the scene, so it can lie in front of other
 * entities. Each visible layer is shifted by parallax value × its factor, wrapped to its own
 * width, and drawn side by side until it covers the camera width. The shift adds to the layer's
 * own position, so a layer can also be moved from outside.
 */
public class ParallaxForeground extends Entity
{
	private final ArrayList<ParallaxEntity> mParallaxEntities = new ArrayList<ParallaxEntity>();
	protected float mParallaxValue;

	/**
	 * The colour is that of a background; a foreground draws none.
	 */
	public ParallaxForeground(float pRed, float pGreen, float pBlue)
	{
	}

	public void setParallaxValue(float pParallaxValue)
	{
		this.mParallaxValue = pParallaxValue;
	}

	public void attachParallaxEntity(ParallaxEntity pParallaxEntity)
	{
		this.mParallaxEntities.add(pParallaxEntity);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);
		for (ParallaxEntity parallaxEntity : this.mParallaxEntities)
		{
			parallaxEntity.place(this.mParallaxValue);
		}
	}

	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera)
	{
		super.onManagedDraw(pGL, pCamera);
		// The camera's edges in this entity's own units.
		float left = (pCamera.getMinX() - this.mX) / this.mScaleX;
		float right = (pCamera.getMinX() + pCamera.getWidth() - this.mX) / this.mScaleX;
		for (ParallaxEntity parallaxEntity : this.mParallaxEntities)
		{
			parallaxEntity.draw(pGL, pCamera, left, right);
		}
	}

	public static class ParallaxEntity
	{
		private final float mParallaxFactor;
		private final BaseSprite mShape;
		private float mShift;

		public ParallaxEntity(float pParallaxFactor, BaseSprite pShape)
		{
			this.mParallaxFactor = pParallaxFactor;
			this.mShape = pShape;
		}

		private void place(float pParallaxValue)
		{
			if (!this.mShape.isVisible())
			{
				return;
			}
			float width = this.mShape.getWidthScaled();
			float shift = (pParallaxValue * this.mParallaxFactor) % width;
			if (shift > 0)
			{
				shift -= width;
			}
			this.mShape.setPosition(this.mShape.getX() - this.mShift + shift, this.mShape.getY());
			this.mShift = shift;
		}

		private void draw(GL10 pGL, Camera pCamera, float pLeft, float pRight)
		{
			float x = this.mShape.getX();
			float y = this.mShape.getY();
			float width = this.mShape.getWidthScaled();
			float copyX = x;
			while (copyX > pLeft)
			{
				copyX -= width;
			}
			for (; copyX < pRight; copyX += width)
			{
				this.mShape.setPosition(copyX, y);
				this.mShape.onDraw(pGL, pCamera);
			}
			this.mShape.setPosition(x, y);
		}
	}
}
