package macromedia.jdbc.base;

/**
 * The order JDBC gives a catalog result: 1-based positions of its columns in the JDBC layout, most
 * significant first. The driver's query, which selects that layout in order, ends with
 * getOrderByClause().
 */
public class BaseResultSetSortDescriptor
{
	public int[] columns;

	public BaseResultSetSortDescriptor(int[] columns)
	{
		this.columns = columns;
	}

	// " ORDER BY 4, 1, 2, 3", or "" when the result has no order.
	public String getOrderByClause()
	{
		String clause = "";
		for (int i = 0; i < columns.length; i++)
		{
			clause += (i == 0 ? " ORDER BY " : ", ") + columns[i];
		}
		return clause;
	}
}
