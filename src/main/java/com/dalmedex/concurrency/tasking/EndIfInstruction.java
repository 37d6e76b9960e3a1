/*
 * Closes an if block and defines no run of its own. Links from startIf, startIfNot and else are
 * accepted and ignored, and any other id goes to the base class.
 */
package com.dalmedex.concurrency.tasking;

public class EndIfInstruction extends BasicFlowedInstruction {
	
	@Override
	public String getId() {
		return "endIf";
	}
	
	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.end;
	}
	
	@Override
	public void setCorrespondingInstruction(String id, int index) {
		if (id.equals("startIf")) { 
			// do nothing
		} else if (id.equals("startIfNot")) { 
			// do nothing
		} else if (id.equals("else")) { 
			// do nothing
		} else { 
			super.setCorrespondingInstruction(id, index);
		}
	}
	
}
