/*
 * Tree of signallable channels. Each channel has ordered children and at most one parent, reports
 * whether it is fully signalled, and can be reset.
 */
package com.dalmedex.concurrency.tasking;

public interface FlowedChannel extends FlowedSignallable {
	
	void add(FlowedChannel childChannel);
	void internalAdd(FlowedChannel childChannel);
	
	void remove(FlowedChannel childChannel);
	void internalRemove(FlowedChannel childChannel);
	
	int size();
	FlowedChannel get(int index);
	
	FlowedChannel getParent();
	void internalSetParent(FlowedChannel parentChannel);
	void setParent(FlowedChannel parentChannel);
	
	/**
	 * Gate channels compute this from their children, for example with all-of or any-of rules.
	 */
	boolean getFullySignalled();	
	
	/**
	 * Shown gate channels reset differently: one detaches from its parent, another resets its
	 * children.
	 */
	void reset();
	
	@Override
	void signal();

}
