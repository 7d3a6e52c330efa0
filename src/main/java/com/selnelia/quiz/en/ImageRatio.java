/*
 * Fixed height-to-width multipliers for images. CHAR and BOMB multiply a tile width to give a
 * tile's and the bomb's height.
 */
package com.selnelia.quiz.en;

public class ImageRatio {
	public static final double BUTTON = 0.25;
	public static final double BOMB = 2.3;
	public static final double TITLE = 0.44878048780487806;
	public static final double COIN = 345/345;
	public static final double BOTTOM = 0.37083333333333335;
	public static final double BACK = 0.7931034482758621;
	public static final double CHAR = 1.1111111111111112;
	public static final double CHECKBOX = 1.507936507936508;
}
