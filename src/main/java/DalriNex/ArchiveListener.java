package DalriNex;

/** Told by a ZipArchiver before and after each entry it writes or extracts; beginFile may set skip[0] to pass one over. */
interface ArchiveListener
{
	void beginFile(int index, boolean[] skip);

	void endFile(int index);
}
