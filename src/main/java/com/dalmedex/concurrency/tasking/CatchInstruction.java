/*
 * Marks the start of a catch section. When run in sequence, it pops the top error handler and
 * jumps past its paired endCatch, so the catch body is skipped.
 */
package com.dalmedex.concurrency.tasking;

public class CatchInstruction extends BasicFlowedInstruction { 
	
	/**
	 * Stays -1 until the endCatch index is linked; run refuses to proceed while it is unset.
	 */
	private int endIndex = -1;
	
	@Override
	public String getId() {
		return "catch";
	}

	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.middle;
	}

	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		if (endIndex < 0) { 
			throw new IllegalStateException("CatchInstruction must have a corresponding EndCatchInstruction");
		}
		runner.popHandler();
		// Jumps one past endCatch, so endCatch's clearing of the error is skipped as well; with
		// endCatch at 7, execution resumes at 8.
		runner.jumpToInstructionByIndex(endIndex + 1);
		return FlowedInstructionRunResult.next;
	}
	
	/**
	 * Only the endCatch link is kept. A try link is ignored, and other ids go to the base class.
	 */
	@Override
	public void setCorrespondingInstruction(String id, int index) {
		if (id.equals("endCatch")) {
			endIndex = index;
		} else if (id.equals("try")) {
			// do nothing
		} else { 
			super.setCorrespondingInstruction(id, index);
		}
	}

}
