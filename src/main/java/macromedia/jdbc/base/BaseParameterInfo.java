package macromedia.jdbc.base;

import java.sql.ParameterMetaData;
import java.sql.Types;

/**
 * What is known of one parameter: a row of ParameterMetaData.
 */
public class BaseParameterInfo
{
	public int mode = ParameterMetaData.parameterModeUnknown;
	public String nativeTypeName;
	public int precision;
	public int scale;
	public int nullable = ParameterMetaData.parameterNullableUnknown;
	public int sqlType = Types.OTHER;
	public String typeClassName;
	public boolean signed;
}
