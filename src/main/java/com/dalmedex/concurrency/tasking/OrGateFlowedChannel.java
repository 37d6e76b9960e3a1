/*
 * Channel that is fully signalled as soon as any child is, and not fully signalled when it has no
 * children. Reset cascades to every child, and signals pass up to the parent.
 */
package com.dalmedex.concurrency.tasking;

public class OrGateFlowedChannel extends BasicFlowedChannel {

	@Override
	public boolean getFullySignalled() {
		boolean result = false;
		int index = size() - 1;
		while (result == false && index >= 0) { 
			result = get(index).getFullySignalled();
			index--;
		}
		return result;
	}

	/**
	 * Resets children but keeps them attached, unlike BasicParallelChannel, which only detaches
	 * itself.
	 */
	@Override
	public void reset() {
		for (int index = 0, count = size(); index < count; index++) {
			get(index).reset();
		}
	}
	
	@Override
	public void signal() {
		if (getParent() != null) {
			getParent().signal();			
		}
	}
	
}
