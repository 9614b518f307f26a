/*
 * Checks that WarmSshConnections_Factory.create() returns one shared factory, while each get()
 * call builds a separate WarmSshConnections.
 */
package com.zendanix.app.sessions

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class WarmSshConnectionsFactoryTest {
    @Test
    fun createSharesOneFactoryAndGetBuildsNewInstances() {
        val factory = WarmSshConnections_Factory.create()
        assertSame(factory, WarmSshConnections_Factory.create())
        assertNotSame(factory.get(), factory.get())
    }
}
