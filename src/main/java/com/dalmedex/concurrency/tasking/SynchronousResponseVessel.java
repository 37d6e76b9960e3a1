/*
 * Lets a caller block until an answer arrives: sets and gets are delegated to a
 * BasicFlowedResponseVessel whose channel, when signalled, opens a one-shot latch that await()
 * waits on before rethrowing any stored error.
 */
package com.dalmedex.concurrency.tasking;

import java.util.concurrent.CountDownLatch;

public class SynchronousResponseVessel<T> implements ResponseVessel<T> {
	private ResponseVessel<T> internalResponseVessel;
	/**
	 * A count of one means the first signal opens it for good, so any later wait returns at once.
	 */
	private final CountDownLatch readyLatch = new CountDownLatch(1);
	
	public SynchronousResponseVessel() {
		FlowedChannel chan = new SimpleFlowedChannel() {
			@Override
			public void signal() {
				readyLatch.countDown();
			}
		};
		internalResponseVessel = new BasicFlowedResponseVessel<T>(chan, new Object());
	}
		
	@Override
	public Throwable getError() {
		return internalResponseVessel.getError();
	}

	@Override
	public T getValue() {
		return internalResponseVessel.getValue();
	}

	@Override
	public void setError(Throwable error) {
		internalResponseVessel.setError(error);
	}

	@Override
	public void setValue(T value) {
		internalResponseVessel.setValue(value);
	}
	
	public void await() {
		try {
			readyLatch.await();
		} catch(InterruptedException e) {
			throw new RuntimeException("Interrupted");
		}
		// Checked errors are wrapped, keeping only their message.
		if (internalResponseVessel.getError() != null)
		{
			if (internalResponseVessel.getError() instanceof RuntimeException)
				throw (RuntimeException)internalResponseVessel.getError();
			else
				throw new RuntimeException("Uncaught checked exception " + internalResponseVessel.getError().getMessage());
		}
	}
	
	/**
	 * Waits without checking for an error, so the caller must read getError() itself.
	 */
	public void plainAwait() throws InterruptedException {
		readyLatch.await();
	}
}
