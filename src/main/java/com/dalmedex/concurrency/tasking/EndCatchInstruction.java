/*
 * Closes a try/catch block by clearing the runner's last error and setting the error state back to
 * none. Catch jumps past this instruction, so it runs when the catch body falls through to it.
 */
package com.dalmedex.concurrency.tasking;

public class EndCatchInstruction extends BasicFlowedInstruction { 
	
	@Override
	public String getId() {
		return "endCatch";
	}

	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.end;
	}

	/**
	 * Clears both the error and the state, so later instructions see no pending error.
	 */
	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		runner.setLastError(null);
		runner.setErrorState(FlowedErrorState.none);
		return FlowedInstructionRunResult.next;
	}
	
	/**
	 * Try and catch links are accepted and ignored; other ids go to the base class.
	 */
	@Override
	public void setCorrespondingInstruction(String id, int index) {
		if (id.equals("try")) {
			// do nothing
		} else if (id.equals("catch")) { 
			// do nothing
		} else { 
			super.setCorrespondingInstruction(id, index);		
		}
	}

}
