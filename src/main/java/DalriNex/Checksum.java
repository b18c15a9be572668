/*
 * A running checksum fed with byte ranges and read back as a long.
 */
package DalriNex;

interface Checksum {
  void update(byte[] buf, int off, int len);
  long getValue();
}
