package com.dalmedex.concurrency.tasking;

/**
 * Flowed instruction that marks the beginning of an exception handling block.
 * */
public class TryInstruction extends BasicFlowedInstruction implements FlowedErrorHandler, FlowedStartScopeInstruction {

	/**
	 * The index of the corresponding catch or finally instruction.
	 * */
	private int handlingIndex;
	
	public TryInstruction() {
		super();
		this.handlingIndex = -1;
	}
	
	
	@Override
	public int getCorrespondingMiddleScopeIndex() {
		return handlingIndex;
	}

	@Override
	public String getId() {
		return "try";
	}

	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.start;
	}

	
	@Override
	public void handleError(FlowedRunner runner, Throwable t) {
		runner.setLastError(t);
		// The jump goes one past the catch or finally marker, into its body. For example, with
		// catch at 7, execution resumes at 8.
		runner.jumpToInstructionByIndex(handlingIndex + 1);
		runner.setErrorState(FlowedErrorState.handled);
	}
	
	/**
	 * Will push self as error handler. If no handling block followed the TryInstruction,
	 * an error will be thrown.
	 * @param runner the FlowedRunner that is calling the instruction.
	 * @return FlowedInstructionRunResult.next
	 * */
	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		// The handling index is set only by a matching catch or finally. Without one, handleError
		// would have no target.
		if (handlingIndex < 0) {
			throw new IllegalStateException("TryInstruction must have a handling section - either a CatchInstruction or a FinallyInstruction");
		}
		
		// Pushed here, so the handler covers only instructions run after the try.
		runner.pushHandler(this);
		
		return FlowedInstructionRunResult.next;
	}
	
	/**
	 * Stores the index of the catch or finally instruction, ignores their end instructions
	 * and defers all other ids to super.
	 * @param id The id of the instruction.
	 * @param instructionIndex The index of that instruction in the flow.
	 * */
	@Override
	public void setCorrespondingInstruction(String id, int instructionIndex) {
		if (id.equals("finally")  || 
				id.equals("catch")) { 
			handlingIndex = instructionIndex;
		} else {
			// End markers of the handling block are dropped, so they never reach super.
			if (!(id.equals("endFinally") || id.equals("endCatch"))) {
				//defer all other ids to super implementation
				super.setCorrespondingInstruction(id, instructionIndex);
			}
		}
	}
}
