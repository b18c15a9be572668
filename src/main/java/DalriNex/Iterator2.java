package DalriNex;

import java.util.Enumeration;

/** An enumeration over the keys or items of a collection (NetUtil.keysEnumeration, iteratorOf). */
interface Iterator2 extends Enumeration
{
}
