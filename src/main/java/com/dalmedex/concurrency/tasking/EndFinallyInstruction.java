/*
 * Closes a finally block. An error still in the handled state becomes raised again, so it carries
 * on past the finally body. A state of none or raised is left unchanged.
 */
package com.dalmedex.concurrency.tasking;

public class EndFinallyInstruction extends BasicFlowedInstruction { 
	
	@Override
	public String getId() {
		return "endFinally";
	}

	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.end;
	}

	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		// Only handled is changed; a state of none means no error passes through, so normal
		// completion is untouched.
		if (runner.getErrorState() == FlowedErrorState.handled) {
			runner.setErrorState(FlowedErrorState.raised);
		}
		return FlowedInstructionRunResult.next;
	}
	
	/**
	 * Try and finally links are accepted and ignored.
	 */
	@Override
	public void setCorrespondingInstruction(String id, int index) {
		if (id.equals("try")) {
			// do nothing
		} else if (id.equals("finally")) { 
			// do nothing
		} else { 
			super.setCorrespondingInstruction(id, index);		
		}
	}

}
