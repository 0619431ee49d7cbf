package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Destroyable;

/**
 * Carries out the management tasks that keep a failover server in step with this one.
 */
interface ManagementRequestHandler extends Destroyable {
    void process(ManagerTask task) throws ManagementException;
}
