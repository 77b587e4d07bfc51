/* Stand-in for AndEngine's RotationAtModifier: turns the entity around the given centre over the duration. */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class RotationAtModifier extends DurationEntityModifier {
	private final float mFromRotation;
	private final float mToRotation;
	private final float mRotationCenterX;
	private final float mRotationCenterY;

	public RotationAtModifier(final float pDuration, final float pFromRotation, final float pToRotation, final float pRotationCenterX, final float pRotationCenterY) {
		super(pDuration);
		this.mFromRotation = pFromRotation;
		this.mToRotation = pToRotation;
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	@Override
	protected void onSetValue(final Entity pEntity, final float pPercentageDone) {
		pEntity.setRotationCenter(this.mRotationCenterX, this.mRotationCenterY);
		pEntity.setRotation(this.mFromRotation + (this.mToRotation - this.mFromRotation) * pPercentageDone);
	}
}
