package DalriNex;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/** A view of a source collection whose elements are converted both ways; changes fail when read-only. */
abstract class ConvertingCollection<OUT_T, IN_T> extends AbstractCollection<OUT_T> {
	private Collection source;
	protected boolean readOnly;

	public ConvertingCollection(Collection source, boolean readOnly) {
		this.source = source;
		this.readOnly = readOnly;
	}

	protected abstract OUT_T toOutput(Object item);

	protected abstract IN_T convert(OUT_T item);

	public int size() {
		return source.size();
	}

	public Iterator<OUT_T> iterator() {
		return new IteratorWrapper2<OUT_T, IN_T>(source.iterator(), readOnly) {
			protected OUT_T toOutput(Object item) {
				return ConvertingCollection.this.toOutput(item);
			}
		};
	}

	public boolean add(OUT_T item) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
		return source.add(item == null ? null : convert(item));
	}
}
