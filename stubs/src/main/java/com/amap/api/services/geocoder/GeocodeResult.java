// Stand-in for AMap's search SDK: the answer to a forward geocode. The app asks for none, so the
// stand-in never makes one; callers only name the type in their listener.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
