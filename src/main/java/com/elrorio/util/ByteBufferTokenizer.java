package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A class that allows tokenizing a ByteBuffer based on an array of byte delimiters.
 */
public class ByteBufferTokenizer implements Enumeration
{


	//member variable.
	private ByteBuffer buffer = null;
	private byte[] data = null;
	
	private static final byte SPACE = ' ';
	private static final byte TAB = '\u000B';
	private static final byte LF = 10;
	private static final byte CR = 13;
	private static final byte FF = 12;
	
	private int pos = 0;
	
	private byte[] delimiter = {};				//delimiter list.
	private boolean matchAll = false;			//true = the delimiter syntax is [matchAll] else [matchAny].
	private boolean skip = true;					//true : skip multiple adjacent delimiters. or else, return a 0 length byte buffer for those matches.
	
	/**
	 * Construct a Bytebuffer tokenizer on the data in a ByteBuffer.  Tokenization will be performed using any char from the delimiter array.
	 *
	 * @param buffer the bytebuffer to tokenize
	 */
	public ByteBufferTokenizer(ByteBuffer buffer)
	{
		this.buffer = buffer;
		this.data = buffer.toByteArray();
	}
	
	/**
	 * Construct a bytebuffer tokenizer.
	 *
	 * @param buffer the bytebuffer
	 * @param delimiter the delimiter array
	 */
	public ByteBufferTokenizer(ByteBuffer buffer,byte[] delimiter)
	{
		this(buffer);
		this.delimiter = delimiter;
	}

	/**
	 * Construct a ByteBufferTokenizer with the syntax required to split the bytebuffer
	 *
	 * @param buffer the ByteBuffer instance
	 * @param delimiter the byte[] delimiter
	 * @param matchAll if true use the entire delimiter[] array, if false treat each element as a delimiter
	 */
	public ByteBufferTokenizer(ByteBuffer buffer,byte[] delimiter,boolean matchAll)
	{
		this(buffer,delimiter);
		this.matchAll = matchAll;
	}
	
	/**
	 * Create a ByteBufferTokenizer instance. 
	 *
	 * @param buffer the bytebuffer
	 * @param delimiter the delimiter array
	 * @param matchAll if true treat the byte-array as an entire syntax, if false treat each element as a delimiter.
	 * @param skip if true skip multiple adjacent delimiters, or else return empty bytebuffers.
	 */
	public ByteBufferTokenizer(ByteBuffer buffer,byte[] delimiter,boolean matchAll,boolean skip)
	{
		this(buffer,delimiter,matchAll);
		this.skip = skip;
	}
	
	/** 
	 * Return the current position of the tokenizer in the bytebuffer
	 *
	 * @return current position in the bytebuffer
	 */
	public int getPosition()
	{
		return pos;
	}
	
	/** 
	 * Returns the size of the bytebuffer on which the tokenizer is parsing.
	 *
	 * @return byte length
	 */
	public int getLength()
	{
		return data.length;
	}
		
	public boolean hasMoreElements()
	{
		return (pos < data.length);
	}

	public Object nextElement()
	{
		return nextElement(true);
	}
	
	private ByteBuffer nextElement(boolean move)
	{
		ByteBuffer buff = new ByteBuffer();
		
		if (!matchAll)
		{			
			for(int i = this.pos;i < data.length;i++)
			{
				byte p = data[i];
				if (move) this.pos++;
					
				if (isDelimiter(p))
					break;
				buff.append(p);
			}
		}
		else
		{
			int match = this.buffer.indexOf(delimiter,this.pos);
			if (match != -1)
			{
				buff = this.buffer.getBuffer(pos,match);
				if (move) this.pos = match + delimiter.length;
			}
			else {
				buff = this.buffer.getBuffer(this.pos);
				this.pos = data.length;
			}			
		}
		
		if (buff.length() == 0 && skip){
			if (this.pos < data.length)
				return this.nextElement(move);
		}
		
		return buff;
	}
	
	private boolean isDelimiter(byte p)
	{
		boolean match = false;
		for (int i = 0;i < delimiter.length;i++)
		{
			if (delimiter[i] == p)
				{
					match = true;
					break;
				}
		}
		
		return match;
	}

	/**
	 * Get the next token.
	 *
	 * @return the next available token from the bytebuffer
	 * @throws NoSuchElementException if there are no more elements available
	 */
	public ByteBuffer nextToken() throws NoSuchElementException
	{
		return nextElement(true);
	}

	/** 
	 * Return the number of tokens that the tokenizer can return.
	 *
	 * @return the number of tokens
	 */
	public int countTokens()
	{
		int count = 0;
		ByteBuffer buff = null;
		int oldPos = this.pos;
		
		while ((buff = nextElement(true)).toByteArray().length != 0) count++;
		this.pos = oldPos;
		
		return count;
	}

}
