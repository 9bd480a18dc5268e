package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * The driver side of a result set. Rows are 0-based: fetchAtPosition(0) is the first row and
 * returns false past the end. getData returns the value of a 1-based column, preferably of
 * the requested BaseData kind; BaseResultSet converts it to what the caller asked for.
 */
public abstract class BaseImplResultSet
{
	public BaseImplStatement implStatement;
	public BaseWarnings warnings;
	public BaseColumns columns;

	public void setImplStatement(BaseImplStatement implStatement)
	{
		this.implStatement = implStatement;
	}

	public void setWarnings(BaseWarnings warnings)
	{
		this.warnings = warnings;
	}

	public BaseColumns getColumnDescriptions() throws SQLException
	{
		return columns;
	}

	public abstract boolean fetchAtPosition(int row) throws SQLException;

	public abstract BaseData getData(int column, int kind) throws SQLException;

	public abstract void close() throws SQLException;

	// The number of rows, or -1 while it is not known.
	public int getRowCount() throws SQLException
	{
		return -1;
	}

	// values is 1-based like the columns; a null entry leaves that column as it is.
	public void updateRow(int row, BaseData[] values) throws SQLException
	{
		throw new BaseExceptions().getException(BaseExceptions.NOT_SUPPORTED);
	}

	public void deleteRow(int row) throws SQLException
	{
		throw new BaseExceptions().getException(BaseExceptions.NOT_SUPPORTED);
	}
}
