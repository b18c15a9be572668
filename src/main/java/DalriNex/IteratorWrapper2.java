package DalriNex;

import java.util.Iterator;

/** An iterator over a source iterator that converts each element on the way out; remove() fails when read-only. */
abstract class IteratorWrapper2<OUT_T, IN_T> implements Iterator<OUT_T> {
	private Iterator source;
	protected boolean readOnly;

	public IteratorWrapper2(Iterator source, boolean readOnly) {
		this.source = source;
		this.readOnly = readOnly;
	}

	protected abstract OUT_T toOutput(Object item);

	public boolean hasNext() {
		return source.hasNext();
	}

	public OUT_T next() {
		return toOutput(source.next());
	}

	public void remove() {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
		source.remove();
	}
}
