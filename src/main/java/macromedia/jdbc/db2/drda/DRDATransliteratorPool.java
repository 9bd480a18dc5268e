package macromedia.jdbc.db2.drda;

import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * Transliterators by CCSID, for the code pages that columns and LOBs name.
 */
public class DRDATransliteratorPool
{
	private UtilTransliterator fallback;

	DRDATransliteratorPool(UtilTransliterator fallback)
	{
		this.fallback = fallback;
	}

	// A CCSID Java does not know falls back to the server's mixed code page.
	public UtilTransliterator getTransliteratorForCodePage(String ccsid)
	{
		try
		{
			return UtilTransliterator.getInstance(ccsid);
		}
		catch (UtilException e)
		{
			return fallback;
		}
	}
}
