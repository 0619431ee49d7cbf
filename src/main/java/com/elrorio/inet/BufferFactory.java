/*
 * Hands out a fresh 64 KiB compressor on each call: a DeflateOutputBuffer from getInput and a
 * BufferedCompressor from getOutput.
 */
package com.elrorio.inet;

public class BufferFactory implements StreamPair {
								
	public Compressor getInput() {
		return new DeflateOutputBuffer( bufferSize );
	}
								
	public Compressor getOutput() {
		return new BufferedCompressor( bufferSize );
	}
					
	private static final int bufferSize = 65536;
								
	public static boolean debugEnabled;
								
}
