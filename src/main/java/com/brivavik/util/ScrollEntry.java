package com.brivavik.util;

import org.anddev.andengine.entity.sprite.BaseSprite;

/**
 * A sprite that moves with the home-screen scroll, and its depth: the deeper, the farther it
 * moves.
 */
public class ScrollEntry
{
	private final BaseSprite mSprite;
	private final float mDepth;

	public ScrollEntry(BaseSprite sprite, float depth)
	{
		this.mSprite = sprite;
		this.mDepth = depth;
	}

	public BaseSprite GetSprite()
	{
		return this.mSprite;
	}

	public float GetDepth()
	{
		return this.mDepth;
	}
}
