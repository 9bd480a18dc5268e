package macromedia.jdbc.db2.drda;

import macromedia.jdbc.base.BaseParameter;

/**
 * One value of a stored procedure's output row (SQLDTARD), as its FD:OCA descriptor gives it.
 */
public class DRDAParameter
{
	public BaseParameter baseParam;
	public int fdocaType;
	public int fdocaLen;
	public int fdocaScale;
	public boolean isNullable;
	public boolean isOutParam;
	public boolean hasExtendedData;
	public boolean readExtendedData;
	public long lobLength;

	public DRDAParameter(BaseParameter baseParam, short fdocaType, int len, byte scale, boolean isOut)
	{
		this.baseParam = baseParam;
		this.fdocaType = fdocaType;
		this.fdocaLen = len;
		this.fdocaScale = scale;
		this.isOutParam = isOut;
	}
}
