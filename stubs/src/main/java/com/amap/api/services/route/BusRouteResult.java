// Stand-in for AMap's search SDK: a route answer. The app starts no route search, so the
// stand-in never makes one; callers only name the type in their listener.
package com.amap.api.services.route;

public class BusRouteResult {
}
