package com.elrorio.util;

public final class PoolWorker {

	private final ObjectFIFO idleWorkers;
	private final ObjectFIFO handoffBox;

	private final Thread internalThread;

	private volatile boolean stopRequested = false;

	public PoolWorker(ObjectFIFO idleWorkers) {
		Assert.notNull(idleWorkers);


		this.idleWorkers = idleWorkers;
		handoffBox = new ObjectFIFO(1);

		// start hidden internal thread
		internalThread = new Thread(new Runnable() {
			public void run() {
				try {
					process();
				}
				catch (Throwable t) {
					// ignore
				}
			}
		});

		internalThread.start();
	}

	/**
	 * Sets next job.
	 */
	public void process(Runnable r) throws InterruptedException {
		handoffBox.add(r);
	}

	private void process() {
		while (!stopRequested) {
			try {
				idleWorkers.add(this);
				run((Runnable) handoffBox.remove());
			}
			catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void run(Runnable r) {
		try {
			r.run();
		}
		catch (Throwable t) {
			// ignore
		}
		finally {
			// in case r sets the interrupt flag, clear it
			Thread.interrupted();
		}
	}

	public void stop() {
		stopRequested = true;
		internalThread.interrupt();
	}

	/**
	 * Checks whether the worker's thread is alive.
	 *
	 * @return <code>true</code> if thread is alive, <code>false</code> otherwise.
	 */
	public boolean isAlive() {
		return internalThread.isAlive();
	}

}
