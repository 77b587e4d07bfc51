package com.brivavik.drawing;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Sways the rotation of an entity as a sine of time: tilt degrees to either side, speed in
 * radians per second. Entities with other phase offsets sway out of step. It never finishes.
 */
public class SinModifier implements IEntityModifier
{
	private final float mTilt;
	private final float mSpeed;
	private final float mPhaseOffsetSeconds;
	private float mSecondsElapsed;

	public SinModifier(float tilt, float speed, int phaseOffsetMs)
	{
		this.mTilt = tilt;
		this.mSpeed = speed;
		this.mPhaseOffsetSeconds = phaseOffsetMs / 1000.0f;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, Entity pEntity)
	{
		this.mSecondsElapsed += pSecondsElapsed;
		pEntity.setRotation(this.mTilt * (float)Math.sin(this.mSpeed * (this.mSecondsElapsed + this.mPhaseOffsetSeconds)));
		return pSecondsElapsed;
	}

	@Override
	public boolean isFinished()
	{
		return false;
	}

	@Override
	public void reset()
	{
		this.mSecondsElapsed = 0;
	}
}
