/*
 * Exposes, for an opening instruction, the index of its paired middle instruction.
 */
package com.dalmedex.concurrency.tasking;

public interface FlowedStartScopeInstruction {

	int getCorrespondingMiddleScopeIndex();
	
}
