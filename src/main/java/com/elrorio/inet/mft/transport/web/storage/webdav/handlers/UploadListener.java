/*
 * Tracks an upload for one session, account and file. Each reported chunk dispatches a
 * `ConnectEvent`, records the running total and dispatches a `ServiceInfo` permission check. A
 * `PermissionException` is rethrown as an unchecked `SecurityException` out of `dataTransferred`,
 * and the final total and any error are kept for later reads.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ConnectEvent;
import com.elrorio.inet.vfs.ServiceInfo;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

class UploadListener implements TransferListener
{

	private final SessionContext session;
	private final Account account;
	private final VirtualFile file;
	/**
	 * Running byte total, overwritten on each callback rather than summed here.
	 */
	private long totalBytes;
	private Throwable error;

	public UploadListener(SessionContext session, Account account, VirtualFile file)
	{
		// Each constructor argument is checked to be non-null before it is stored.
		Assert.notNull(session);
		this.session = session;
		Assert.notNull(file);
		this.file = file;
		Assert.notNull(account);
		this.account = account;
	}

	public long getTotalBytes()
	{
		return totalBytes;
	}

	public Throwable getError()
	{
		return error;
	}

	public void dataTransferred(TransferMode mode, long bytes, long totalBytes)
	{
		new ConnectEvent(session, account, file, bytes, true).dispatch();
		// The total is updated before the check, so `ServiceInfo` sees the latest count.
		this.totalBytes = totalBytes;
		checkOperationPermission();
	}

	public void transferCompleted(TransferMode mode, long totalBytes, Throwable throwable)
	{
		this.totalBytes = totalBytes;
		// The throwable is stored as given, so `getError` returns whatever the completion callback
		// passed in.
		this.error  =  throwable;
	}

	private void checkOperationPermission()
	{
		try
		{
			ServiceInfo request = new ServiceInfo(session, account, file, totalBytes);
			request.dispatch();
		}
		catch(PermissionException ex)
		{
			// `SecurityException` is unchecked, so it can leave `dataTransferred`, which declares
			// no checked exceptions, and reach the transfer code that called it.
			throw new SecurityException(ex.getMessage());
		}
	}
}
