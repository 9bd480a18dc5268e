package macromedia.jdbc.oracle;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;

/**
 * Oracle's NUMBER format: an exponent byte and up to 20 base-100 digits. A positive number
 * m1.m2m3... * 100^e (m1 not 0) is 193+e, then each digit + 1; a negative one is 62-e, then
 * 101 - each digit, then 102. Zero is the single byte 0x80. Example: 123 gives C2 02 18, -1
 * gives 3E 64 66.
 */
public class OracleVNU
{
	private static final MathContext DIGITS = new MathContext(38, RoundingMode.HALF_UP);

	// A long always fits.
	public static int convertLongToVNU(byte[] buf, long value) throws SQLException
	{
		return convertBigDecimalToVNU(buf, BigDecimal.valueOf(value));
	}

	/**
	 * Fills buf (22 bytes) and returns the length; null gives 0 (NULL). Beyond 38 digits the
	 * value is rounded; a value that NUMBER cannot hold fails.
	 */
	public static int convertBigDecimalToVNU(byte[] buf, BigDecimal value) throws SQLException
	{
		if (value == null)
		{
			return 0;
		}
		if (value.signum() == 0)
		{
			buf[0] = (byte) 0x80;
			return 1;
		}
		BigDecimal abs = value.abs().round(DIGITS).stripTrailingZeros();
		String digits = abs.unscaledValue().toString();
		// abs = 0.digits * 10^point; point is made even so that the digits pair up.
		int point = digits.length() - abs.scale();
		if (point % 2 != 0)
		{
			digits = "0" + digits;
			point++;
		}
		if (digits.length() % 2 != 0)
		{
			digits = digits + "0";
		}
		int exponent = point / 2 - 1;
		if (exponent > 62)
		{
			throw new BaseExceptions().getException(BaseExceptions.CONVERSION_FAILED);
		}
		if (exponent < -65)
		{
			buf[0] = (byte) 0x80;
			return 1;
		}
		boolean positive = value.signum() > 0;
		int len = digits.length() / 2;
		buf[0] = (byte) (positive ? 193 + exponent : 62 - exponent);
		for (int i = 0; i < len; i++)
		{
			int digit = Integer.parseInt(digits.substring(2 * i, 2 * i + 2));
			buf[i + 1] = (byte) (positive ? digit + 1 : 101 - digit);
		}
		if (!positive && len < 20)
		{
			buf[++len] = 102;
		}
		return len + 1;
	}

	// The number as plain text; a scale above 0 rounds it to that many decimals.
	public static String convertVNUToString(byte[] b, int offset, int len, int scale)
	{
		BigDecimal value = toBigDecimal(b, offset, len);
		if (scale > 0)
		{
			value = value.setScale(scale, RoundingMode.HALF_UP);
		}
		return value.toPlainString();
	}

	// The integer part; a value beyond a long fails.
	public static long convertVNUToLong(byte[] b, int len, BaseExceptions exceptions) throws SQLException
	{
		try
		{
			return toBigDecimal(b, 0, len).setScale(0, RoundingMode.DOWN).longValueExact();
		}
		catch (ArithmeticException e)
		{
			throw exceptions.getException(BaseExceptions.CONVERSION_FAILED);
		}
	}

	private static BigDecimal toBigDecimal(byte[] b, int offset, int len)
	{
		int first = b[offset] & 0xFF;
		if (first == 0x80)
		{
			return BigDecimal.ZERO;
		}
		boolean positive = first > 0x80;
		if (!positive && b[offset + len - 1] == 102)
		{
			len--;
		}
		StringBuffer digits = new StringBuffer();
		for (int i = 1; i < len; i++)
		{
			int digit = positive ? b[offset + i] - 1 : 101 - b[offset + i];
			digits.append((char) ('0' + digit / 10)).append((char) ('0' + digit % 10));
		}
		int exponent = positive ? first - 193 : 62 - first;
		// digits * 100^(exponent + 1 - digit count)
		BigDecimal value = new BigDecimal(new BigInteger(digits.toString()), 2 * (len - 2 - exponent)).stripTrailingZeros();
		return positive ? value : value.negate();
	}
}
