package macromedia.jdbc.db2.drda;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;

/**
 * Hands out the sections of the two packages statements are prepared in: one for ordinary
 * statements, one for stored procedure calls. A section is free (0), in use (1), or released
 * with its prepared state gone (2), which asks the next user to prepare again.
 */
public class DRDAPackageManager
{
	private static final int SECTIONS = 400;

	private int[][] states = new int[2][SECTIONS + 1];
	private String[] names;
	private BaseExceptions exceptions;

	public DRDAPackageManager(String regularPackage, String procedurePackage, BaseExceptions exceptions)
	{
		names = new String[] {regularPackage, procedurePackage};
		this.exceptions = exceptions;
	}

	private int[] pool(DRDAPkgNamCsn p)
	{
		return states[p.pkgid.equals(names[1]) ? 1 : 0];
	}

	public String getPackageName(boolean storedProc)
	{
		return names[storedProc ? 1 : 0];
	}

	public synchronized int getAvailableSectionNumber(boolean storedProc, boolean hasParams) throws SQLException
	{
		int[] sections = states[storedProc ? 1 : 0];
		for (int mark = 0; mark <= 2; mark += 2)
		{
			for (int i = 1; i <= SECTIONS; i++)
			{
				if (sections[i] == mark)
				{
					sections[i] = 1;
					return i;
				}
			}
		}
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public synchronized void markThisSectionNumber(DRDAPkgNamCsn p, int mark)
	{
		if (p != null && p.sectionNumber > 0)
		{
			pool(p)[p.sectionNumber] = mark;
		}
	}

	public synchronized void freeThisSectionNumber(DRDAPkgNamCsn p)
	{
		markThisSectionNumber(p, 0);
	}

	public synchronized boolean isSectionMarkedForPrepare(DRDAPkgNamCsn p)
	{
		return p != null && p.sectionNumber > 0 && pool(p)[p.sectionNumber] == 2;
	}

	public int getNumberOfSections()
	{
		return SECTIONS;
	}
}
