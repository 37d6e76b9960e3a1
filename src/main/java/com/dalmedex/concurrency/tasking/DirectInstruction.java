/*
 * Plain instruction that runs its callback in line and returns next. Its id defaults to "direct"
 * when none is given.
 */
package com.dalmedex.concurrency.tasking;

public class DirectInstruction extends BasicPlainInstruction {
	
	public DirectInstruction(FlowedMethods.Plain method) {
		super(method);
	}
	
	public DirectInstruction(FlowedMethods.Plain method, String id) {
		super(method, id);
	}
	
	@Override
	protected String getDefaultId() {
		return "direct";
	}
	
	/**
	 * Returned even when the callback failed, because BasicPlainInstruction.run uses it on both
	 * paths.
	 */
	@Override
	protected FlowedInstructionRunResult getDefaultRunResult() {
		return FlowedInstructionRunResult.next;
	}

}
