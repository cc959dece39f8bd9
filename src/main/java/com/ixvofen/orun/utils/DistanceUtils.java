/*
 * Formats a numeric distance string to two decimals with a km suffix, or gives "0km" for null or
 * non-numeric text.
 */
package com.ixvofen.orun.utils;

import java.text.DecimalFormat;

public class DistanceUtils {
	public static String formatDistance(String distance) {
		final DecimalFormat kmFormat = new DecimalFormat("##.00");
		String result = "0km";
		try {
			float dis = Float.parseFloat(distance);
			// The pattern needs no integer digit, so 0.5 formats as ".50" and the added "0" makes
			// "0.50km".
			if (dis < 1) {
				result = "0" + kmFormat.format(Float.parseFloat(distance))
						+ "km";
			} else {
				result = kmFormat.format(Float.parseFloat(distance)) + "km";
			}
		} catch ( NumberFormatException | NullPointerException e) {
			e.printStackTrace();
		}
		return result;
	}
}
