/*
 * Indexed list of instructions that is built with add and then marked done.
 */
package com.dalmedex.concurrency.tasking;

public interface FlowedFlow {
	FlowedInstruction get(int index);
	void add(FlowedInstruction instruction);
	int getSize();
	FlowedInstruction getPreviousStartInstruction();
	boolean isDone();
	void done();
}
