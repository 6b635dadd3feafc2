package com.zc.tanchi1.view.shop;

import com.zc.tanchi1.view.order.ActivityOrderRunnerLocation;

/**
 * The kitchen's place on the map (order detail): extras "x" (latitude) and "y" (longitude), shown
 * as the runner's place is.
 */
public class ActivityShopLocation extends ActivityOrderRunnerLocation {
}
