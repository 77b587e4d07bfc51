/* Stand-in for AndEngine's LoopEntityModifier: restarts its modifier each time it finishes, forever. */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class LoopEntityModifier implements IEntityModifier {
	private final IEntityModifier mEntityModifier;

	public LoopEntityModifier(final IEntityModifier pEntityModifier) {
		this.mEntityModifier = pEntityModifier;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final Entity pEntity) {
		float used = 0;
		while(used < pSecondsElapsed) {
			final float usedNow = this.mEntityModifier.onUpdate(pSecondsElapsed - used, pEntity);
			used += usedNow;
			if(!this.mEntityModifier.isFinished()) {
				break;
			}
			this.mEntityModifier.reset();
			if(usedNow == 0) {
				break;
			}
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void reset() {
		this.mEntityModifier.reset();
	}
}
