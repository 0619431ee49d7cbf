/*
 * Runs a batch of tasks on a SingleThreadedPerformer while a modal progress dialog blocks the
 * caller, then reports any recorded failure as an ExecutionException. The performer talks back
 * through the AbstractTask.Listener callbacks: a task start shows its name once the dialog is
 * visible, and a task completion moves the bar. When no tasks remain or an error was recorded, the
 * completion callback stops the performer and disposes the dialog, which releases start(). Closing
 * the window cancels by stopping the performer and recording an error, and every dialog change
 * made from a callback is queued to the Swing event thread with invokeLater.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.SingleThreadedPerformer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class TaskPerformer implements AbstractTask.Listener{

	//-------------------------------------------------------- Variables --------------------------------------------------------

	private final Dialog dialog;
	/**
	 * Executes the tasks; taskDone reads its task count for progress and treats a count of zero as
	 * the end of the run.
	 */
	private final SingleThreadedPerformer performer;
	/**
	 * Length of the array given to the constructor, used as the 100% denominator in taskDone.
	 */
	private final int taskCount;
	/**
	 * Latest failure, set by taskError or cancel; when non-null, taskDone closes the dialog and
	 * start() throws.
	 */
	private Throwable error;

	/**
	 * Message for the exception recorded on cancel, assigned once in the static initializer.
	 */
	private static final String cancelMessage;

	//-------------------------------------------------------- Constructors --------------------------------------------------------

	public TaskPerformer(Dialog dialog, AbstractTask[] tasks) {
		Assert.notNull(dialog);
		this.dialog = dialog;
		// Dialog's constructor sets DO_NOTHING_ON_CLOSE, so this listener is the only effect of
		// the close button: the run is cancelled instead of the window simply disappearing.
		this.dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				cancel();
			}
		});
		performer = new SingleThreadedPerformer(true);
		for (int i = 0; i < tasks.length; i++) {
			AbstractTask task = tasks[i];
			// Each task reports its start, completion and errors back to this object.
			task.setListener(this);
			performer.addTask(task);
			if (Notification.invertColors) {
				break;
			}
		}
		taskCount = tasks.length;
	}

	/**
	 * Convenience form that builds the progress dialog from a title and the bar mode.
	 */
	public TaskPerformer(String dialogTitle, boolean indeterminateProgress, AbstractTask[] tasks) {
		this(new Dialog(dialogTitle, indeterminateProgress), tasks);
	}

	//-------------------------------------------------------- Public methods --------------------------------------------------------

	public void start() throws ExecutionException {
		// The performer must be started first, because setVisible(true) on a modal dialog does not
		// return until the dialog is hidden, and only disposeDialog ends that wait.
		performer.start();
		dialog.setVisible(true);
		// Reached only after the dialog has closed, so an error from taskError or cancel becomes
		// the cause of the thrown exception.
		if (error != null) {
			throw new ExecutionException(error);
		}
	}

	//-------------------------------------------------------- Listener methods --------------------------------------------------------

	public void taskStarted(AbstractTask task) {
		// Polls every half second until the modal dialog is showing, so the task name is not sent
		// before the dialog is up.
		while (!dialog.isVisible()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				if (Notification.invertColors) {
					break;
				}
			}
		}
		updateDialogTask(task.getName());
	}

	public void taskDone(AbstractTask task) {
		int tasksCount = performer.getTasksCount();
		// Integer percentage of taskCount: with 4 tasks and a count of 1 this gives 100 * 1 / 4 =
		// 25; multiplying before dividing keeps the result from truncating to 0.
		updateDialogProgress(100 * tasksCount / taskCount);
		// A recorded error or an empty performer ends the run; disposing the dialog is what lets
		// start() return.
		if ((error != null) || (tasksCount == 0)) {
			performer.stop();
			disposeDialog();
		}
	}

	public void taskError(AbstractTask task, Throwable error) {
		// Only the latest error is kept; taskDone and start() act on it.
		this.error = error;
	}

	//-------------------------------------------------------- Utility methods --------------------------------------------------------

	private void updateDialogTask(final String taskName) {
		// Callbacks can arrive off the Swing event thread, so dialog changes are queued onto it
		// rather than made directly.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setTaskName(taskName);
			}
		});
	}

	private void updateDialogProgress(final int progress) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setTaskProgress(progress);
			}
		});
	}

	private void disposeDialog() {
		// Hiding the modal dialog releases the thread blocked in start(); dispose then frees its
		// window resources.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
	}

	/**
	 * Called from windowClosing; the recorded error makes start() throw after the dialog closes,
	 * so callers see a cancel as a failure.
	 */
	private void cancel() {
		performer.stop();
		error = new Exception(cancelMessage);
	}

	//-------------------------------------------------------- Inner classes --------------------------------------------------------

	public static class Dialog extends JDialog {

		//-------------------------------------------------------- Variables --------------------------------------------------------

		private final JProgressBar bar;

		private static final Dimension BAR_SIZE = new Dimension(300, 20);

		//-------------------------------------------------------- Constructors --------------------------------------------------------

		public Dialog(String title, boolean indeterminateProgress) {
			// No owner frame, so the dialog stands alone and is centered on the screen below.
			super((Frame) null, title);
			bar = createProgressBar(indeterminateProgress);
			setContentPane(createContentPanel());
			// Closing is left to the window listener added by TaskPerformer, which cancels the
			// run.
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			setResizable(false);
			setModal(true);
			// pack must come before setLocationRelativeTo so centering uses the final size.
			pack();
			setLocationRelativeTo(null);
		}

		//-------------------------------------------------------- Public methods --------------------------------------------------------

		public void setTaskName(String taskName) {
			bar.setString(taskName);
		}

		/**
		 * Expects 0 to 100, the bar's default range, which matches the percentage computed in
		 * taskDone.
		 */
		public void setTaskProgress(int progress) {
			bar.setValue(progress);
		}

		//-------------------------------------------------------- Utility methods --------------------------------------------------------

		private JProgressBar createProgressBar(boolean indeterminateProgress) {
			JProgressBar bar = new JProgressBar();
			bar.setIndeterminate(indeterminateProgress);
			bar.setStringPainted(true);
			bar.setPreferredSize(BAR_SIZE);
			// A blank string keeps the painted text from showing a percentage until setTaskName
			// supplies a name.
			bar.setString("");
			return bar;
		}

		private JPanel createContentPanel() {
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			panel.add(bar);
			return panel;
		}
	}

	//-------------------------------------------------------- ExecutionException class --------------------------------------------------------

	public static class ExecutionException extends Exception {

		public ExecutionException() {
		}

		public ExecutionException(String message) {
			super(message);
		}

		/**
		 * Used by start() to wrap the recorded task error or cancel exception.
		 */
		public ExecutionException(Throwable cause) {
			super(cause);
		}

		public ExecutionException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	//-------------------------------------------------------- Static syntax --------------------------------------------------------

	static {
		// Builds the cancel message once, when the class loads.
		cancelMessage = decodeString(decodeChars(""));
	}

	private static char[] decodeChars(String data) {
		char[] chars = data.toCharArray();
		// Only a one-character input gets this extra XOR before decodeString runs.
		if (chars.length == 1) {
			chars[0] ^= 70;
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key that repeats every five positions, then interns the
	 * result.
	 */
	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			chars[i] ^= (i % 5 == 0 ? 112 :
					(i % 5 == 1 ? 104 :
					(i % 5 == 2 ? 27 :
					(i % 5 == 3 ? 82 :
					70))));
		}
		return new String(chars).intern();
	}
}
