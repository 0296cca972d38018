package com.dorverix.geonlinelearning.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide event bus: observers register for an event name and get every fire of that name,
 * on the firing thread, until they are removed.
 */
public class KVO {

	public interface Observer {
		public void onEvent(String event, Object... args);
	}

	private final Map<String, List<Observer>> observers = new HashMap<String, List<Observer>>();

	public synchronized void registerObserver(String event, Observer observer) {
		List<Observer> list = observers.get(event);
		if (list == null) {
			list = new ArrayList<Observer>();
			observers.put(event, list);
		}
		// Registering the same observer twice for an event adds nothing, and one remove drops it.
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public synchronized void removeObserver(String event, Observer observer) {
		List<Observer> list = observers.get(event);
		if (list != null) {
			list.remove(observer);
		}
	}

	/**
	 * Observers run outside the lock, so they may call back into KVO.
	 */
	public void fire(String event, Object... args) {
		List<Observer> targets;
		// A copy, so an observer may register or remove while being notified.
		synchronized (this) {
			List<Observer> list = observers.get(event);
			if (list == null) {
				return;
			}
			targets = new ArrayList<Observer>(list);
		}
		for (Observer observer : targets) {
			// Observers are called in registration order.
			observer.onEvent(event, args);
		}
	}
}
