/*
 * Time unit constants in milliseconds, each derived from the smaller one, so DAY is 86,400,000.
 */
package com.bravotro.utils;

public interface C {
	interface Time {
		interface Unit {
			final long MILLISECOND = 1;
			final long SECOND = 1000;
			final long MINUTE = SECOND * 60;
			final long HOUR = MINUTE * 60;
			final long DAY = HOUR * 24;
			final long WEEK = DAY * 7;
		}
	}
}
