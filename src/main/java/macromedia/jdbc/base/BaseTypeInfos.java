package macromedia.jdbc.base;

import java.util.Vector;

/**
 * The rows of getTypeInfo, built by the driver in the order of the result (JDBC: by DATA_TYPE,
 * then the closest match first).
 */
public class BaseTypeInfos
{
	// BaseData[] rows in the JDBC column order.
	Vector rows = new Vector();

	/**
	 * One type. A null String is SQL NULL; SQL_DATA_TYPE and SQL_DATETIME_SUB, unused by JDBC,
	 * are NULL.
	 */
	public void add(String typeName, int dataType, int precision, String literalPrefix, String literalSuffix,
		String createParams, int nullable, boolean caseSensitive, int searchable, boolean unsignedAttribute,
		boolean fixedPrecScale, boolean autoIncrement, String localTypeName, int minimumScale, int maximumScale,
		int numPrecRadix)
	{
		rows.addElement(new BaseData[] {new BaseData(10, typeName), new BaseData(4, Integer.valueOf(dataType)),
			new BaseData(4, Integer.valueOf(precision)), new BaseData(10, literalPrefix),
			new BaseData(10, literalSuffix), new BaseData(10, createParams), new BaseData(3, Short.valueOf((short) nullable)),
			new BaseData(1, Boolean.valueOf(caseSensitive)), new BaseData(3, Short.valueOf((short) searchable)),
			new BaseData(1, Boolean.valueOf(unsignedAttribute)), new BaseData(1, Boolean.valueOf(fixedPrecScale)),
			new BaseData(1, Boolean.valueOf(autoIncrement)), new BaseData(10, localTypeName),
			new BaseData(3, Short.valueOf((short) minimumScale)), new BaseData(3, Short.valueOf((short) maximumScale)),
			new BaseData(4, null), new BaseData(4, null), new BaseData(4, Integer.valueOf(numPrecRadix))});
	}
}
