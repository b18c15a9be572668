/*
 * EventQueue that clears DispatchState.currentEvent whenever a queue is pushed or popped, and
 * drops DispatchState.pendingEvent when an event is fetched on the dispatch thread while depth
 * exceeds 1.
 */
package DalriNex;

import java.awt.AWTEvent;
import java.awt.EventQueue;

class EventDispatchQueue extends EventQueue {
	@Override
	protected void dispatchEvent(AWTEvent event) {
		super.dispatchEvent(event);
	}

	@Override
	public void push(EventQueue src) {
		DispatchState.currentEvent = null;
		super.push(src);
	}

	@Override
	protected void pop() {
		super.pop();
		DispatchState.currentEvent = null;
	}

	@Override
	public AWTEvent getNextEvent() throws InterruptedException {
		if ((DispatchState.pendingEvent != null)
				&& (DispatchState.depth > 1)
				&& (EventQueue.isDispatchThread()))
			DispatchState.pendingEvent = null;
		return super.getNextEvent();
	}
}
