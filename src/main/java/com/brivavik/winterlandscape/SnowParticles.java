package com.brivavik.winterlandscape;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * One layer of snowflakes over the camera. They fall, drift sideways and, with tumbling on,
 * spin; a flake that leaves the bottom comes back at the top. The whole layer shifts sideways
 * with SetPosition.
 */
public class SnowParticles
{
	/**
	 * In front of the landscape, fog and clouds, behind the touch glitter (1000).
	 */
	private static final int SNOW_Z_INDEX = 500;
	/**
	 * Fall speed in scene units per second at speed 0 and the extra at speed 1, for scale 1.
	 */
	private static final float FALL_SPEED_MIN = 20;
	private static final float FALL_SPEED_RANGE = 400;
	/**
	 * Sideways speed at turbulence 1, in scene units per second.
	 */
	private static final float DRIFT_SPEED = 60;
	private static final float TUMBLE_DEGREES_PER_SECOND = 180;

	private final Random mRand = new Random();
	final ArrayList<Sprite> mFlakes = new ArrayList<Sprite>();
	private float[] mPhases;
	Entity mLayer;
	private Camera mCamera;
	private float mScale;
	private float mSpeed;
	private float mTurbulence;
	private boolean mTumbling;
	private float mSecondsElapsed;

	public void onLoadScene(Scene pScene, TextureRegion pRegion, float pScale, int pCount, Camera pCamera)
	{
		this.mCamera = pCamera;
		this.mScale = pScale;
		this.mPhases = new float[pCount];
		this.mLayer = new Entity()
		{
			@Override
			protected void onManagedUpdate(float pSecondsElapsed)
			{
				super.onManagedUpdate(pSecondsElapsed);
				SnowParticles.this.move(pSecondsElapsed);
			}
		};
		this.mLayer.setZIndex(SNOW_Z_INDEX);
		for (int i = 0; i < pCount; i++)
		{
			Sprite flake = new Sprite(this.mRand.nextFloat() * pCamera.getWidth(), this.mRand.nextFloat() * pCamera.getHeight(), pRegion);
			flake.setScale(pScale);
			this.mPhases[i] = this.mRand.nextFloat() * 2 * (float)Math.PI;
			this.mFlakes.add(flake);
			this.mLayer.attachChild(flake);
		}
		pScene.attachChild(this.mLayer);
	}

	private void move(float pSecondsElapsed)
	{
		if (!this.mLayer.isVisible())
		{
			return;
		}
		this.mSecondsElapsed += pSecondsElapsed;
		float fall = (FALL_SPEED_MIN + FALL_SPEED_RANGE * this.mSpeed) * this.mScale * pSecondsElapsed;
		for (int i = 0; i < this.mFlakes.size(); i++)
		{
			Sprite flake = this.mFlakes.get(i);
			float x = flake.getX() + (float)Math.sin(this.mSecondsElapsed + this.mPhases[i]) * this.mTurbulence * DRIFT_SPEED * pSecondsElapsed;
			float y = flake.getY() + fall;
			if (y > this.mCamera.getHeight())
			{
				x = this.mRand.nextFloat() * this.mCamera.getWidth();
				y = -flake.getHeightScaled();
			}
			flake.setPosition(x, y);
			if (this.mTumbling)
			{
				flake.setRotation(flake.getRotation() + TUMBLE_DEGREES_PER_SECOND * pSecondsElapsed);
			}
		}
	}

	public void Enable(boolean pEnabled)
	{
		this.mLayer.setVisible(pEnabled);
	}

	/**
	 * Shows this share (0 to 1) of the flakes.
	 */
	public void SetDensity(float pDensity)
	{
		int shown = Math.round(pDensity * this.mFlakes.size());
		for (int i = 0; i < this.mFlakes.size(); i++)
		{
			this.mFlakes.get(i).setVisible(i < shown);
		}
	}

	public void SetAlpha(float pAlpha)
	{
		for (Sprite flake : this.mFlakes)
		{
			flake.setAlpha(pAlpha);
		}
	}

	/**
	 * 0 to 1.
	 */
	public void SetSpeed(float pSpeed)
	{
		this.mSpeed = pSpeed;
	}

	/**
	 * 0 to 1.
	 */
	public void SetTurbulence(float pTurbulence)
	{
		this.mTurbulence = pTurbulence;
	}

	public void EnableTumbling(boolean pTumbling)
	{
		this.mTumbling = pTumbling;
	}

	public void SetPosition(float pX)
	{
		this.mLayer.setPosition(pX, this.mLayer.getY());
	}
}
