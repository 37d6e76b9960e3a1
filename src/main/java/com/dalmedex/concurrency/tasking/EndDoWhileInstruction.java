package com.dalmedex.concurrency.tasking;

public class EndDoWhileInstruction extends BasicFlowedInstruction { 
	
	private FlowedMethods.Question question;
	
	private int startDoWhileIndex = -1;
	
	public EndDoWhileInstruction(FlowedMethods.Question question) {
		if (question == null) { 
			throw new IllegalArgumentException("EndDoWhileInstruction requires an object that implements FlowedMethods::Question");
		}
		this.question = question;
	}
	
	@Override
	public String getId() {
		return "endDoWhile";
	}
	
	@Override
	public FlowedInstructionScopeType getScopeType() {
		return FlowedInstructionScopeType.end;
	}
	
	/**
	 * The loop repeats while the question returns true, jumping back to startDoWhile. A false
	 * answer falls through. The index stays -1 until paired.
	 */
	@Override
	public FlowedInstructionRunResult run(FlowedRunner runner) {
		if (question.execute()) { 
			runner.jumpToInstructionByIndex(startDoWhileIndex);
		}
		return FlowedInstructionRunResult.next;
	}
	
	@Override
	public void setCorrespondingInstruction(String id, int index) {
		if (id.equals("startDoWhile")) {
			this.startDoWhileIndex = index;
		} else { 
			super.setCorrespondingInstruction(id, index);
		}
	}

}
