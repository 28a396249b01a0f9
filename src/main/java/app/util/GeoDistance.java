/*
 * Computes the great-circle distance between two points given in degrees, using the haversine
 * formula on a sphere of radius EARTH_RADIUS_KM, and returns whole meters as a double.
 */
package app.util;

public class GeoDistance {
	
	private static double EARTH_RADIUS_KM = 6371.393;
	
	private static double toRadians(double p_deg) {
		return p_deg * Math.PI / 180d;
	}

	/**
	 * 计算球面两点间的距离
	 *
	 * haversine formula = sin((lat1 - lat2) / 2)^2 + cos(lat1) * cos(lat2) * sin((lon1 - lon2) / 2)^2
	 *
	 * 参数为 (lat1, lon1, lat2, lon2)，单位为度
	 * 返回两点间的距离，单位为米（取整）
	 */
	public static double haversineMeters(double p_lat1, double p_lon1, double p_lat2, double p_lon2){
		double $radLat1 = toRadians(p_lat1);
		double $radLat2 = toRadians(p_lat2);
		
		double $dLat = $radLat1 - $radLat2;
		double $dLon = toRadians(p_lon1) - toRadians(p_lon2);
		
		var $hav = Math.sin($dLat / 2);
		    $hav *= $hav;
		    
		var $fac = Math.cos($radLat1) * Math.cos($radLat2);
			var $arg = Math.sin($dLon / 2);
			    $arg *= $arg;
			    $arg *= $fac;
			    
		// The central angle is 2·asin(sqrt(h)). For points one degree of latitude apart this is
		// 0.017453 rad, which times the radius gives 111.2018 km.
		var $dist = 2 * Math.asin(Math.sqrt($hav + $arg));
		    $dist *= EARTH_RADIUS_KM;	// 返回单位为千米, 再转换为米
		    
		// Math.round returns a long that is widened back to double, so 111.2018 km becomes 111202.
		$dist = Math.round($dist * 1000);
		
		return $dist;
	}
	
}
