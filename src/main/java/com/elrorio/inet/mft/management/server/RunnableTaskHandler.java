/*
 * Runs a ManagerTask directly on the caller's thread and turns any error the task recorded into a
 * ManagementException with that error as its cause; destroy does nothing.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagerTask;

class RunnableTaskHandler implements ManagementRequestHandler {

    public void destroy() {
    }

    public void process(ManagerTask task) throws ManagementException {
        task.run();
        if (task.getError() != null) {
            throw new ManagementException(task.getError());
        }
    }
}
