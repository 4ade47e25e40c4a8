package com.obnerel.tycooncollectibles.block;

/**
 * The ball case's shape. Lengths are centimetres unless a name says
 * otherwise; a block is a 100cm cube.
 */
public final class CaseLayout {
	public static final double FOOT_CM = 46.0;
	public static final double FOOT_H_CM = 4.0;
	public static final double BODY_CM = 38.0;
	public static final double TOP_CM = 44.0;
	public static final double TOP_H_CM = 4.0;
	public static final double PLINTH_H_CM = 60.0;
	public static final double CASE_CM = 32.0;
	public static final double BASE_H_CM = 2.0;
	public static final double RING_OUT_CM = 5.2;
	public static final double RING_IN_CM = 4.2;
	public static final double RING_H_CM = 1.6;
	public static final double PLAQUE_W_CM = 28.8;
	public static final double PLAQUE_H_CM = 4.5;
	public static final double PLAQUE_Y_CM = 47.0;
	public static final double TILT_DEG = 22.0;

	private CaseLayout() {
	}

	/** Height in blocks of the centre of a ball of the given radius resting on the ring. */
	public static double centreHeight(double radius) {
		// 0.042 blocks equals RING_IN_CM and is used as the ring's radius. The ball's centre sits
		// sqrt(r² − 0.042²) above the height of 0.636. For r = 0.12 that is 0.636 + 0.112 = 0.748.
		// A radius at or under 0.042 gives 0.636.
		double in = 0.042;
		return 0.636
				+ Math.sqrt(Math.max(0.0, radius * radius - in * in));
	}
}
