/*
 * Checks that TimeUtils.timeConversion turns a count of seconds into zero-padded hours, minutes
 * and seconds.
 */
package com.prirara.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimeUtilsTest {
    @Test
    fun formatsHoursMinutesAndSeconds() {
        val time = TimeUtils.getInstance(RuntimeEnvironment.getApplication())
        // 3725 seconds is 3600 + 120 + 5, which gives 1 hour, 2 minutes and 5 seconds.
        assertEquals("01h 02m 05s", time.timeConversion(3725))
        assertEquals("00h 02m 05s", time.timeConversion(125))
        assertEquals("01h 00m 30s", time.timeConversion(3630))
    }
}
