/*
 * Response vessel that, when signalled, first hands itself to its listener and then signals its
 * channel. This lets a parallel context queue the vessel before the gate channel hears about the
 * signal.
 */
package com.dalmedex.concurrency.tasking;

public class BasicParallelResponseVessel<T> extends BasicFlowedResponseVessel<T> {
	
	private ResponseVesselListener<T> listener;

	public BasicParallelResponseVessel(FlowedChannel channel, Object signalLock, ResponseVesselListener<T> listener) {
		super(channel, signalLock);
		this.listener = listener;
	}
	
	@Override
	public FlowedChannel getChannel() { 
		return super.getChannel();
	}
	
	@Override
	protected void internalSignal() {
		// Calls the listener before the channel signal, so the vessel is already queued when the
		// parent is notified.
		listener.doAction(this);
		this.getChannel().signal();
	}
}
