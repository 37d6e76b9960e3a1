/*
 * Marks the start of a finally body. It pops the top error handler and continues into the body,
 * and endFinally later decides whether a handled error is raised again.
 */
package com.dalmedex.concurrency.tasking;

public class FinallyInstruction extends BasicFlowedInstruction { 
	
	@Override
	public String getId() {
		return "finally";
	}

	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.middle;
	}

	/**
	 * Returns next, so the finally body runs right after this instruction.
	 */
	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		runner.popHandler();
		return FlowedInstructionRunResult.next;
	}
		
	@Override
	public void setCorrespondingInstruction(String id, int index) {
		if (id.equals("try")) {
			// do nothing
		} else if (id.equals("endFinally")) { 
			// do nothing
		} else { 
			super.setCorrespondingInstruction(id, index);
		}
	}

}
