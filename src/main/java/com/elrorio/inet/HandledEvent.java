package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class HandledEvent extends ContextEvent
{
	public HandledEvent(SessionContext context)
	{
		super(context);
	}

	public void setHandled()
	{
		super.setHandled();
	}

	public HandledEvent dispatchEvents() throws HandleException
	{
		iterateHandlers();
		assertHandled();
		return this;
	}

	protected void accept(EventHandler target)
	{
		((ProgressListener)target).onProgress(this);
	}
}
