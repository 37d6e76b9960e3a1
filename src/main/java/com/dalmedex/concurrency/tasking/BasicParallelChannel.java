/*
 * Gates a set of child channels and answers whether the gate is fully signalled, by a rule chosen
 * at construction. In signalAll mode every child must be fully signalled. In signalAny mode one
 * child is enough. A signal is passed straight up to the parent, and reset only detaches this
 * channel from its parent, leaving its children as they are.
 */
package com.dalmedex.concurrency.tasking;

public class BasicParallelChannel extends BasicFlowedChannel { 
	
	/**
	 * Chooses which rule getFullySignalled applies. It is fixed for the life of the channel.
	 */
	private ParallelSignalMode parallelSignalMode;
	
	
	public BasicParallelChannel(ParallelSignalMode parallelSignalMode) { 
		this.parallelSignalMode = parallelSignalMode;
	}
	
	@Override
	public boolean getFullySignalled() {
		boolean result;
		int index;
		// With no children, signalAll yields true and signalAny yields false, because neither loop
		// body runs.
		switch(parallelSignalMode) {
			case signalAll:
				result = true;
				index = size() - 1;
				// Scans from the last child down and stops at the first child that is not fully
				// signalled. With children [done, pending, done], it checks index 2, then index 1,
				// and returns false.
				while (result && index >= 0) { 
					result = get(index).getFullySignalled();
					index--;
				}
				break;
			case signalAny:
				result = false;
				index = size() - 1;
				// Stops at the first fully signalled child found from the end, so children after
				// it in the scan are never queried.
				while (result == false && index >= 0) { 
					result = get(index).getFullySignalled();
					index--;
				}
				break;
			default:
				throw new IllegalStateException("BasicParallelChannel is missing a case.");
			
		}
		return result;
	}

	@Override 
	public void reset() { 
		// Children are not reset or removed here; the channel is only unhooked from its parent.
		if (this.getParent() != null) {
			setParent(null);
		}
	}

	@Override
	public void signal() {
		if (getParent() != null) {
			getParent().signal();
		}
	}
}
