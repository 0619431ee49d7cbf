package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.CurrentTimeEvent;

import java.util.TimerTask;

class CurrentTimeTimerTask extends TimerTask {

	private final ServerApplication application;

	CurrentTimeTimerTask(ServerApplication application2) {
		application = application2;
	}

	public void run() {
		new CurrentTimeEvent(application).fire();
	}

}
