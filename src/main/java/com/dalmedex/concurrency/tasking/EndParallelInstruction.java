package com.dalmedex.concurrency.tasking;

import java.util.Stack;

public class EndParallelInstruction extends BasicFlowedInstruction { 
	
	private Stack<FlowedParallelContext> parallelContextStack;
	private Object parallelContextLock;
	
	public EndParallelInstruction(Stack<FlowedParallelContext> parallelContextStack, Object parallelContextLock) { 
		this.parallelContextStack = parallelContextStack;
		this.parallelContextLock = parallelContextLock;
	}
	
	@Override
	public String getId() {
		return "endParallel";
	}

	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.end;
	}

	/**
	 * Pops the block's own error handler, which StartParallelInstruction.handleError pushes back
	 * after an error, then raises again any error left in the handled state, as endFinally does.
	 */
	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		runner.popHandler();
		if (runner.getErrorState() == FlowedErrorState.handled) {
			runner.setErrorState(FlowedErrorState.raised);
		}
		
		// The context stack is shared through this lock, so it is only popped while holding the
		// lock.
		synchronized(parallelContextLock) { 
			parallelContextStack.pop();
		}
		
		return FlowedInstructionRunResult.next;
	}
	
	@Override
	public void setCorrespondingInstruction(String id, int index) {
		if (id.equals("startParallel")) {
			// do nothing
		} else { 
			super.setCorrespondingInstruction(id, index);		
		}
	}
}
