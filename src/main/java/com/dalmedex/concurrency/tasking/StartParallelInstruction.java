package com.dalmedex.concurrency.tasking;

import java.util.Stack;

/**
 * Start a parallel handling block.
 * */
public class StartParallelInstruction extends BasicFlowedInstruction implements  FlowedErrorHandler, FlowedStartScopeInstruction {
	
	/**
	 * When allocating unlimited holders, pass this parameter.
	 * */
	public static final int UNLIMITED_HOLDERS = 0;
	
	/**
	 * The index of the corresponding end parallel instruction.
	 * */
	private int handlingIndex;
	
	/**
	 * The parallel context stack.
	 * */
	private Stack<FlowedParallelContext> parallelContextStack;
	
	/**
	 * The maximum number of holders that can be allocated for this parallel body.
	 * */
	private int maximumAllocations;
	
	/**
	 * Whether we are joining or just passing the first signal of any group up to the
	 * next guy.
	 * */
	private ParallelSignalMode parallelSignalMode;
	
	/**
	 * The lock shared with the owning task. The push below and the contexts' own access use it.
	 */
	private Object parallelContextLock;
	
	/**
	 * Constructor
	 * @param parallelContextStack The stack of parallel contexts to push this parallel context onto.
	 * @param maximumAllocations The maximum number of response vessels that may be allocated within this
	 * block.
	 * @param parallelSignalMode The mode used to merge parallel contexts together.
	 * @param parallelContextLock The lock guarding the parallel context stack.
	 * */
	public StartParallelInstruction(Stack<FlowedParallelContext> parallelContextStack,
			int maximumAllocations,
			ParallelSignalMode parallelSignalMode,
			Object parallelContextLock) {
		this.handlingIndex = -1;
		this.parallelContextStack = parallelContextStack;
		this.maximumAllocations = maximumAllocations;
		this.parallelSignalMode = parallelSignalMode;
		this.parallelContextLock = parallelContextLock;
	}
	
	@Override
	public int getCorrespondingMiddleScopeIndex() {
		return handlingIndex;
	}
	
	@Override
	public String getId() {
		return "startParallel";
	}

	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.start;
	}
	
	/**
	 * <p>Handles any error passing down the chain, and will resume execution at the
	 * corresponding end parallel instruction.</p>
	 * @param runner The runner to modify.
	 * @param throwable The error to process.
	 * */
	@Override
	public void handleError(FlowedRunner runner, Throwable throwable) {
		runner.setLastError(throwable);
		// The runner popped this handler to call it. It is pushed back, since the end parallel
		// instruction pops it on either path.
		runner.pushHandler(this);
		// This jumps to the end instruction itself, not past it as TryInstruction does, so the end
		// parallel instruction still runs after an error.
		runner.jumpToInstructionByIndex(handlingIndex);
		runner.setErrorState(FlowedErrorState.handled);
	}
	
	/**
	 * Pushes a parallel context onto the stack, and adds self as the error handler.
	 * @param runner The runner that owns this instruction.
	 * */
	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		// The end index is set by matching a later endParallel. Without it, errors would have
		// nowhere to jump.
		if (handlingIndex < 0) {
			throw new IllegalStateException("StartParallelInstruction needs a corresponding EndParallelInstruction");
		}
		
		// The handler is pushed before the context, so errors from later instructions in the block
		// reach handleError.
		runner.pushHandler(this);
		
		FlowedParallelContext context;
		// 0 means no limit. Any other value, including a negative one, is passed to the context as
		// a maximum.
		if (maximumAllocations == UNLIMITED_HOLDERS) {
			context = new BasicParallelContext(parallelSignalMode, this.parallelContextLock);
		} else {
			context = new BasicParallelContext(parallelSignalMode, this.parallelContextLock, maximumAllocations);
		}
		
		// The same lock is taken by allocate, dequeue and canAllocate in
		// ParallelCapableFlowedTask.
		synchronized (parallelContextLock) {	
			parallelContextStack.push(context);
		}
		
		return FlowedInstructionRunResult.next;
	}
	
	/**
	 * Only stores the ending corresponding instruction.
	 * @param id The id of the instruction.
	 * @param instructionIndex The index of that instruction in the flow.
	 * */
	@Override
	public void setCorrespondingInstruction(String id, int instructionIndex) {
		if (id.equals("endParallel")) { 
			handlingIndex = instructionIndex;
		} else {
			//defer to super implementation
			super.setCorrespondingInstruction(id, instructionIndex);
		}
	}
	
}
