package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;
import java.util.Vector;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;

/**
 * Calls of procedures by name (packet type 0x03), several in one request when batched, each
 * after a 0x80 separator. The calls are encoded into the shared writer as they are added to a
 * batch, or all at once when the request is submitted.
 */
public class TDSRPCRequest extends TDSRequest
{
	// Per call: its name, its option flags and a Vector of its TDSRPCParameters.
	private Vector calls = new Vector();
	// Calls already in the writer, and the writer's position after them.
	private int encoded;
	private int encodedEnd;
	// RETURNVALUEs before the user's own output values: handles the sp_ procedures give back.
	int internalOutputs;

	public TDSRPCRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader, SQLServerByteOrderedDataWriter writer)
	{
		super(conn, reader, writer);
	}

	public void reset()
	{
		calls.removeAllElements();
		encoded = 0;
		encodedEnd = 0;
	}

	public void addRPCToBatch(String procName, int optionFlags)
	{
		calls.addElement(new Object[] {procName, Integer.valueOf(optionFlags), new Vector()});
	}

	public void addRPCParameter(TDSRPCParameter parameter)
	{
		((Vector) ((Object[]) calls.lastElement())[2]).addElement(parameter);
	}

	// Encodes the next call; the first starts the message, each other one a separator.
	public void encodeRPCCall(boolean first) throws SQLException
	{
		Object[] call = (Object[]) calls.elementAt(encoded);
		if (first)
		{
			writer.startMessage(3);
		}
		else
		{
			writer.writeByte(0x80);
		}
		String name = (String) call[0];
		writer.writeInt16(name.length());
		writer.writeUnicode(name);
		writer.writeInt16(((Integer) call[1]).intValue());
		Vector parameters = (Vector) call[2];
		for (int i = 0; i < parameters.size(); i++)
		{
			((TDSRPCParameter) parameters.elementAt(i)).encode(writer);
		}
		encoded++;
		encodedEnd = writer.position;
	}

	// Drops the last call, whose parameters could not be encoded.
	public void removeLastRPCFromBatch()
	{
		calls.removeElementAt(calls.size() - 1);
		writer.position = encodedEnd;
	}

	// Sends the calls; with none left there is nothing to send and nothing to read.
	public void submitRequest(BaseWarnings warnings) throws SQLException
	{
		synchronized (conn)
		{
			if (calls.size() == 0)
			{
				resultType = 1;
				return;
			}
			while (encoded < calls.size())
			{
				encodeRPCCall(encoded == 0);
			}
			send();
		}
	}

	public int getReturnStatus()
	{
		return returnStatus;
	}

	// The n-th (1-based) output value of the user's parameters.
	public TDSRPCParameter getOutputParam(int n)
	{
		return (TDSRPCParameter) outputs.elementAt(internalOutputs + n - 1);
	}
}
