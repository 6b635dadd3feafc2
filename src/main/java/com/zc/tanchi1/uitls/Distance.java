/*
 * Computes the great-circle distance between two points given in degrees with the haversine
 * formula on a sphere of radius 6378137 m, returning whole kilometres; main prints two sample
 * distances.
 */
package com.zc.tanchi1.uitls;

public class Distance {
	private static final double EARTH_RADIUS = 6378137.0;
	
	 public static void main(String[] args) {  
	        double lo1 = 108.9;  
	        double la1 = 34.100000;  
	        
	        double lo2 = 115.464806;
	        double la2 = 38.873891;  
	  
	        System.out.println("经纬度结果:" + getDistance(lo1, la1, lo2, la2));  
	        System.out.println("经纬度结果:" + getDistance(0, 0, 0,0));  
	    }   
	 
	   /**
	    * Takes the longitude before the latitude for each point.
	    */
	   public static double getDistance(double longitude1, double latitude1, double  
	            longitude2, double latitude2) {  
	        // 纬度  
	        double Lat1 = rad(latitude1);  
	        double Lat2 = rad(latitude2);  
	        // 纬度差与经度差  
	        double a = Lat1 - Lat2;  
	        double b = rad(longitude1) - rad(longitude2);  
	  
	        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));  
	  
	        // The central angle in radians times the radius gives metres; e.g. 0.001 rad gives
	        // 6378.137 m, which the next step turns into 6.0.
	        s = s * EARTH_RADIUS;  
	  
	        // 换算为公里，整数除法舍去小数部分  
	        s = Math.round(s * 10000) / 10000000;  
	  
	        return s;  
	    }  
	  
	    private static double rad(double d) {  
	        return d * Math.PI / 180.0;  
	    }  
}
