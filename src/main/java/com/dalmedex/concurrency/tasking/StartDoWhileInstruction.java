package com.dalmedex.concurrency.tasking;

/**
 * A do while instruction.
 * */
public class StartDoWhileInstruction extends BasicFlowedInstruction implements FlowedStartScopeInstruction {
	@Override
	public int getCorrespondingMiddleScopeIndex() {
		// A do-while block has no middle instruction.
		return -1;
	}
	
	@Override
	public String getId() {
		return "startDoWhile";
	}

	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.start;
	}
	
	/**
	 * Ignores the ending corresponding instruction and defers all others to super.
	 * @param id The id of the instruction.
	 * @param instructionIndex The index of that instruction in the flow.
	 * */
	@Override
	public void setCorrespondingInstruction(String id, int instructionIndex) {
		// The end index is not needed here and is dropped. Any other id still reaches super.
		if (!id.equals("endDoWhile")) {
			super.setCorrespondingInstruction(id, instructionIndex);
		}
	}

	
}
