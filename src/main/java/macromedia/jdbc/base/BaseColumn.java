package macromedia.jdbc.base;

import java.sql.ResultSetMetaData;

import macromedia.util.UtilTransliterator;

/**
 * A column description: a row of ResultSetMetaData.
 */
public class BaseColumn
{
	public String name = "";
	public String label = "";
	public String tableName = "";
	public String schemaName = "";
	public String catalogName = "";
	// java.sql.Types
	public int type;
	public String typeName = "";
	public int precision;
	public int scale;
	public int displaySize;
	public int isNullable = ResultSetMetaData.columnNullableUnknown;
	public boolean isSigned;
	public boolean isCaseSensitive;
	public boolean isCurrency;
	public boolean isSearchable = true;
	public boolean isReadOnly;
	public boolean isKey;
	public boolean isAutoIncrement;
	public boolean isAutoIncrementDeterminedPostDescribe;
	// A hidden column (a key the driver added) is not counted by count(1).
	public boolean isHidden;
	public BaseData baseDataObj;
	public UtilTransliterator transliterator;
	public String transliteratorCharSet;

	public BaseColumn()
	{
	}

	public BaseColumn(int type)
	{
		this.type = type;
	}
}
