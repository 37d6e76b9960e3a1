/*
 * One step of a flow. Run tells the runner how to proceed, and setCorrespondingInstruction links
 * paired block instructions by id and index.
 */
package com.dalmedex.concurrency.tasking;

public interface FlowedInstruction { 

	FlowedInstructionRunResult run(FlowedRunner runner);
	String getId();
	FlowedInstructionScopeType getScopeType();
	void setCorrespondingInstruction(String id, int index);
	
}
