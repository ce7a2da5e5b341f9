package com.telvavan.project.flipview;

/**
 * What a FlipView shows when it is flipped on past its first or last page (the styleable
 * attribute overFlipMode).
 */
public enum OverFlipMode {
	/** The page stays put and the edge glows. */
	GLOW,
	/** The page follows the finger with resistance and springs back on release. */
	RUBBER_BAND
}
