package DalriNex;

import java.util.Vector;

/**
 * Entry list class.
 */
class EntryList {
    private Vector<ListEntry> items = new Vector<ListEntry>();

    /**
     * Creates new entry list class.
     */
    public EntryList() {
        // do nothing
    }

    /**
     * Add new entry to the list.
     *
     * @param entry Entry object.
     */
    public void addEntry(ListEntry entry) {
        items.add(entry);
    }

    /**
     * Find entry by id.
     *
     * @param id Entry id.
     * @return Entry or <code>null</code> if not found.
     */
    public ListEntry findById(int id) {
        // Linear scan. With duplicate ids, the first entry added is returned.
        for (ListEntry item : items) {
            if (item.getId() == id)
                return item;
        }

        return null;
    }

    /**
     * Process all entries.
     *
     * @throws SqlException Protocol error.
     */
    public void processAll() throws SqlException {
        // Entries run in insertion order. An exception from one entry stops the loop, so later
        // entries are not processed.
        for (ListEntry item : items) {
            item.process();
        }
    }
}
