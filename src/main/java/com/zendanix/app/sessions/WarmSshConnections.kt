package com.zendanix.app.sessions

import javax.inject.Inject

/** Injected through [WarmSshConnections_Factory]; each injection gets a new instance. */
class WarmSshConnections @Inject constructor()
