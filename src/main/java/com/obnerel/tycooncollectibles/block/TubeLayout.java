/*
 * Computes a grid of tube centres on a block face in 0-1 block coordinates and caches them in two
 * arrays indexed row by row. The row and column counts come from how many pitches fit in the
 * usable width, and the margins centre the grid. The centimetre constants sit beside the
 * block-unit floats that the accessors and margins use.
 */
package com.obnerel.tycooncollectibles.block;

public final class TubeLayout {
	// === Geometry, in CM ==========================================================

	static final double INNER_CM  = 10.0;   // inner diameter
	static final double WALL_CM   =  0.5;   // tube wall
	static final double PITCH_CM  = 15.5;   // centre spacing
	static final double FRAME_CM  =  2.5;
	static final boolean HEX      = false;  // axis-aligned grid
	static final double PLATE_FRONT_CM = 3.0;
	static final double PLATE_CM       = 2.0;   // plate thickness
	static final double BACK_CM        = 5.0;

	// === In block units (a block is 100 CM) =======================================

	public static final float PITCH       = 0.155F;
	public static final float R_IN        = 0.05F;
	public static final float R_OUT       = 0.055F;
	public static final float PLATE_FRONT = 0.03F;
	public static final float PLATE_T     = 0.02F;
	public static final float PLATE_MID   = 0.465F;
	public static final float BACK        = 0.95F;

	static final double USABLE = 0.95;
	public static final float ROW_PITCH  = PITCH;
	/**
	 * 0.95 / 0.155 is about 6.13, which floors to six tubes per row.
	 */
	public static final int WIDE   = (int) Math.floor(USABLE / PITCH);
	/**
	 * (0.95 - 0.155) / 0.155 is about 5.13; flooring gives 5, plus one makes six rows. The 1e-9
	 * stops a quotient that should be whole from flooring one short through rounding error.
	 */
	public static final int ROWS   = (int) Math.floor((USABLE - PITCH) / ROW_PITCH + 1e-9) + 1;
	public static final int SHIFTED = WIDE;
	public static final int SIZE;
	/**
	 * (1 - 6 * 0.155) / 2 gives 0.035 on each side; MARGIN_Y works out to the same value.
	 */
	public static final float MARGIN_X = (1 - WIDE * PITCH) / 2;
	public static final float MARGIN_Y = (1 - ((ROWS - 1) * ROW_PITCH + PITCH)) / 2;

	// Cached centres in [0,1] block coordinates.
	private static final float[] CX;
	private static final float[] CY;
	static {
		int n = 0;
		for (int r = 0; r < ROWS; r++) n += rowLength(r);
		SIZE = n;
		CX = new float[n];
		CY = new float[n];
		int i = 0;
		for (int r = 0; r < ROWS; r++) {
			boolean shifted = false;
			// i advances across each row in turn, so with every row six long, tube i sits in row i
			// / 6 and column i % 6.
			for (int c = 0; c < rowLength(r); c++, i++) {
				// For index 0, x = 0.035 + 0.0775 = 0.1125, which is stored as 1 - 0.1125 =
				// 0.8875.
				float x = MARGIN_X + PITCH / 2 + (shifted ? PITCH / 2 : 0) + c * PITCH;
				float y = MARGIN_Y + PITCH / 2 + r * ROW_PITCH;
				// Centres are mirrored on both axes.
				CX[i] = 1 - x;
				CY[i] = 1 - y;
			}
		}
	}

	private TubeLayout() {}

	public static int rowLength(int r) {
		// Odd rows use SHIFTED, which equals WIDE, so every row has the same length.
		return (r % 2 == 1) ? SHIFTED : WIDE;
	}

	/**
	 * An index outside 0 to SIZE-1 throws ArrayIndexOutOfBoundsException.
	 */
	public static float centreX(int i) { return CX[i]; }
	public static float centreY(int i) { return CY[i]; }
}
