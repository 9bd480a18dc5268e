package macromedia.jdbc.base;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * A batch failure with the text, SQLState and vendor code of its cause. The counts may be set
 * after it is built, which BatchUpdateException itself does not allow.
 */
public class BaseBatchUpdateException extends BatchUpdateException
{
	private int[] counts;

	public BaseBatchUpdateException(SQLException cause, int[] updateCounts)
	{
		super(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), updateCounts, cause);
		counts = updateCounts;
	}

	public void setUpdateCounts(int[] updateCounts)
	{
		counts = updateCounts;
	}

	public int[] getUpdateCounts()
	{
		return counts;
	}
}
