package com.dalmedex.concurrency.tasking;

/**
 * <p>A while instruction.</p>
 * <p>Flowed while instructions require a question to decide whether to branch. The question
 * will be evaluated and the result indicates if the instruction should continue or not.</p>
 */
public class StartWhileInstruction extends BasicFlowedInstruction implements FlowedStartScopeInstruction {
	/**
	 * The index of the endWhile statement.
	 * */
	private int endWhileIndex;
	
	/**
	 * The question to test in order to decide whether to keep on keepin on.
	 * */
	private FlowedMethods.Question whileQuestion;
	
	/**
	 * Constructor
	 * @param question The question to ask.
	 * */
	public StartWhileInstruction (FlowedMethods.Question question) {
		this.whileQuestion = question;
		this.endWhileIndex = -1;
	}
	
	/**
	 * @return The while instruction does not have a middle to go to.
	 * */
	@Override
	public int getCorrespondingMiddleScopeIndex() {
		// A while block has no middle instruction.
		return -1;
	}

	@Override
	public String getId() {
		return "startWhile";
	}

	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.start;
	}

	/**
	 * If the answer is false, this code will jump past endWhile.
	 * @param runner {@inheritDoc}
	 * @return {@inheritDoc}
	 * */
	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		// The question is asked each time this instruction runs. When the answer is true, the body
		// runs next.
		if (!whileQuestion.execute()) {
			// The jump skips the endWhile marker. For example, with endWhile at 12, execution
			// resumes at 13.
			runner.jumpToInstructionByIndex(endWhileIndex + 1);
		}
		return FlowedInstructionRunResult.next;
	}
	
	/**
	 * Remembers the current corresponding instruction, which will be used to determine
	 * where to jump if the answer is false.
	 * @param id {@inheritDoc}
	 * @param instructionIndex {@inheritDoc}
	 * */
	@Override
	public void setCorrespondingInstruction(String id, int instructionIndex) {
		if (id.equals("endWhile")) {
			endWhileIndex = instructionIndex;
		} else {
			//defer to super implementation
			super.setCorrespondingInstruction(id, instructionIndex);
		}
	}
}
