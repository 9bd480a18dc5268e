/*
 * Answers ResultSetMetaData questions by reading one field of the BaseColumn at a 1-based index in
 * the shared BaseColumns. Each per-column method goes through column(c), which checks the index
 * before fetching, so any of them can throw for a bad index; getColumnCount does no check. Nothing
 * is cached here, so the answers follow whatever the BaseColumns holds at the time of the call.
 */
package macromedia.jdbc.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * java.sql.ResultSetMetaData from the BaseColumn of each visible column.
 */
public class BaseResultSetMetaData implements ResultSetMetaData
{
	private BaseColumns columns;
	private BaseExceptions exceptions;

	public BaseResultSetMetaData(BaseColumns columns, BaseExceptions exceptions)
	{
		this.columns = columns;
		this.exceptions = exceptions;
	}

	/**
	 * Positions run from 1 to count(1); anything else, such as 0, or 5 when there are three
	 * columns, throws INVALID_COLUMN_INDEX with the index as the message argument.
	 */
	private BaseColumn column(int c) throws SQLException
	{
		if (c < 1 || c > columns.count(1))
		{
			throw exceptions.getException(BaseExceptions.INVALID_COLUMN_INDEX, new String[] {Integer.toString(c)});
		}
		return columns.get(c);
	}

	public int getColumnCount()
	{
		return columns.count(1);
	}

	public boolean isAutoIncrement(int c) throws SQLException
	{
		return column(c).isAutoIncrement;
	}

	public boolean isCaseSensitive(int c) throws SQLException
	{
		return column(c).isCaseSensitive;
	}

	public boolean isSearchable(int c) throws SQLException
	{
		return column(c).isSearchable;
	}

	public boolean isCurrency(int c) throws SQLException
	{
		return column(c).isCurrency;
	}

	public int isNullable(int c) throws SQLException
	{
		return column(c).isNullable;
	}

	public boolean isSigned(int c) throws SQLException
	{
		return column(c).isSigned;
	}

	public int getColumnDisplaySize(int c) throws SQLException
	{
		return column(c).displaySize;
	}

	public String getColumnLabel(int c) throws SQLException
	{
		return column(c).label;
	}

	public String getColumnName(int c) throws SQLException
	{
		return column(c).name;
	}

	public String getSchemaName(int c) throws SQLException
	{
		return column(c).schemaName;
	}

	public int getPrecision(int c) throws SQLException
	{
		return column(c).precision;
	}

	public int getScale(int c) throws SQLException
	{
		return column(c).scale;
	}

	public String getTableName(int c) throws SQLException
	{
		return column(c).tableName;
	}

	public String getCatalogName(int c) throws SQLException
	{
		return column(c).catalogName;
	}

	public int getColumnType(int c) throws SQLException
	{
		return column(c).type;
	}

	public String getColumnTypeName(int c) throws SQLException
	{
		return column(c).typeName;
	}

	public boolean isReadOnly(int c) throws SQLException
	{
		return column(c).isReadOnly;
	}

	/**
	 * This is the inverse of isReadOnly, so a column is writable exactly when it is not marked
	 * read-only.
	 */
	public boolean isWritable(int c) throws SQLException
	{
		return !column(c).isReadOnly;
	}

	/**
	 * The answer is false for every column, but the index is not checked.
	 */
	public boolean isDefinitelyWritable(int c) throws SQLException
	{
		return false;
	}

	/**
	 * The Java class name comes from the column's JDBC type code through BaseData.className.
	 */
	public String getColumnClassName(int c) throws SQLException
	{
		return BaseData.className(column(c).type);
	}

	/**
	 * Both wrapper methods throw NOT_SUPPORTED rather than answering.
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
