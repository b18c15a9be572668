package DalriNex;

import java.util.UUID;

/** Unique keys. */
class KeyGenerator
{
	static String newKey()
	{
		return UUID.randomUUID().toString();
	}
}
