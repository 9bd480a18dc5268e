package macromedia.jdbc.oracle;

import macromedia.jdbc.base.BaseColumn;

/**
 * A result column with the Oracle type and the value of the current row as TTIRXDDataPacket
 * reads it: the bytes and the null indicator (0: a value).
 */
public class OracleColumn extends BaseColumn
{
	public int OCINativeType;
	public byte[] data;
	public int indicator;

	public OracleColumn(int OCINativeType)
	{
		this.OCINativeType = OCINativeType;
	}
}
