/*
 * Checks KVO's dispatch by event name: fire reaches only observers registered for that name,
 * passes its arguments on as given, and skips an observer once it is removed.
 */
package com.dorverix.geonlinelearning.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KVOTest {

	/**
	 * Records only the argument arrays, one per call, so tests can compare what fire passed and
	 * how often.
	 */
	private static class Recorder implements KVO.Observer {
		final List<Object[]> events = new ArrayList<Object[]>();

		@Override
		public void onEvent(String event, Object... args) {
			events.add(args);
		}
	}

	@Test
	public void firesOnlyToObserversOfThatEvent() {
		KVO kvo = new KVO();
		Recorder refresh = new Recorder();
		Recorder other = new Recorder();
		kvo.registerObserver("REFRESH_DATA", refresh);
		kvo.registerObserver("OTHER", other);

		kvo.fire("REFRESH_DATA", 0, "x");

		assertEquals(1, refresh.events.size());
		assertArrayEquals(new Object[] { 0, "x" }, refresh.events.get(0));
		assertEquals(0, other.events.size());
	}

	@Test
	public void removedObserverGetsNothing() {
		KVO kvo = new KVO();
		Recorder removed = new Recorder();
		Recorder kept = new Recorder();
		kvo.registerObserver("REFRESH_DATA", removed);
		kvo.registerObserver("REFRESH_DATA", kept);
		// Two observers share one event, so the test shows that removal takes out only the named
		// one.
		kvo.removeObserver("REFRESH_DATA", removed);

		kvo.fire("REFRESH_DATA", 0);

		assertEquals(0, removed.events.size());
		assertEquals(1, kept.events.size());
	}
}
