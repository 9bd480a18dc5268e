package macromedia.jdbc.base;

import macromedia.util.UtilTransliterator;

/**
 * One parameter value: the BaseData value plus its java.sql.Types type and scale. The declared
 * length of a stream is BaseData.length.
 */
public class BaseParameter extends BaseData
{
	public int sqlType;
	public int scale;
	public UtilTransliterator transliterator;

	public BaseParameter(int type, Object data, int sqlType)
	{
		super(type, data);
		this.sqlType = sqlType;
	}
}
