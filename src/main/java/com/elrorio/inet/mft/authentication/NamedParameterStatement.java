package com.elrorio.inet.mft.authentication;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class which handles named parameters for SQL statements. It can replace a list of named parameters
 * to JDBC format (ie ?)
 *
 */
public class NamedParameterStatement
{
	/////////////////////////////////////////////////////////////////////////
	// Public API  /////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 */
	public NamedParameterStatement() 
	{
		m_parameters = new HashMap();
	}
	
	/**
	 * Constructor
	 *
	 */
	public NamedParameterStatement(NamedParameter[] parameters)
	{
		this();
		for(int i = 0; i < parameters.length; ++i)
			addParameter(parameters[i]);
	}

	/**
	 * Adds a named parameter.	 
	 * @param parameter Parameter to add
	 */
	public void addParameter(NamedParameter parameter)
	{
		m_parameters.put(parameter.getName(), parameter);
	}	
	
	/** 
	 * Removes a named parameter.
	 * @param parameter Parameter to remove 
	 */
	public void removeParameter(NamedParameter parameter)
	{
		m_parameters.remove(parameter.getName());
	}
	
	/**
	 * Converts a SQL statement to JDBC format (<code>?</code> ) and prepares it with the bound parameters
	 * @param sql SQL statement
	 * @param conn Connection used to prepare the statement
	 * @return Prepared statement
	 */
	public PreparedStatement prepareStatement(String sql, Connection conn)
		throws SQLException
	{
		PreparedStatement statement = conn.prepareStatement(toJdbcSql(sql));
		bindAll(statement);        
		return statement;
	}
	
	public CallableStatement prepareCallStatement(String sql, Connection conn)
		throws SQLException
	{
		CallableStatement statement = conn.prepareCall(toJdbcSql(sql));
		bindAll(statement);
		return statement;
	}
	
	
	private String toJdbcSql(String sql)
	{
		clearValues();
		String paramPattern = buildNameAlternation();
		bindPositions(paramPattern, sql);
		return sql.replaceAll(paramPattern, "?");
	}
	
	private void clearValues()
	{
		Iterator iter = m_parameters.values().iterator();
		while(iter.hasNext())
		{
			NamedParameter parm = (NamedParameter)iter.next();
			parm.clearIndexes();
		}	
	}
	
	private String buildNameAlternation()
	{
		StringBuffer paramRx = new StringBuffer("(");
		Iterator iter = m_parameters.values().iterator();
		int i = 0;
		while(iter.hasNext())
		{
			if(i++ > 0)
				paramRx.append("|");
			
			NamedParameter parm = (NamedParameter)iter.next();
			paramRx.append(parm.getName());
		}
		paramRx.append(")");
		
		return paramRx.toString();
	}
	
	private void bindPositions(String paramPattern, String sql)
	{
		Pattern pattern = Pattern.compile(paramPattern);
		Matcher matcher = pattern.matcher(sql);
		int i = 0;
		while(matcher.find())
		{
			String paramName = matcher.group(1);
			++i;
			NamedParameter parm = (NamedParameter) m_parameters.get(paramName);
			if(parm != null)
				parm.addIndex(i);
		}
	}
	
	private void bindAll(PreparedStatement statement) throws SQLException 
	{
		Iterator iter = m_parameters.values().iterator();
		while(iter.hasNext())
		{
			NamedParameter parm = (NamedParameter)iter.next();
			parm.bindAll(statement);
		}		
	}

	/////////////////////////////////////////////////////////////////////////
	// State         /////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////

	private final Map m_parameters;
}
