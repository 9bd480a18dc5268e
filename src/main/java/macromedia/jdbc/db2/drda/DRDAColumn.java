package macromedia.jdbc.db2.drda;

import macromedia.jdbc.base.BaseColumn;

/**
 * A result column: its SQLDA description plus the FD:OCA type and length of its data.
 */
public class DRDAColumn extends BaseColumn
{
	public int fdocaType;
	public int fdocaLen;
	public int fdocaScale;
	public DRDAColumn(int jdbcType)
	{
		super(jdbcType);
	}

	// DB2ImplResultSet decodes each row as it is read, LOBs included, so a column keeps no
	// buffer of its own for long data.
	public void setLongDataBuffer()
	{
	}
}
