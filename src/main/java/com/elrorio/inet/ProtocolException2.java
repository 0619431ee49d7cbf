/*
 * IOException for protocol errors. The Throwable constructor keeps only the message, not the
 * cause.
 */
package com.elrorio.inet;

import java.io.IOException;

public class ProtocolException2 extends IOException{
	
	public ProtocolException2(){}

	public ProtocolException2(String s) {
    	super(s);
    }
    public ProtocolException2(Throwable e) {
    	super(e.getMessage());
    }
}
