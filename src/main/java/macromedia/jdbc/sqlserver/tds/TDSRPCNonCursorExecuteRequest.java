package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;
import java.util.Vector;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;

/**
 * Runs SQL through sp_executesql, or for a prepared statement through a handle on the server:
 * sp_prepexec makes it on the first single execution and returns it after the results;
 * sp_execute reuses it; sp_unprepare drops it.
 */
public class TDSRPCNonCursorExecuteRequest extends TDSRPCExecuteRequest
{
	private boolean isPreparedStatement;
	private int handle;
	// The last request was an sp_prepexec whose handle is not taken yet.
	private boolean prepExecSent;

	public TDSRPCNonCursorExecuteRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
		SQLServerByteOrderedDataWriter writer, boolean isPreparedStatement)
	{
		super(conn, reader, writer);
		this.isPreparedStatement = isPreparedStatement;
	}

	// One call per parameter set. A batch before the handle exists runs each set through
	// sp_executesql, as the handle would come back only after the whole request.
	public void execute(BaseWarnings warnings) throws SQLException
	{
		readPrepareHandle(warnings);
		reset();
		int sets = parameterSets == null ? 1 : parameterSets.size();
		prepExecSent = isPreparedStatement && handle == 0 && sets == 1;
		internalOutputs = prepExecSent ? 1 : 0;
		for (int i = 0; i < sets; i++)
		{
			Vector parameters = userParameters(i);
			if (handle != 0)
			{
				addRPCToBatch("sp_execute", 0);
				addInternal(Integer.valueOf(handle), false);
			}
			else if (prepExecSent)
			{
				addRPCToBatch("sp_prepexec", 0);
				addInternal(null, true);
				addInternal(declaration(parameters), false);
				addInternal(sql, false);
			}
			else
			{
				addRPCToBatch("sp_executesql", 0);
				addInternal(sql, false);
				addInternal(declaration(parameters), false);
			}
			addAll(parameters);
		}
		submitRequest(warnings);
	}

	public void readPrepareHandle(BaseWarnings warnings) throws SQLException
	{
		super.readPrepareHandle(warnings);
		if (prepExecSent && outputs.size() > 0)
		{
			handle = intOutput(0);
		}
		prepExecSent = false;
	}

	public void unprepare(BaseWarnings warnings) throws SQLException
	{
		readPrepareHandle(warnings);
		if (handle != 0)
		{
			reset();
			addRPCToBatch("sp_unprepare", 0);
			addInternal(Integer.valueOf(handle), false);
			handle = 0;
			submitRequest(warnings);
			processReply(2, warnings);
		}
	}
}
