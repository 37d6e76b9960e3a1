/*
 * Runs a FlowedMethods.Error callback with the runner's last error and then returns next. Its id
 * defaults to "handleError".
 */
package com.dalmedex.concurrency.tasking;

public class HandleErrorInstruction extends BasicFlowedInstruction { 

	/**
	 * Null means getId returns "handleError".
	 */
	private String id = null;
	
	private FlowedMethods.Error errorMethod; 
	
	/**
	 * Rejects a null callback, so run never meets a null method.
	 */
	public HandleErrorInstruction(FlowedMethods.Error errorMethod) {
		if (errorMethod == null) { 
			throw new IllegalArgumentException("HandleErrorInstruction requires an implementor of FlowedMethods.Error");
		}
		this.errorMethod = errorMethod;
	}
	
	public HandleErrorInstruction(FlowedMethods.Error errorMethod, String id) { 
		if (errorMethod == null) { 
			throw new IllegalArgumentException("HandleErrorInstruction requires an implementor of FlowedMethods.Error");
		}
		this.errorMethod = errorMethod;
		this.id = id;
	}
	
	@Override
	public String getId() {
		if (id == null) {
			return "handleError";
		} 
		return id;
	}

	@Override 
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		// Passes null if no error is recorded, for example after endCatch has cleared it. Unlike
		// BasicPlainInstruction, this method does not catch a throw from the callback, so the
		// throw leaves run.
		errorMethod.execute(runner.getLastError());
		return FlowedInstructionRunResult.next;
	}
}
