/*
 * Stand-in for AndEngine's Scene: the root entity. It hands a touch to the registered touch area
 * under it, or else to the scene touch listener; with binding on, the rest of a touch goes to the
 * area that took its down event.
 */
package org.anddev.andengine.entity.scene;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.ParallaxBackground;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<BaseSprite> mTouchAreas = new ArrayList<BaseSprite>();
	private ParallaxBackground mBackground;
	private IOnSceneTouchListener mOnSceneTouchListener;
	private boolean mTouchAreaBindingEnabled;
	private BaseSprite mBoundTouchArea;

	public ParallaxBackground getBackground() {
		return this.mBackground;
	}

	public void setBackground(final ParallaxBackground pBackground) {
		this.mBackground = pBackground;
	}

	public void registerTouchArea(final BaseSprite pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
		this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int action = pSceneTouchEvent.getAction();
		final BaseSprite bound = this.mBoundTouchArea;
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			this.mBoundTouchArea = null;
		}
		if(bound != null && action != MotionEvent.ACTION_DOWN) {
			return this.onAreaTouchEvent(bound, pSceneTouchEvent);
		}
		// The last registered area lies on top.
		for(int i = this.mTouchAreas.size() - 1; i >= 0; i--) {
			final BaseSprite touchArea = this.mTouchAreas.get(i);
			if(touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && this.onAreaTouchEvent(touchArea, pSceneTouchEvent)) {
				if(this.mTouchAreaBindingEnabled && action == MotionEvent.ACTION_DOWN) {
					this.mBoundTouchArea = touchArea;
				}
				return true;
			}
		}
		return this.mOnSceneTouchListener != null && this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private boolean onAreaTouchEvent(final BaseSprite pTouchArea, final TouchEvent pSceneTouchEvent) {
		// These local coordinates are only the offset from the area's position and ignore its
		// rotation and scale, unlike AndEngine, which converts the scene point through the area's
		// transformation.
		return pTouchArea.onAreaTouched(pSceneTouchEvent, pSceneTouchEvent.getX() - pTouchArea.getX(), pSceneTouchEvent.getY() - pTouchArea.getY());
	}

	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}
}
