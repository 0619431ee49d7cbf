package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagerTask;

class RunnableTaskHandler implements ManagementRequestHandler {

    public void destroy() {
    }

    public void process(ManagerTask task) throws ManagementException2 {
        task.run();
        if (task.getError() != null) {
            throw new ManagementException2(task.getError());
        }
    }
}
