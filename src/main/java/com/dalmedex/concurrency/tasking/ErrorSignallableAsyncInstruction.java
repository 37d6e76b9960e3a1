/*
 * Runs a Signallable callback, giving it the runner as its error signaller, and always returns
 * signal. A Throwable from the callback goes to runner.signalError, and signal is still returned.
 */
package com.dalmedex.concurrency.tasking;

public class ErrorSignallableAsyncInstruction extends BasicFlowedInstruction { 
	
	/**
	 * Null means getId returns "errorSignallableStage".
	 */
	private String id = null;
	
	private FlowedMethods.Signallable method;
	
	public ErrorSignallableAsyncInstruction(FlowedMethods.Signallable method) { 
		this.method = method;
	}
	
	public ErrorSignallableAsyncInstruction(FlowedMethods.Signallable method, String id) { 
		this.method = method;
		this.id = id;
	}
	
	public String getId() {
		if (id == null) {
			return "errorSignallableStage";
		} 
		return id;
	}
	
	public FlowedInstructionRunResult run(FlowedRunner runner) { 
		// The runner is expected to also implement FlowedErrorSignaller.
		try { 
			// If the runner does not implement FlowedErrorSignaller, the cast throws
			// ClassCastException, which the catch below passes to signalError.
			method.execute((FlowedErrorSignaller)runner); 
			return FlowedInstructionRunResult.signal;			
		} catch (Throwable t) {
			runner.signalError(t);
			return FlowedInstructionRunResult.signal;
		}
	}
}
