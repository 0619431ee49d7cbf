package com.elrorio.inet.ftp;

/**
 * An event generated as a file transfer progresses.
 */
public class ProgressEvent extends FtpEvent {
	/**
	 * Transfer state constant.
	 * @see #getState()
	 */
   public static final int COMPLETE = 0;

	/**
	 * Transfer state constant.
	 * @see #getState()
	 */
	public static final int UPLOAD = 1;

	/**
	 * Creates a new progress event object with initial data specified.
	 */
	public ProgressEvent(Object source, String fileName, String path, 
						 int state, long bytesDone, long totalBytes) {
        super(source);
        this.fileName = fileName;
        this.path = path;
        this.state = state;
        this.bytesDone = bytesDone;
        this.totalBytes = totalBytes;
	}

	/**
	 * Returns the state of the transfer.
	 */
	public int getState() {
		return state;
	}

	/**
	 * Returns the name of the file being transferred.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the path of the file being transferred.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Returns number of bytes that have already been transferred.
	 */
	public long getBytesDone() {
		return bytesDone;
	}

   /**
   * Returns total bytes expected to be transferred.
   */
	public long getTotalBytes() {
		return totalBytes;
	}


	public void dispatch(FtpListener listener) {
		if (listener != null)
			listener.progress(this);
	}

	private int state;
	private long bytesDone, totalBytes;
	private String fileName, path;

}
