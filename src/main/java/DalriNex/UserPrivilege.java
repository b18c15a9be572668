/*
 * Holds a user, host, catalog and optional password together with a list of SchemaDatabase
 * entries. The getters return empty strings for unset text fields. addDatabase uses hasDatabase to
 * keep database names unique ignoring case. The static helpers hashPassword and decodeHex turn a
 * password into a starred hex digest and read hex pairs back into bytes.
 */
package DalriNex;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

class UserPrivilege {

  private String user;
  private String host;
  private String catalog;
  private String password;
  private ArrayList databases;

  public UserPrivilege(String user, String host, String catalog) {
    this(user, host, catalog, null);
  }

  public UserPrivilege(String user, String host, String catalog, String password) {
    this.user = user;
    this.host = host;
    this.catalog = catalog;
    this.databases = new ArrayList();
	  this.password = password;
  }

	/**
	 * Reads two-digit hex pairs starting at index 1, so the first character (such as the "*" that
	 * hashPassword prepends) is skipped: "*0aff" gives pairs "0a" and "ff", which become bytes 10
	 * and -1. A pair that is not hex, or that runs past the end, is dropped by the empty catch.
	 * Null or empty input returns null.
	 */
	public static byte[] decodeHex(String s) {
		if (s != null && s.length() > 0) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int i = 1; i < s.length(); i += 2) {
				try {
					Integer n = Integer.valueOf(s.substring(i, i + 2), 16);
					bytes.write(new byte[] { n.byteValue() });
				}
				catch (Exception e) {
				}
			}
			return bytes.toByteArray();
		}
		return null;
	}

	/**
	 * Hashes the given plaintext password twice and returns "*" followed by the hex digits.
	 */
	public static String hashPassword(String password) {
		try {
			if (password == null) {
				return password;
			}

			Digest md = new Digest();
			// The ASCII bytes are hashed, then that digest is hashed again, and only the second
			// digest is hex-encoded.
			byte[] digest = md.hash(md.hash(Encoding.getBytes(password, "ASCII")));
			if (digest == null)
				return null;

			StringBuilder buf = new StringBuilder();
			buf.append("*");
			for (int i = 0; i < digest.length; i++) {
				// ORing in 0xFFFFFF00 forces eight hex digits, so substring(6) keeps two digits
				// including any leading zero: byte 0x0A becomes "ffffff0a", then "0a".
				String num = Integer.toHexString(digest[i] & 0xFF | 0xFFFFFF00);
				buf.append(num.substring(6));
			}
			return buf.toString();
		}
		catch (Exception e) {
			return password;
		}
	}

  public String getUser() {
    // A null field reads back as an empty string here and in the other getters, so toString never
    // sees null.
    return this.user == null ? "" : this.user;
  }
  public void setUser(String user) {
    this.user = user;
  }

  public String getHost() {
    return this.host == null ? "" : this.host;
  }

	public String getPassword() {
		return this.password == null ? "" : this.password;
	}

  public void setHost(String host) {
    this.host = host;
  }

  public String getCatalog() {
    return this.catalog == null ? "" : this.catalog;
  }

  public void setCatalog(String catalog) {
    this.catalog = catalog;
  }

  public void addDatabase(SchemaDatabase db) throws Exception {
    if (db == null) {
      throw ErrorFactory.create("addDatabaseException",
                                       "The schema database cannot be null.",
                                       new Object[0]);
    }
    // A nameless database is rejected with the same message as a null one.
    if (db.getName() == null) {
      throw ErrorFactory.create("addDatabaseException",
                                       "The schema database cannot be null.",
                                       new Object[0]);
    }

    // Check to see if this database already exists
    if(hasDatabase(db.getName())) {
      throw ErrorFactory.create("addDatabase",
                                       "A privilege for the database '{0}' already exists.",
                                       new Object[] {db.getName()});
    }
    this.databases.add(db);
  }

  public void removeDatabase(SchemaDatabase db) throws Exception {
    if (db == null) {
      throw ErrorFactory.create("removeDatabaseException",
                                       "The schema database cannot be null.",
                                       new Object[0]);
    }
    // ArrayList.remove drops the first entry equal to db; if none matches, the list is left
    // unchanged.
    this.databases.remove(db);
  }

  public int getDatabaseCount() {
    return this.databases.size();
  }

  public SchemaDatabase getDatabase(int i) throws DataException {
    if (i < 0 || i >= this.databases.size()) {
      throw ErrorFactory.create("getDatabase",
                                       "The index '{0}' is out of range.",
                                       new Object[] {Integer.valueOf(i)});
    }
    return (SchemaDatabase) this.databases.get(i);
  }

  public boolean hasDatabase(String name) {
    for (int i = 0; i < this.databases.size(); i++) {
      SchemaDatabase db = (SchemaDatabase) this.databases.get(i);
      if (db != null) {
        String dbName = db.getName();
        // Names compare ignoring case, so "Sales" and "SALES" count as the same name; null entries
        // and null names never match.
        if (dbName != null && dbName.equalsIgnoreCase(name)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns a string representation of this object: the host alone for the
   * special user value, else "host@user".
   */
  @Override
  public String toString() {
    if (this.getUser().equals(SchemaConstants.ANY_USER)) {
      return this.getHost();
    }
    else {
      return this.getHost() + "@" + this.getUser();
    }
  }

}
