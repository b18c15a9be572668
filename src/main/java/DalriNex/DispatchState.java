package DalriNex;

import java.awt.AWTEvent;

/** The event EventDispatchQueue is dispatching, the one held back, and the depth of nested dispatch loops. */
class DispatchState {
	static AWTEvent currentEvent = null;
	static AWTEvent pendingEvent = null;
	static int depth = 0;
}
