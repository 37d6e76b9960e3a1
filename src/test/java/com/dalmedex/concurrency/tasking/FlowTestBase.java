package com.dalmedex.concurrency.tasking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * Shared by the tests: a broken flow shows up as a task that never finishes, so each test has a
 * timeout.
 */
public abstract class FlowTestBase {
	@Rule
	public Timeout timeout = Timeout.seconds(10);

	protected final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	protected final SynchronousResponseVessel<Object> response = new SynchronousResponseVessel<Object>();

	/** Counts the runs handed to it and runs each on the default executor. */
	protected static class CountingExecutor implements Executor {
		final AtomicInteger runs = new AtomicInteger();

		@Override
		public void execute(Runnable command) {
			runs.incrementAndGet();
			DefaultExecutor.getExecutor().execute(command);
		}
	}

	protected FlowedMethods.Plain mark(final String entry) {
		return () -> log.add(entry);
	}

	protected FlowedMethods.Error recordError() {
		return error -> log.add("caught " + error.getMessage());
	}

	protected static FlowedMethods.Plain raise(final String message) {
		return () -> {
			throw new IllegalStateException(message);
		};
	}

	/** Sets the value from another thread after a short wait, so the flow has paused by then. */
	protected static <T> void setLater(final ResponseVessel<T> vessel, final T value) {
		new Thread(() -> {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			vessel.setValue(value);
		}).start();
	}

	protected Object startAndAwait(FlowedTask task) {
		task.start();
		response.await();
		return response.getValue();
	}
}
