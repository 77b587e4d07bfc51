/* Stand-in for AndEngine's LimitedFPSEngine: an Engine that ticks at most the given frames per second. */
package org.anddev.andengine.engine;

import org.anddev.andengine.engine.options.EngineOptions;

public class LimitedFPSEngine extends Engine {
	public LimitedFPSEngine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
		super(pEngineOptions, 1000 / pFramesPerSecond);
	}
}
