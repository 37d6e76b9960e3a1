/*
 * Base for instructions that run one FlowedMethods.UnsafePlain callback, which may throw checked
 * exceptions, and then return a result fixed by the subclass. Every Throwable, checked or not, is
 * passed to runner.signalError, and the default result is returned either way.
 */
package com.dalmedex.concurrency.tasking;

public abstract class BasicUnsafePlainInstruction extends BasicFlowedInstruction {
	
	/**
	 * Null means getId falls back to getDefaultId.
	 */
	private String id = null;
	
	private FlowedMethods.UnsafePlain method;

	/**
	 * Rejects a null callback up front, so executeMethod never meets a null method.
	 */
	public BasicUnsafePlainInstruction(FlowedMethods.UnsafePlain method) {
		if (method == null) { 
			throw new IllegalArgumentException(this.getClass().getName() + " requires an implementor of FlowedMethods.UnsafePlain");
		}
		this.method = method;
	}
	
	public BasicUnsafePlainInstruction(FlowedMethods.UnsafePlain method, String id) { 
		if (method == null) { 
			throw new IllegalArgumentException(this.getClass().getName() + " requires an implementor of FlowedMethods.UnsafePlain");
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
			// Checked exceptions end up here too, since the catch takes any Throwable.
			runner.signalError(t);
			return getDefaultRunResult();
		}
	}
	
	/**
	 * Declared to throw Throwable so that overrides may also throw checked exceptions; run catches
	 * them.
	 */
	protected void executeMethod() throws Throwable { 
		method.execute();
	}
	
}
