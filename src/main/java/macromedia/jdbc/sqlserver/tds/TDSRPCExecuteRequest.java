package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;

/**
 * SQL text run through the sp_ procedures, its "@Pn" markers bound to RPC parameters declared
 * in an @params text.
 */
public abstract class TDSRPCExecuteRequest extends TDSRPCRequest
{
	String sql;
	// One BaseParameters per execution of a batch; null without parameters.
	Vector parameterSets;
	int maxPrecision = 38;
	private boolean unicode = true;

	TDSRPCExecuteRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader, SQLServerByteOrderedDataWriter writer)
	{
		super(conn, reader, writer);
	}

	public void setSQL(String sql)
	{
		this.sql = sql;
	}

	public void setParamInfo(Vector parameterSets, int maxPrecision, boolean sendStringParametersAsUnicode)
	{
		this.parameterSets = parameterSets;
		this.maxPrecision = maxPrecision;
		unicode = sendStringParametersAsUnicode;
	}

	public abstract void execute(BaseWarnings warnings) throws SQLException;

	// Reads what is left of the reply, in which the server's handle comes last.
	public void readPrepareHandle(BaseWarnings warnings) throws SQLException
	{
		skipReply(warnings);
	}

	// The user's values of one parameter set.
	Vector userParameters(int set) throws SQLException
	{
		Vector parameters = new Vector();
		BaseParameters values = parameterSets == null ? null : (BaseParameters) parameterSets.elementAt(set);
		for (int i = 1; values != null && i <= values.count(); i++)
		{
			TDSRPCParameter parameter = new TDSRPCParameter(conn.getTDSVersion(), maxPrecision, exceptions);
			parameter.initializeUserParam(i, values, unicode);
			parameters.addElement(parameter);
		}
		return parameters;
	}

	// The @params text, e.g. "@P1 int,@P2 nvarchar(4000) output".
	static String declaration(Vector parameters)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < parameters.size(); i++)
		{
			text.append(i == 0 ? "@P" : ",@P").append(i + 1).append(' ').append(((TDSRPCParameter) parameters.elementAt(i)).getDeclaration());
		}
		return text.toString();
	}

	// A parameter of the procedure itself: an int or a text (a null is an int).
	void addInternal(Object value, boolean output) throws SQLException
	{
		TDSRPCParameter parameter = new TDSRPCParameter(conn.getTDSVersion(), maxPrecision, exceptions);
		parameter.initialize(new BaseData(0, value), Types.INTEGER);
		parameter.output = output;
		addRPCParameter(parameter);
	}

	void addAll(Vector parameters)
	{
		for (int i = 0; i < parameters.size(); i++)
		{
			addRPCParameter((TDSRPCParameter) parameters.elementAt(i));
		}
	}

	int intOutput(int index)
	{
		Object value = ((TDSRPCParameter) outputs.elementAt(index)).value;
		return value == null ? 0 : ((Number) value).intValue();
	}
}
