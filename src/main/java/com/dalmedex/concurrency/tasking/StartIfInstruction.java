package com.dalmedex.concurrency.tasking;

/**
 * <p>An if instruction.</p> 
 * <p>Flowed if instructions require a question to decide whether to branch. The question
 * will be evaluated and the result indicates if the instruction should continue or not.</p>
 * */
public class StartIfInstruction extends BasicFlowedInstruction implements FlowedStartScopeInstruction {
	/**
	 * The index of the corresponding else statement.
	 * */
	private int elseIndex;
	
	/**
	 * The index of the endIf statement.
	 * */
	private int endIfIndex;
	
	/**
	 * The question to test in order to decide whether to keep on keepin on.
	 * */
	private FlowedMethods.Question question;
	
	/**
	 * Constructor
	 * @param question The question to ask.
	 * */
	public StartIfInstruction (FlowedMethods.Question question) {
		this.question = question;
		// -1 means not linked yet. The if block only jumps to the else when the else index is 0 or
		// more.
		this.elseIndex = -1;
		this.endIfIndex = -1;
	}
	
	/**
	 * Asks the question.
	 * @return The answer.
	 * */
	protected boolean answer() {
		return question.execute();
	}
	
	@Override
	public int getCorrespondingMiddleScopeIndex() {
		return elseIndex;
	}
	
	@Override
	public String getId() {
		return "startIf";
	}

	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.start;
	}

	/**
	 * If the answer is false, this code will jump past Else. If 
	 * this is not present, it will jump past EndIf.
	 * @param runner {@inheritDoc}
	 * @return {@inheritDoc}
	 * */
	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		// When the answer is true, nothing jumps and the body runs next.
		if (!answer()) {
			if (elseIndex >= 0) {
				// The jump skips the else marker itself. For example, with else at 5, execution
				// resumes at 6.
				runner.jumpToInstructionByIndex(elseIndex + 1);
			} else {
				// The jump skips the endIf marker. For example, with endIf at 9, execution resumes
				// at 10.
				runner.jumpToInstructionByIndex(endIfIndex + 1);
			}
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
		if (id.equals("else")) {
			elseIndex = instructionIndex;
		} else {
			if (id.equals("endIf")) {
				endIfIndex = instructionIndex;
			} else {
				//defer to super implementation
				super.setCorrespondingInstruction(id, instructionIndex);
			}
		}

	}

	
	
}
