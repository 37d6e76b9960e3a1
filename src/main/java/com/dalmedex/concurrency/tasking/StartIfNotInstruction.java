package com.dalmedex.concurrency.tasking;

/**
 * <p>A flowed ifNot block. An if block with the answer inverted.</p>
 * */
public class StartIfNotInstruction extends StartIfInstruction {
	/**
	 * Constructor
	 * @param question The question to ask.
	 * */
	public StartIfNotInstruction(FlowedMethods.Question question) {
		super(question);
	}

	/**
	 * Inverts the logic of super to avoid running if the answer is true.
	 * @return Whether the inverse is true or not.
	 * */
	@Override
	protected boolean answer() {
		// Only the answer is inverted. Jump targets and matching ids stay those of the if
		// instruction.
		return !super.answer();
	}
	
	@Override
	public String getId() {
		return "startIfNot";
	}

}
