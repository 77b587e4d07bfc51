package com.brivavik.winterlandscape;

import java.util.Random;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Glitter set off by a touch: a few stars around the point that fade out and go. The layer
 * shifts sideways with SetPosition, like the snow.
 */
public class GlitterDrawnParticles
{
	private static final int STARS_PER_TOUCH = 5;
	/**
	 * Stars land up to this far from the touch point, in scene units.
	 */
	private static final float SPREAD = 16;
	private static final float FADE_SECONDS = 1;

	private final Random mRand = new Random();
	Entity mLayer;
	private TextureRegion mRegion;

	public void onLoadScene(Scene pScene, TextureRegion pRegion)
	{
		this.mRegion = pRegion;
		this.mLayer = new Entity()
		{
			// Faded stars go after the update of all stars, not during it, which would skip one.
			@Override
			protected void onManagedUpdate(float pSecondsElapsed)
			{
				super.onManagedUpdate(pSecondsElapsed);
				for (int i = this.getChildCount() - 1; i >= 0; i--)
				{
					if (this.getChild(i).getAlpha() <= 0)
					{
						this.detachChild(this.getChild(i));
					}
				}
			}
		};
		pScene.attachChild(this.mLayer);
	}

	public void Enable(boolean pEnabled)
	{
		this.mLayer.setVisible(pEnabled);
	}

	public void SetZIndex(int pZIndex)
	{
		this.mLayer.setZIndex(pZIndex);
	}

	public void SetPosition(float pX)
	{
		this.mLayer.setPosition(pX, this.mLayer.getY());
	}

	/**
	 * Sets off glitter centred on the scene point (pX, pY).
	 */
	public void OnTouch(float pX, float pY)
	{
		this.mLayer.setVisible(true);
		for (int i = 0; i < STARS_PER_TOUCH; i++)
		{
			float x = pX - this.mLayer.getX() + (this.mRand.nextFloat() * 2 - 1) * SPREAD - this.mRegion.getWidth() / 2;
			float y = pY - this.mLayer.getY() + (this.mRand.nextFloat() * 2 - 1) * SPREAD - this.mRegion.getHeight() / 2;
			Sprite star = new Sprite(x, y, this.mRegion);
			star.setScale(this.mRand.nextFloat() * 0.5f + 0.5f);
			star.registerEntityModifier(new AlphaModifier(FADE_SECONDS, 1, 0));
			this.mLayer.attachChild(star);
		}
	}
}
