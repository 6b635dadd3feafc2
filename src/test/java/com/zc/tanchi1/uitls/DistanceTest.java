package com.zc.tanchi1.uitls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DistanceTest {

	@Test
	public void distanceIsWholeKilometresDownwards() {
		// one degree of latitude on a sphere of radius 6378137 m is 111.319 km: whole km are kept
		assertEquals(111.0, Distance.getDistance(121.4, 28.6, 121.4, 29.6), 0.0);
		assertEquals(0.0, Distance.getDistance(121.4, 28.6, 121.4, 28.6), 0.0);
	}
}
