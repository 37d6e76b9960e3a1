/*
 * Closes a while loop by always jumping back to its paired startWhile. This instruction never ends
 * the loop itself.
 */
package com.dalmedex.concurrency.tasking;

public class EndWhileInstruction extends BasicFlowedInstruction { 
	
	/**
	 * Stays -1 until startWhile is linked; unlike else and catch, run does not check it.
	 */
	private int startWhileIndex = -1;
	
	@Override
	public String getId() {
		return "endWhile";
	}
	
	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.end;
	}
	
	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		// Jumps to the start itself, not one past it; with startWhile at 3, the instruction at 3
		// runs again next.
		runner.jumpToInstructionByIndex(startWhileIndex);
		return FlowedInstructionRunResult.next;
	}
	
	@Override
	public void setCorrespondingInstruction(String id, int index) {
		if (id.equals("startWhile")) {
			this.startWhileIndex = index;
		} else { 
			super.setCorrespondingInstruction(id, index);
		}
	}

}
