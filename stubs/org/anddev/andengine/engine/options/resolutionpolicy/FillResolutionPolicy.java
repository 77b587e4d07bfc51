/* Stand-in for AndEngine's FillResolutionPolicy: the scene fills the whole surface, which is the stand-in engine's only way. */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy {
}
