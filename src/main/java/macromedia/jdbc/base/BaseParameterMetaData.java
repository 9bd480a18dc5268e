/*
 * Answers java.sql.ParameterMetaData from a BaseParameters set: each getter reads one field of
 * that parameter's BaseParameterInfo, and the count is the size of the set.
 */
package macromedia.jdbc.base;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * java.sql.ParameterMetaData from the BaseParameterInfos that describeParameters set.
 */
public class BaseParameterMetaData implements ParameterMetaData
{
	private BaseParameters parameters;
	private BaseExceptions exceptions;

	public BaseParameterMetaData(BaseParameters parameters, BaseExceptions exceptions)
	{
		this.parameters = parameters;
		this.exceptions = exceptions;
	}

	// getParameterInfo checks the index.
	private BaseParameterInfo info(int i) throws SQLException
	{
		// JDBC's 1-based i becomes the 0-based info index: getScale(1) reads info 0, and i = 0
		// fails with INVALID_PARAMETER_INDEX naming 0.
		return parameters.getParameterInfo(i - 1);
	}

	/**
	 * Taken from the size of the set, so it does not depend on any info having been described.
	 */
	public int getParameterCount()
	{
		return parameters.count();
	}

	public int isNullable(int i) throws SQLException
	{
		return info(i).nullable;
	}

	public boolean isSigned(int i) throws SQLException
	{
		return info(i).signed;
	}

	public int getPrecision(int i) throws SQLException
	{
		return info(i).precision;
	}

	public int getScale(int i) throws SQLException
	{
		return info(i).scale;
	}

	public int getParameterType(int i) throws SQLException
	{
		return info(i).sqlType;
	}

	public String getParameterTypeName(int i) throws SQLException
	{
		return info(i).nativeTypeName;
	}

	public String getParameterClassName(int i) throws SQLException
	{
		return info(i).typeClassName;
	}

	public int getParameterMode(int i) throws SQLException
	{
		return info(i).mode;
	}

	/**
	 * Both wrapper methods throw NOT_SUPPORTED (SQLState HYC00) instead of answering.
	 */
	public boolean isWrapperFor(Class type) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public Object unwrap(Class type) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}
}
