package com.calrinix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waits for the app's background threads and the main looper's messages, as the device would. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs the main looper, clock included, until the value is there (not null, not false). */
	public static <T> T waitFor(Callable<T> value) {
		// Gives up after 20 s of real time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Advancing the looper clock 100 ms a round runs delayed posts. The short sleep lets
			// background threads progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				T t = value.call();
				// Boolean.FALSE counts as not ready, so a Callable<Boolean> works as a condition.
				if (t != null && !Boolean.FALSE.equals(t)) {
					return t;
				}
				Thread.sleep(20);
			} catch (Exception e) {
				// An exception from the callable fails at once and is not retried.
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting");
		return null;
	}

	/** The next activity that the given one starts. */
	public static Intent nextStarted(final Activity activity) {
		return waitFor(() -> shadowOf(activity).getNextStartedActivity());
	}
}
