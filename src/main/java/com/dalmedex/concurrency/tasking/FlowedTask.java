/*
 * Startable, stoppable unit with an id that reports any unhandled error.
 */
package com.dalmedex.concurrency.tasking;

public interface FlowedTask { 
	String getId();
	void start();
	void requestStop();
	Throwable getUnhandledError();
}
