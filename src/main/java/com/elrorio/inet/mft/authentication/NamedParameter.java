package com.elrorio.inet.mft.authentication;

import com.elrorio.util.Assert;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** 
 * Base class for named SQL parameters.
 *
 */
public abstract class NamedParameter
{
	/////////////////////////////////////////////////////////////////////////
	// Public API  /////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor
	 * @param name Name of the parameter
	 */
	public NamedParameter(String name) 
	{
		Assert.isValidString(name);
		m_name = name;		
		m_indexes = new ArrayList();
	}
	
	/**
	 * Retrieves the parameter name
	 * @return Parameter name
	 */
	public String getName() 
	{
		return m_name;
	}
	
	/**
	 * Adds a parameter index (position in the SQL)
	 * @param index Parameter index
	 */
	public void addIndex(int index)
	{
		m_indexes.add(new Integer(index));
	}
	
	/**
	 * Binds all values in the statement 
	 * @param statement Statement to modify
	 */
	public void bindAll(PreparedStatement statement) throws SQLException
	{
		for(int i = 0, n = m_indexes.size(); i < n; ++i)
			bindValue(statement, ((Integer)m_indexes.get(i)).intValue());
	}
	
	/**
	 * Clears all parameter indexes
	 *
	 */
	public void clearIndexes()
	{
		m_indexes.clear();
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Protected API /////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Binds the value at the position (index)
	 */
	protected abstract void bindValue(PreparedStatement statement, int pos)
		throws SQLException;
	
	/////////////////////////////////////////////////////////////////////////
	// State //////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	
	protected final String m_name;
	protected final List m_indexes;
}
