package macromedia.jdbc.db2.drda;

/**
 * A PKGNAMCSN: database, collection, package, consistency token and section number, written
 * in the fixed 64-byte form.
 */
public class DRDAPkgNamCsn
{
	// Any token serves: the packages are never bound.
	private static final byte[] DEFAULT_TOKEN = {0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01};

	String rdbnam;
	String rdbcolid;
	String pkgid;
	byte[] token;
	public int sectionNumber;

	public DRDAPkgNamCsn(String rdbnam, String rdbcolid, String pkgid, int pkgsn, byte[] token)
	{
		this.rdbnam = rdbnam;
		this.rdbcolid = rdbcolid;
		this.pkgid = pkgid;
		this.sectionNumber = pkgsn;
		this.token = (token == null) ? DEFAULT_TOKEN : token;
	}
}
