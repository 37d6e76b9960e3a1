/*
 * Or-gate that also counts as fully signalled when it has no children at all.
 */
package com.dalmedex.concurrency.tasking;

public class OrGateTrueIfEmptyFlowedChannel extends OrGateFlowedChannel {

	@Override
	public boolean getFullySignalled() {
		if (this.size() == 0) { 
			return true;
		}
		return super.getFullySignalled();
	}

}
