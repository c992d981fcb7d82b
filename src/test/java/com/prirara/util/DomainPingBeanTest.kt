/*
 * Checks that DomainPingBean.compareTo returns 0 for two beans with the same packetLoss and
 * countTimes.
 */
package com.prirara.util

import org.junit.Assert.assertEquals
import org.junit.Test

class DomainPingBeanTest {
    @Test
    fun equalLossAndTimeCompareAsEqual() {
        val first = DomainPingBean().apply { packetLoss = 10f; countTimes = 20f }
        val second = DomainPingBean().apply { packetLoss = 10f; countTimes = 20f }
        assertEquals(0, first.compareTo(second))
    }
}
