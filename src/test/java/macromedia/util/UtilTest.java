/*
 * Checks the macromedia.util helpers in four groups. UtilException message keys and their fallback
 * text; UtilTransliterator encoding and decoding for UTF-16LE and a CCSID-named EBCDIC page, with
 * its error reasons; a round trip through the UCS-2 stream and reader adapters; and
 * UtilPagedTempBuffer writes that cross page borders.
 */
package macromedia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

public class UtilTest
{
	@Test
	public void messagesAndFallback()
	{
		// Every key of the bundle is there and formats without a leftover placeholder.
		for (int key = 1000; key <= 1032; key++)
		{
			String text = new UtilException(key, "X").getMessage();
			// A missing key yields the Utility Internal Error fallback, and a message left
			// unformatted keeps a { placeholder.
			assertFalse(key + ": " + text, text.startsWith("Utility Internal Error") || text.contains("{"));
		}
		assertTrue(new UtilException(1009, "Cp500").getMessage().contains("Cp500"));
		assertTrue(new UtilException(1030).getMessage().contains("DDTEK1"));
		// For an unknown key, the fallback text names the key.
		assertEquals("Utility Internal Error - Could not load localized message for key: 1099",
			new UtilException(1099).getMessage());
	}

	@Test
	public void transliteration() throws Exception
	{
		UtilTransliterator tds = UtilTransliterator.getInstance("UTF-16LE");
		byte[] le = tds.encode("A\u20ac");
		// U+20AC in little-endian order is written as 0xac then 0x20, after 0x41 0 for A.
		assertArrayEquals(new byte[] { 0x41, 0, (byte) 0xac, 0x20 }, le);
		assertEquals("A\u20ac", tds.decode(le, 0, 4));
		try
		{
			// A single byte is half a UTF-16 unit and cannot be decoded, which gives reason 1009,
			// the same reason as an unmappable character.
			tds.decode(new byte[] { 0x41 }, 0, 1);
			fail();
		}
		catch (UtilException x)
		{
			assertEquals(1009, x.getReason());
		}

		// A CCSID number names the EBCDIC page.
		UtilTransliterator ebcdic = UtilTransliterator.getInstance("37");
		byte[] e = ebcdic.encode("AZ09");
		assertArrayEquals(new byte[] { (byte) 0xc1, (byte) 0xe9, (byte) 0xf0, (byte) 0xf9 }, e);
		assertEquals("AZ09", ebcdic.decode(e, 0, 4));
		try
		{
			ebcdic.encode("\u20ac");
			fail();
		}
		catch (UtilException x)
		{
			assertEquals(1009, x.getReason());
		}

		// The reader form stops at the given length.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only 2 characters are read from the reader, so only the bytes for A and Z are written.
		ebcdic.encode(new StringReader("AZ09"), 2, out);
		assertArrayEquals(new byte[] { (byte) 0xc1, (byte) 0xe9 }, out.toByteArray());

		try
		{
			UtilTransliterator.getInstance("no-such-page");
			fail();
		}
		catch (UtilException x)
		{
			// An unknown page name gives reason 1011, unlike the 1009 of a bad value.
			assertEquals(1011, x.getReason());
		}
	}

	@Test
	public void ucs2RoundTrip() throws Exception
	{
		String s = "a\u20ac\uffff\u0100";
		InputStream in = new UtilCharacterReaderToUCS2InputStream(new StringReader(s));
		byte[] bytes = in.readAllBytes();
		// Each of the 4 characters, including 0xffff and 0x0100 with nonzero high bytes, takes 2
		// bytes, for 8 in all.
		assertEquals(8, bytes.length);
		char[] c = new char[10];
		Reader r = new UtilUCS2InputStreamToCharacterReader(new java.io.ByteArrayInputStream(bytes));
		// A request for 10 characters returns the 4 there are; the next read returns -1.
		assertEquals(4, r.read(c, 0, 10));
		assertEquals(s, new String(c, 0, 4));
		assertEquals(-1, r.read(c, 0, 10));
	}

	@Test
	public void pagedBufferAcrossPages() throws Exception
	{
		UtilPagedTempBuffer b = new UtilPagedTempBuffer(4);
		b.write(0, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		// Overwrite across two page borders, past the old end.
		assertEquals(7, b.write(7, new byte[] { 17, 18, 19, 20, 21, 22, 23 }, 0, 7));
		b.getOutputStream().write(new byte[] { 30, 31 });
		assertEquals(16, b.getSize());
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 5, 6, 17, 18, 19, 20, 21, 22, 23, 30, 31 },
			b.getInputStream().readAllBytes());
		try
		{
			// Offset 17 lies past the size of 16, so the write fails with reason 1023.
			b.write(17, new byte[1]);
			fail();
		}
		catch (UtilException x)
		{
			assertEquals(1023, x.getReason());
		}
		// After the truncate the buffer holds nothing, so the first read returns -1.
		b.truncate(true);
		assertEquals(-1, b.getInputStream().read());
	}
}
