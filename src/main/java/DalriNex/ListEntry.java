package DalriNex;

/** An entry of an EntryList: found by its id, run by processAll. */
interface ListEntry {
    int getId();

    void process() throws SqlException;
}
