package macromedia.jdbc.db2;

import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseParameterInfo;
import macromedia.jdbc.base.BaseParameters;

/**
 * JDBC escapes as DB2 spells them: {call p(...)} is CALL p(...), and {? = call p(...)}
 * is ? = CALL p(...), whose return value DB2ImplStatement takes from the SQLCA.
 */
public class DB2EscapeTranslator extends BaseEscapeTranslator
{
	// Every DB2 server spells these alike, so the connection is not consulted.
	public DB2EscapeTranslator(DB2ImplConnection implConn)
	{
	}

	public String call(String name, String args, boolean returnValue)
	{
		return (returnValue ? "? = CALL " : "CALL ") + name + "(" + (args == null ? "" : args) + ")";
	}

	/**
	 * Gives a CALL statement the procedure name, and for "? = CALL p(...)" the return value
	 * and the CALL alone. The catalog procedures of SYSIBM take their parameters as they are
	 * bound (VARCHAR in), so that the catalog call describing a procedure is not itself
	 * described through the catalog.
	 */
	static void describeCall(DB2ImplStatement s)
	{
		if (s.sql.getType() != 3)
		{
			return;
		}
		String text = s.nativeSql.trim();
		s.hasReturnValue = text.startsWith("?");
		if (s.hasReturnValue)
		{
			text = text.substring(text.indexOf('=') + 1).trim();
			s.storedFunctionSQL = text;
		}
		int open = text.indexOf('(');
		s.procedureName = text.substring(4, open < 0 ? text.length() : open).trim();
		if (s.procedureName.toUpperCase().startsWith("SYSIBM."))
		{
			s.haveProcedureInfo = true;
			s.baseParams = new BaseParameters(s.sql.getParameterCount(), s.exceptions);
			for (int i = 0; i < s.sql.getParameterCount(); i++)
			{
				BaseParameterInfo info = new BaseParameterInfo();
				info.mode = java.sql.ParameterMetaData.parameterModeIn;
				info.sqlType = java.sql.Types.VARCHAR;
				info.nativeTypeName = "VARCHAR";
				s.baseParams.setParameterInfo(i, info);
			}
		}
	}
}
