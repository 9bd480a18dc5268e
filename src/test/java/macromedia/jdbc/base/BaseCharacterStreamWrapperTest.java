/*
 * Checks the Reader that a BaseParameter gives out for a character stream parameter. The cases
 * cover the declared length, a closed wrapper or connection, a bad offset, and measuring with
 * determineLength followed by a full second read. Each case builds a parameter from a StringReader
 * with a chosen length. Failures are caught as IOException and compared with the driver's own
 * message text for a numbered id.
 */
package macromedia.jdbc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.Test;

// The wrapper as the drivers get it: BaseParameter.getCharacterStreamReader on a Reader parameter.
public class BaseCharacterStreamWrapperTest
{
	private final BaseExceptions exceptions = new BaseExceptions();

	private static BaseParameter parameter(String text, long length)
	{
		// The arguments 18 and Types.LONGVARCHAR are passed as they stand. The length field is set
		// afterwards so each case picks it; the last test passes -1 and then measures the stream.
		BaseParameter p = new BaseParameter(18, new StringReader(text), Types.LONGVARCHAR);
		p.length = length;
		return p;
	}

	private Reader wrap(String text, long length, BaseConnection con) throws SQLException
	{
		return parameter(text, length).getCharacterStreamReader(-1, con, exceptions);
	}

	private static String readAll(Reader r) throws IOException
	{
		StringWriter w = new StringWriter();
		// transferTo reads to the end of the stream, so an IOException raised partway through
		// reaches the caller.
		r.transferTo(w);
		return w.toString();
	}

	private static void assertReadFails(Reader r, String text)
	{
		try
		{
			readAll(r);
			// Reached only when the whole read succeeds, which turns a missing error into a
			// failure.
			fail();
		}
		catch (IOException e)
		{
			assertEquals(text, e.getMessage());
		}
	}

	@Test
	public void declaredLengthMustMatch() throws Exception
	{
		assertEquals("abc", readAll(wrap("abc", 3, null)));
		String text = exceptions.baseMessages.getString(6031, null);
		// Ends short of the declared length; reads past it.
		assertReadFails(wrap("abc", 5, null), text);
		// A length of 3 matches "abc". With 5 the text runs out two chars early, and with 2 a
		// third char is left past the length; both give message 6031.
		assertReadFails(wrap("abc", 2, null), text);
	}

	@Test
	public void closedWrapperOrConnection() throws Exception
	{
		String text = exceptions.getException(6009).getMessage();
		Reader closedWrapper = wrap("abc", 3, null);
		closedWrapper.close();
		assertReadFails(closedWrapper, text);
		BaseConnection con = new BaseConnection()
		{
			protected BaseImplConnection createImplConnection()
			{
				return null;
			}
		};
		Reader r = wrap("abc", 3, con);
		// The flag is set after the wrapper is created, so the check has to happen when reading,
		// not when wrapping.
		con.closed = true;
		assertReadFails(r, text);
	}

	@Test
	public void badOffset() throws Exception
	{
		try
		{
			// Offset 1 plus length 2 ends at 3, one past the end of the 2-char buffer.
			wrap("abc", 3, null).read(new char[2], 1, 2);
			fail();
		}
		catch (IOException e)
		{
			assertEquals(exceptions.getException(6065).getMessage(), e.getMessage());
		}
	}

	@Test
	public void determineLengthCachesAndReadsBack() throws Exception
	{
		// Chars with high bytes above 0x7F, over several pages of the cache.
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 3000; i++)
		{
			// Each step adds a letter and one non-ASCII char, so 3000 steps give 3000 × 2 = 6000
			// chars.
			text.append((char) ('a' + i % 26)).append('\uD55C');
		}
		BaseParameter p = parameter(text.toString(), -1);
		// As the driver does: measure, then read the same wrapper again from the parameter.
		assertEquals(6000, ((BaseCharacterStreamWrapper) p.getCharacterStreamReader(-1, null, exceptions)).determineLength());
		// determineLength has already consumed the StringReader, so the full text can only come
		// back from what the wrapper kept.
		assertEquals(text.toString(), readAll(p.getCharacterStreamReader(-1, null, exceptions)));
	}
}
