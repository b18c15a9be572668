/*
 * Growable stack of ints whose array doubles as soon as it fills, so the next push always has
 * room.
 */
package DalriNex;

class IntStack {
	private int items[] = new int[16];
	private int max = 16;
	private int n = 0;

	public void clear() {
		n = 0;
	}

	public void push(int i) {

		items[n++] = i;
		if (n == max) {
			max = max * 2;
			int grown[] = new int[max];
			System.arraycopy(items, 0, grown, 0, n);
			items = grown;
		}
	}

	public int pop() {
		return items[--n];
	}

	public int peek() {
		return items[n - 1];
	}

	public int getSize() {
		return n;
	}

}
