package com.dalmedex.concurrency.tasking;

/**
 * A simple channel. A single signal marks it as fully signalled.
 * */
public class SimpleFlowedChannel extends BasicFlowedChannel {
	/**
	 * Whether the channel has been signalled since the last reset.
	 * */
	private boolean signalled;
	
	/**
	 * Gets the signal state.
	 * @return Whether the channel has been signalled.
	 * */
	@Override
	public boolean getFullySignalled() {
		return signalled;
	}
	
	/**
	 * Clears the signal state.
	 * */
	@Override
	public void reset() {
		signalled = false;
	}
	
	/**
	 * Marks this channel as signalled and signals the parent, if any.
	 * */
	@Override
	public void signal() {
		// The flag is set before the parent is signalled, so anything the parent checks during
		// that call already sees this channel as signalled.
		signalled = true;
		if (getParent() != null) {
			getParent().signal();
		}
	}
}
