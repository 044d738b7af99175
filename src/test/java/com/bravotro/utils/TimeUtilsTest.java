/*
 * Checks that formateDate converts offsets to the default zone and returns unreadable text
 * unchanged.
 */
package com.bravotro.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class TimeUtilsTest {

	@Test
	public void formatsServerTimestampsAndGivesBackWhatItCannotRead() {
		// In UTC, 14:20 at +02:00 prints as 12:20.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals("01 May 2024, 12:20", TimeUtils.formateDate("2024-05-01T14:20:30+02:00"));
		assertEquals("not a date", TimeUtils.formateDate("not a date"));
	}
}
