package com.dalmedex.concurrency.tasking;

/**
 * <p>Runs an UnsafePlain flowed method and continues with the next instruction by default.</p>
 */
public class UnsafeDirectInstruction extends BasicUnsafePlainInstruction{

	public UnsafeDirectInstruction(FlowedMethods.UnsafePlain method) {
		super(method);
	}

	public UnsafeDirectInstruction(FlowedMethods.UnsafePlain method, String id) {
		super(method, id);
	}

	@Override
	protected String getDefaultId() {
		return "unsafedirect";
	}

	@Override
	protected FlowedInstructionRunResult getDefaultRunResult() {
		// After the method runs, the flow continues with the next instruction unless the method
		// changes the result.
		return FlowedInstructionRunResult.next;
	}
	
}
