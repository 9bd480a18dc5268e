package macromedia.jdbc.base;

import java.util.Vector;

/**
 * A 1-based list of column descriptions. count(0) counts all columns, count(1) the visible ones.
 */
public class BaseColumns
{
	private Vector columns = new Vector();

	public int count(int which)
	{
		if (which == 0)
		{
			return columns.size();
		}
		int visible = 0;
		for (int i = 0; i < columns.size(); i++)
		{
			if (!((BaseColumn) columns.elementAt(i)).isHidden)
			{
				visible++;
			}
		}
		return visible;
	}

	public BaseColumn get(int index)
	{
		return (BaseColumn) columns.elementAt(index - 1);
	}

	public void add(BaseColumn column)
	{
		columns.addElement(column);
	}
}
