/*
 * Queries and notifications about a flow's lifecycle: a reactivation channel, stop requests, and
 * notices for done, stopped, async done and unhandled errors.
 */
package com.dalmedex.concurrency.tasking;

public interface FlowedProvider {

	boolean hasReactivationChannel();
	void disposeReactivationChannel();
	boolean alreadyHasResponses();
	boolean isStopRequested();
	void flowDone();
	void flowStopped();
	void flowAsyncDone();
	void flowUnhandledError(Throwable error);	
	
}
