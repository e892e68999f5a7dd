/*
 * Keeps items in a linked list capped at a fixed size: prependAll adds a batch at the front and
 * trims from the tail, while appendAll adds at the back and trims from the head, so each trim cuts
 * the end away from the new batch. Its users read and clear the items field directly.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public final class BoundedList {
	
	LinkedList items = null;

	private int maxSize = 0;
	
	public BoundedList(int maxSize) {
		// A cap of zero or less becomes 0, so any later batch is trimmed away completely.
		this.maxSize = maxSize > 0 ? maxSize : 0;
		this.items = new LinkedList();
	}

	public final Object getFirstItem() {
		Object o = null;
		try {
			return items.getFirst();
		} catch (NoSuchElementException e) {
			
		}
		return o;
	}

	public final void prependAll(List lst) {
		if (lst != null && !lst.isEmpty()) {
			if (items != null) {
				for (int i = lst.size() - 1; i >= 0; i--) {
					items.addFirst(lst.get(i));
				}
				int size = items.size();
				int removeCount = size - maxSize;
				for (int i = 0; i < removeCount; ++i) {
					items.removeLast();
				}
			}
		}
	}

	public final Object getLastItem() {
		Object o = null;
		try {
			return items.getLast();
		} catch (NoSuchElementException e) {
			
		}
		return o;
	}

	public final void appendAll(List lst) {
		if (lst != null && !lst.isEmpty()) {
			if (items != null) {
				Iterator it = lst.iterator();
				while (it.hasNext()) {
					Object o = it.next();
					items.addLast(o);
				}
				int size = items.size();
				int removeCount = size - maxSize;
				for (int i = 0; i < removeCount; ++i) {
					items.removeFirst();
				}
			}
		}
	}
}
