/*
 * Stand-in for AndEngine's live-wallpaper service base class. It connects Android's
 * WallpaperService to the game hooks: on create the engine, resources and scene are loaded; its
 * wallpaper engine turns visibility into onResumeGame and onPauseGame, and hands on the
 * launcher's offsets, the tap command and touches, whose drags a scroll detector reports.
 */
package org.anddev.andengine.extension.ui.livewallpaper;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.anddev.andengine.entity.scene.Scene;

public abstract class BaseLiveWallpaperService extends WallpaperService {
	protected IScrollDetectorListener mScrollDetectorListener;
	private org.anddev.andengine.engine.Engine mEngine;

	public abstract org.anddev.andengine.engine.Engine onLoadEngine();

	public abstract void onLoadResources();

	public abstract Scene onLoadScene();

	public abstract void onLoadComplete();

	public abstract void onUnloadResources();

	public abstract void onPauseGame();

	public abstract void onResumeGame();

	@Override
	public void onCreate() {
		super.onCreate();
		this.mEngine = this.onLoadEngine();
		this.onLoadResources();
		this.mEngine.setScene(this.onLoadScene());
		this.onLoadComplete();
	}

	@Override
	public void onDestroy() {
		this.mEngine.stop();
		this.onUnloadResources();
		super.onDestroy();
	}

	public org.anddev.andengine.engine.Engine getEngine() {
		return this.mEngine;
	}

	@Override
	public Engine onCreateEngine() {
		// This engine draws nothing on its surface, unlike AndEngine's wallpaper engine, which
		// renders the scene through GL.
		return new BaseWallpaperEngine();
	}

	public void onOffsetsChanged(final float pXOffset, final float pYOffset, final float pXOffsetStep, final float pYOffsetStep, final int pXPixelOffset, final int pYPixelOffset) {
	}

	protected void onTap(final int pX, final int pY) {
	}

	public void onTouchEvent(final MotionEvent pMotionEvent) {
	}

	public interface IScrollDetectorListener {
		void onScroll(MotionEvent pMotionEvent, float pDistanceX, float pDistanceY);
	}

	protected class BaseWallpaperEngine extends Engine {
		private final GestureDetector mScrollDetector = new GestureDetector(BaseLiveWallpaperService.this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(final MotionEvent pDownEvent, final MotionEvent pMotionEvent, final float pDistanceX, final float pDistanceY) {
				if(mScrollDetectorListener != null) {
					mScrollDetectorListener.onScroll(pMotionEvent, pDistanceX, pDistanceY);
				}
				return true;
			}
		});

		@Override
		public void onCreate(final SurfaceHolder pSurfaceHolder) {
			super.onCreate(pSurfaceHolder);
			this.setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(final boolean pVisible) {
			if(pVisible) {
				BaseLiveWallpaperService.this.onResumeGame();
			} else {
				BaseLiveWallpaperService.this.onPauseGame();
			}
		}

		@Override
		public void onOffsetsChanged(final float pXOffset, final float pYOffset, final float pXOffsetStep, final float pYOffsetStep, final int pXPixelOffset, final int pYPixelOffset) {
			BaseLiveWallpaperService.this.onOffsetsChanged(pXOffset, pYOffset, pXOffsetStep, pYOffsetStep, pXPixelOffset, pYPixelOffset);
		}

		@Override
		public Bundle onCommand(final String pAction, final int pX, final int pY, final int pZ, final Bundle pExtras, final boolean pResultRequested) {
			if(WallpaperManager.COMMAND_TAP.equals(pAction)) {
				BaseLiveWallpaperService.this.onTap(pX, pY);
			}
			return null;
		}

		@Override
		public void onTouchEvent(final MotionEvent pMotionEvent) {
			BaseLiveWallpaperService.this.onTouchEvent(pMotionEvent);
			// The surface fills the display.
			final DisplayMetrics displayMetrics = BaseLiveWallpaperService.this.getResources().getDisplayMetrics();
			mEngine.onTouch(pMotionEvent, displayMetrics.widthPixels, displayMetrics.heightPixels);
			this.mScrollDetector.onTouchEvent(pMotionEvent);
		}
	}
}
