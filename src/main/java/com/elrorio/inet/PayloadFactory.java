package com.elrorio.inet;

/**
 * Factory for {@link ByteStream2} instances.
 */
public interface PayloadFactory
{
	/**
	 * @return int  type identifier
	 */
	int getId();

	/**
	 * Constructs <code>ByteStream2</code> instance from the given data.
	 * 
	 * @param data  payload data
	 * @return ByteStream2  constructed payload instance
	 */
	ByteStream2 create(byte []data);
}
