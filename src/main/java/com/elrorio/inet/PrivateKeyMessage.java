package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PrivateKey;

public class PrivateKeyMessage extends ContextEvent {
	/**
	 * The private key. 
	 */
	private final PrivateKey privateKey;
	/**
	 * The message payload.
	 */
	private final byte[] payload;
	/**
	 * The response payload.
	 */
	private byte[] response;


    /**
     * Constructor
     * @param session The session context
     * @param privateKey The private key
     * @param payload message payload
     */
	public PrivateKeyMessage(SessionContext session, PrivateKey privateKey, byte[] payload) {
		super(session);

		Assert.notNull(privateKey);
		this.privateKey = privateKey;

		Assert.notNull(payload);
		this.payload = payload;
	}

	/**
     * @return the private key
     */
     public PrivateKey getPrivateKey() {
         return privateKey;
     }

    /**
     * @return the message payload.
     */
     public byte[] getPayload() {
         return payload;
     }

	/**
	 * @return the response.
	 */
	public byte[] getResponse() {
		return response;
	}

	/**
	 * Set the response.
	 * @param response the response.
	 */
	public void setResponse(byte[] response) {
		Assert.notNull(response);
		this.response = response;
		setHandled();
	}

	/**
	 * Dispatches the event to any registered handlers.
	 * @return this message
	 * @throws HandleException thrown if the event was not handled
	 */
	public PrivateKeyMessage complete() throws HandleException {
		iterateHandlers();
		assertHandled();

		return this;
	}

    /**
     * Passes this event to the given handler.
     *
     * @param eventHandler event handler to call
     */
	protected void accept(EventHandler eventHandler) {
		((ChannelDataListener) eventHandler).handle2(this);
	}
}
