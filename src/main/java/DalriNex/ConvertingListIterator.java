/*
 * Adapts a ListIterator over IN_T items to one over OUT_T items: reads go through toOutput from
 * the wrapper base and writes through convert. Navigation and index calls pass straight to the
 * source iterator.
 */
package DalriNex;

import java.util.ListIterator;

abstract class ConvertingListIterator<OUT_T, IN_T>
		extends IteratorWrapper2<OUT_T, IN_T> implements ListIterator<OUT_T> {
	/**
	 * Same object as the source given to super, kept as a ListIterator for backward and index
	 * operations.
	 */
	private ListIterator delegate = null;

	public ConvertingListIterator(ListIterator source, boolean readOnly) {
		super(source, readOnly);

		this.delegate = source;
	}

	protected abstract IN_T convert(OUT_T item);

	/**
	 * Null passes through without calling convert, so implementations never receive null.
	 */
	protected final IN_T convertOrNull(OUT_T item) {
		return (item == null) ? null : convert(item);
	}

	public void add(OUT_T item) {
		delegate.add(convertOrNull(item));
	}

	public boolean hasPrevious() {
		return delegate.hasPrevious();
	}

	public int nextIndex() {
		return delegate.nextIndex();
	}

	public OUT_T previous() {
		return toOutput(delegate.previous());
	}

	public int previousIndex() {
		return delegate.previousIndex();
	}

	public void set(OUT_T item) {
		if (readOnly)
			throw new UnsupportedOperationException(
					"Operation prohibited: collection is read-only.");

		delegate.set(convertOrNull(item));
	}
}
