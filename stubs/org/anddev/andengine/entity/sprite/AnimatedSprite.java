/*
 * Stand-in for AndEngine's AnimatedSprite: a sprite the size of one tile that plays tiles by
 * their frame durations, a loop count of -1 forever and 0 once, then calls its listener.
 */
package org.anddev.andengine.entity.sprite;

import java.util.Arrays;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends BaseSprite {
	private static final int LOOP_CONTINUOUSLY = -1;

	private final TiledTextureRegion mTiledTextureRegion;
	private boolean mAnimationRunning;
	private long[] mFrameDurations;
	private int[] mFrames;
	private int mFirstTileIndex;
	private int mLoopCount;
	private long mAnimationDuration;
	private double mAnimationProgress;
	private IAnimationListener mAnimationListener;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight());
		this.mTiledTextureRegion = pTiledTextureRegion;
	}

	public int getCurrentTileIndex() {
		return this.mTiledTextureRegion.getCurrentTileIndex();
	}

	public void setCurrentTileIndex(final int pTileIndex) {
		this.mTiledTextureRegion.setCurrentTileIndex(pTileIndex);
	}

	public boolean isAnimationRunning() {
		return this.mAnimationRunning;
	}

	public long[] getFrameDurations() {
		return this.mFrameDurations;
	}

	public void animate(final long pFrameDurationEach) {
		this.animate(pFrameDurationEach, true);
	}

	public void animate(final long pFrameDurationEach, final boolean pLoop) {
		final long[] frameDurations = new long[this.mTiledTextureRegion.getTileCount()];
		Arrays.fill(frameDurations, pFrameDurationEach);
		this.animate(frameDurations, null, 0, pLoop ? LOOP_CONTINUOUSLY : 0, null);
	}

	public void animate(final long[] pFrameDurations, final int[] pFrames, final int pLoopCount) {
		if(pFrameDurations.length != pFrames.length) {
			throw new IllegalArgumentException("pFrameDurations must have the length of pFrames.");
		}
		this.animate(pFrameDurations, pFrames, 0, pLoopCount, null);
	}

	public void animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final int pLoopCount, final IAnimationListener pAnimationListener) {
		if(pFrameDurations.length != pLastTileIndex - pFirstTileIndex + 1) {
			throw new IllegalArgumentException("pFrameDurations must have one entry per tile from pFirstTileIndex to pLastTileIndex.");
		}
		this.animate(pFrameDurations, null, pFirstTileIndex, pLoopCount, pAnimationListener);
	}

	private void animate(final long[] pFrameDurations, final int[] pFrames, final int pFirstTileIndex, final int pLoopCount, final IAnimationListener pAnimationListener) {
		this.mFrameDurations = pFrameDurations;
		this.mFrames = pFrames;
		this.mFirstTileIndex = pFirstTileIndex;
		this.mLoopCount = pLoopCount;
		this.mAnimationListener = pAnimationListener;
		this.mAnimationDuration = 0;
		for(final long frameDuration : pFrameDurations) {
			this.mAnimationDuration += frameDuration;
		}
		this.mAnimationProgress = 0;
		this.mAnimationRunning = true;
		this.setCurrentTileIndex(this.getTileIndex(0));
	}

	public void stopAnimation() {
		this.mAnimationRunning = false;
	}

	private int getTileIndex(final int pFrame) {
		return this.mFrames != null ? this.mFrames[pFrame] : this.mFirstTileIndex + pFrame;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if(!this.mAnimationRunning) {
			return;
		}
		this.mAnimationProgress += pSecondsElapsed * 1000.0;
		if(this.mLoopCount != LOOP_CONTINUOUSLY && this.mAnimationProgress >= this.mAnimationDuration * (this.mLoopCount + 1)) {
			this.mAnimationRunning = false;
			this.setCurrentTileIndex(this.getTileIndex(this.mFrameDurations.length - 1));
			if(this.mAnimationListener != null) {
				this.mAnimationListener.onAnimationEnd(this);
			}
			return;
		}
		long time = (long)(this.mAnimationProgress % this.mAnimationDuration);
		int frame = 0;
		while(time >= this.mFrameDurations[frame]) {
			time -= this.mFrameDurations[frame];
			frame++;
		}
		this.setCurrentTileIndex(this.getTileIndex(frame));
	}

	public interface IAnimationListener {
		void onAnimationEnd(AnimatedSprite pAnimatedSprite);
	}
}
