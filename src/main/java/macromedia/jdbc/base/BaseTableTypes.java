package macromedia.jdbc.base;

import java.util.Vector;

/**
 * The rows of getTableTypes, in the order they are added.
 */
public class BaseTableTypes
{
	// BaseData[] rows of the one column TABLE_TYPE.
	Vector rows = new Vector();

	public void add(String tableType)
	{
		rows.addElement(new BaseData[] {new BaseData(10, tableType)});
	}
}
