/* Stand-in for AndEngine's SequenceEntityModifier: runs its modifiers one after another. */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class SequenceEntityModifier implements IEntityModifier {
	private final IEntityModifier[] mEntityModifiers;
	private int mCurrent;

	public SequenceEntityModifier(final IEntityModifier... pEntityModifiers) {
		this.mEntityModifiers = pEntityModifiers;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final Entity pEntity) {
		float used = 0;
		while(this.mCurrent < this.mEntityModifiers.length) {
			final IEntityModifier current = this.mEntityModifiers[this.mCurrent];
			used += current.onUpdate(pSecondsElapsed - used, pEntity);
			if(!current.isFinished()) {
				break;
			}
			this.mCurrent++;
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return this.mCurrent == this.mEntityModifiers.length;
	}

	@Override
	public void reset() {
		this.mCurrent = 0;
		for(final IEntityModifier entityModifier : this.mEntityModifiers) {
			entityModifier.reset();
		}
	}
}
