/*
 * Executes a flow's instructions. Instructions use it to jump by index, push and pop error
 * handlers, and read or set the error state and last error.
 */
package com.dalmedex.concurrency.tasking;

public interface FlowedRunner {

	int getRunningInstructionIndex();
	
	void pushHandler(FlowedErrorHandler errorHandler);
	FlowedErrorHandler popHandler();
	
	FlowedErrorState getErrorState();
	void setErrorState(FlowedErrorState errorState);
	
	void setLastError(Throwable lastError);
	Throwable getLastError();
	
	void signalError(Throwable throwable);
	/**
	 * Catch and else pass their partner's index plus one here to skip that partner.
	 */
	void jumpToInstructionByIndex(int index);
	
	void run();
}
