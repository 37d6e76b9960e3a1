/*
 * Channel for errors from callbacks; ErrorSignallableAsyncInstruction passes the runner as one.
 */
package com.dalmedex.concurrency.tasking;

public interface FlowedErrorSignaller { 

	void signalError(Throwable throwable);

}
