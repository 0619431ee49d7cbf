package com.elrorio;

public interface Signer 
{
	/**
	 * @param data
	 * 			the data to sign
	 */
	public byte[] sign(byte[] data);
	
	/**
	 * @param data
	 * 			the data to verify
	 * @param signature
	 * 			the signature to verify against
	 */
	public boolean verify(byte[] data, byte[] signature);
}
