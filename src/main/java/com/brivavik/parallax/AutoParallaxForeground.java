package com.brivavik.parallax;

/**
 * A parallax foreground that also drifts by itself: its parallax value moves by the given change
 * each second.
 */
public class AutoParallaxForeground extends ParallaxForeground
{
	private float mParallaxChangePerSecond;

	public AutoParallaxForeground(float pRed, float pGreen, float pBlue, float pParallaxChangePerSecond)
	{
		super(pRed, pGreen, pBlue);
		this.mParallaxChangePerSecond = pParallaxChangePerSecond;
	}

	public void setParallaxChangePerSecond(float pParallaxChangePerSecond)
	{
		this.mParallaxChangePerSecond = pParallaxChangePerSecond;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		this.mParallaxValue += this.mParallaxChangePerSecond * pSecondsElapsed;
		super.onManagedUpdate(pSecondsElapsed);
	}
}
