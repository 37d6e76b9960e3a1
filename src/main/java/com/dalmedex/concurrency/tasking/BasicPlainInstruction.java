/*
 * Base for instructions that run one FlowedMethods.Plain callback and then return a result fixed
 * by the subclass. A Throwable from the callback goes to runner.signalError, and the same default
 * result is still returned, so run never throws.
 */
package com.dalmedex.concurrency.tasking;

public abstract class BasicPlainInstruction extends BasicFlowedInstruction {
	
	/**
	 * Null means getId falls back to getDefaultId.
	 */
	private String id = null;
	
	private FlowedMethods.Plain method;

	public BasicPlainInstruction(FlowedMethods.Plain method) {
		// Rejects a null callback at construction, so executeMethod never meets a null method.
		if (method == null) { 
			throw new IllegalArgumentException(this.getClass().getName() + " requires an implementor of FlowedMethods.Plain");
		}
		this.method = method;
	}
	
	public BasicPlainInstruction(FlowedMethods.Plain method, String id) { 
		if (method == null) { 
			throw new IllegalArgumentException(this.getClass().getName() + " requires an implementor of FlowedMethods.Plain");
		}
		this.method = method;
		this.id = id;
	}
		
	protected abstract String getDefaultId();
	protected abstract FlowedInstructionRunResult getDefaultRunResult();

	public String getId() {
		if (id == null) {
			return getDefaultId();
		} 
		return id;
	}
	
	public FlowedInstructionRunResult run(FlowedRunner runner) { 
		try {
			this.executeMethod();
			return getDefaultRunResult();
		} catch (Throwable t) {
			// An error reported here does not change the result; the subclass's default result is
			// still returned.
			runner.signalError(t);
			return getDefaultRunResult();
		}
	}
	
	/**
	 * Subclasses may override this to wrap or replace the callback; run catches whatever it
	 * throws.
	 */
	protected void executeMethod() { 
		method.execute();
	}
	
}
