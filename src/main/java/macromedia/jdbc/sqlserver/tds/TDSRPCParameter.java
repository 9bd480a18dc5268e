package macromedia.jdbc.sqlserver.tds;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;

/**
 * One RPC parameter (MS-TDS 2.2.6.6): a value to send, or an output value the server returned.
 * A value is sent as the type its Java class suits: bit, int, bigint, float, decimal, nvarchar
 * or varchar (ntext or text when longer), varbinary (image when longer), datetime.
 */
public class TDSRPCParameter
{
	private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xd0, 0x00, 0x34};
	private static final Charset CODE_PAGE = Charset.forName("windows-1252");

	public int baseDataType;
	public Object value;
	// Empty: the parameter is passed by position.
	String name = "";
	boolean output;
	// the scale an output was registered with, for a decimal without a value
	private int outScale;
	private int tdsVersion;
	private int maxPrecision;
	private BaseExceptions exceptions;
	private boolean unicode = true;

	public TDSRPCParameter(int tdsVersion, int maxPrecision, BaseExceptions exceptions)
	{
		this.tdsVersion = tdsVersion;
		this.maxPrecision = maxPrecision;
		this.exceptions = exceptions;
	}

	// An input (slot 1) or an output registration (slot 2), or both for in/out.
	public void initializeUserParam(int index, BaseParameters parameters, boolean sendStringParametersAsUnicode)
		throws SQLException
	{
		BaseParameter in = parameters.get(index, 1);
		BaseParameter out = parameters.get(index, 2);
		BaseParameter parameter = in != null ? in : out;
		output = out != null;
		outScale = output ? out.scale : 0;
		unicode = sendStringParametersAsUnicode;
		initialize(parameter, parameter.sqlType);
	}

	// Streams and LOBs are read whole; a null takes the kind its SQL type gives.
	void initialize(BaseData data, int sqlType) throws SQLException
	{
		value = data.data;
		if (value != null && data.type >= 14)
		{
			value = (data.type == 14 || data.type == 19) ? data.getBytes(-1, exceptions) : data.getString(-1, exceptions);
		}
		baseDataType = BaseData.getJavaObjectType(value, sqlType);
		if (value instanceof BigDecimal && ((BigDecimal) value).scale() < 0)
		{
			value = ((BigDecimal) value).setScale(0);
		}
	}

	// The form it is sent in: 0 bit, 1 int, 2 bigint, 3 float, 4 decimal, 5 characters, 6 bytes,
	// 7 datetime; 8 and 9 are the long forms of 5 and 6.
	private int form()
	{
		switch (baseDataType)
		{
			case 1:
				return 0;
			case 3:
			case 4:
			case 9:
				return 1;
			case 5:
				return 2;
			case 6:
			case 7:
				return 3;
			case 8:
				return 4;
			case 2:
			case 14:
			case 19:
				return (value != null && ((byte[]) value).length > 8000) ? 9 : 6;
			case 11:
			case 12:
			case 13:
				return 7;
			default:
				return (value != null && bytes().length > 8000) ? 8 : 5;
		}
	}

	private int scale()
	{
		return value instanceof BigDecimal ? ((BigDecimal) value).scale() : outScale;
	}

	private byte[] bytes()
	{
		String s = value.toString();
		return unicode ? s.getBytes(StandardCharsets.UTF_16LE) : s.getBytes(CODE_PAGE);
	}

	// The type as an @params declaration gives it.
	String getDeclaration()
	{
		String[] names = {"bit", "int", "bigint", "float", "decimal(" + maxPrecision + "," + scale() + ")",
			unicode ? "nvarchar(4000)" : "varchar(8000)", "varbinary(8000)", "datetime", unicode ? "ntext" : "text", "image"};
		return names[form()] + (output ? " output" : "");
	}

	void encode(SQLServerByteOrderedDataWriter writer)
	{
		writer.writeByte(name.length());
		writer.writeUnicode(name);
		writer.writeByte(output ? 1 : 0);
		int form = form();
		// TYPE_INFO
		int[] types = {0x68, 0x26, 0x26, 0x6d, 0x6a, unicode ? 0xe7 : 0xa7, 0xa5, 0x6f, unicode ? 0x63 : 0x23, 0x22};
		int[] lengths = {1, 4, 8, 8, 17, 8000, 8000, 8, 0x7fffffff, 0x7fffffff};
		writer.writeByte(types[form]);
		if (form >= 8)
		{
			writer.writeInt32(lengths[form]);
		}
		else if (form == 5 || form == 6)
		{
			writer.writeInt16(lengths[form]);
		}
		else
		{
			writer.writeByte(lengths[form]);
		}
		if (form == 4)
		{
			writer.writeByte(maxPrecision);
			writer.writeByte(scale());
		}
		// TDS 7.1 brought collations to character types.
		if ((form == 5 || form == 8) && tdsVersion >= 0x71000000)
		{
			writer.writeBytes(COLLATION);
		}
		if (form >= 5 && form != 7)
		{
			byte[] bytes = value == null ? null : (form == 5 || form == 8) ? bytes() : (byte[]) value;
			int length = bytes == null ? -1 : bytes.length;
			if (form >= 8)
			{
				writer.writeInt32(length);
			}
			else
			{
				writer.writeInt16(length);
			}
			if (bytes != null)
			{
				writer.writeBytes(bytes);
			}
			return;
		}
		if (value == null)
		{
			writer.writeByte(0);
			return;
		}
		writer.writeByte(lengths[form]);
		switch (form)
		{
			case 0:
				writer.writeByte(((Boolean) value).booleanValue() ? 1 : 0);
				break;
			case 1:
				writer.writeInt32(((Number) value).intValue());
				break;
			case 2:
				writeInt64(writer, ((Number) value).longValue());
				break;
			case 3:
				writeInt64(writer, Double.doubleToLongBits(((Number) value).doubleValue()));
				break;
			case 4:
				BigDecimal decimal = (BigDecimal) value;
				writer.writeByte(decimal.signum() < 0 ? 0 : 1);
				// 16 bytes of magnitude, little-endian
				byte[] magnitude = decimal.unscaledValue().abs().toByteArray();
				for (int i = 0; i < 16; i++)
				{
					writer.writeByte(i < magnitude.length ? magnitude[magnitude.length - 1 - i] : 0);
				}
				break;
			default:
				// days since 1900-01-01 by date (before it, whole 24 hours would count one short), then
				// 1/300 seconds since midnight
				LocalDateTime time = value instanceof Timestamp ? ((Timestamp) value).toLocalDateTime()
					: value instanceof Date ? ((Date) value).toLocalDate().atStartOfDay()
					: ((Time) value).toLocalTime().atDate(TDSRequest.BASE_DATE.toLocalDate());
				writer.writeInt32((int) ChronoUnit.DAYS.between(TDSRequest.BASE_DATE.toLocalDate(), time.toLocalDate()));
				writer.writeInt32((int) Math.round(time.toLocalTime().toNanoOfDay() / 1000000 * 3 / 10.0));
		}
	}

	private static void writeInt64(SQLServerByteOrderedDataWriter writer, long v)
	{
		writer.writeInt32((int) v);
		writer.writeInt32((int) (v >> 32));
	}
}
