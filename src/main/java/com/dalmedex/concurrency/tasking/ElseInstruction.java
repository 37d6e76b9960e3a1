/*
 * Marks the else branch of an if block. When it is reached in sequence, it jumps past its paired
 * endIf, so the else body between them does not run.
 */
package com.dalmedex.concurrency.tasking;

public class ElseInstruction extends BasicFlowedInstruction { 


	/**
	 * Stays -1 until endIf is linked; run throws while it is unset.
	 */
	private int endIndex = -1;
	
	@Override
	public String getId() {
		return "else";
	}
	
	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.middle;
	}
	
	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		if (endIndex < 0) {
			throw new IllegalStateException("ElseInstruction must have a corresponding EndInstruction");
		}
		// Jumps one past endIf; with endIf at 12, execution resumes at 13.
		runner.jumpToInstructionByIndex(endIndex + 1);
		return FlowedInstructionRunResult.next;
	}
	
	@Override
	public void setCorrespondingInstruction(String id, int index) {
		// Only the endIf index is kept. Links from startIf and startIfNot are accepted and ignored.
		if (id.equals("endIf")) {
			endIndex = index;
		} else if (id.equals("startIf")) { 
			
		} else if (id.equals("startIfNot")) { 
			
		} else {
			super.setCorrespondingInstruction(id, index);
		}
	}
	
}
