package com.dalmedex.concurrency.tasking;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Tracks the response vessels of one parallel block. A maximumAllocations of zero means unbounded,
 * and availableAllocations then counts down from zero. Each dequeue gives one allocation back.
 */
public class BasicParallelContext implements FlowedParallelContext {

	// Lock for the entire context
	private Object parallelContextLock;
	
	// Used internally.  Whenever a ResponseVessel is allocated, a local FlowedChannel
	// is added as a child to this one.
	private FlowedChannel parallelResultGateChannel;
	
	private int maximumAllocations;
	private int availableAllocations;

	private Queue<ResponseVessel<Object>> responseHolders = new LinkedList<ResponseVessel<Object>>();
	
	public BasicParallelContext(ParallelSignalMode parallelSignalMode, Object parallelContextLock) { 
		parallelResultGateChannel = new BasicParallelChannel(parallelSignalMode);
		this.parallelContextLock = parallelContextLock;
		maximumAllocations = StartParallelInstruction.UNLIMITED_HOLDERS;
		availableAllocations = 0;
	}

	public BasicParallelContext(ParallelSignalMode parallelSignalMode, Object parallelContextLock, int maximumAllocations) {
		parallelResultGateChannel = new BasicParallelChannel(parallelSignalMode);
		this.parallelContextLock = parallelContextLock;		
		this.maximumAllocations = maximumAllocations;
		availableAllocations = maximumAllocations;
	}
	
	@Override
	public ResponseVessel<Object> allocateResponseVessel(Object signalLock) {
		// A bounded context returns null once every allocation is taken, so test
		// canAllocateResponseVessel first.
		if (maximumAllocations != StartParallelInstruction.UNLIMITED_HOLDERS && availableAllocations == 0) {
			return null;
		}
		availableAllocations--;
		
		FlowedChannel channel = new SimpleFlowedChannel();
		// Each vessel gets its own child under the gate, so the gate's signal mode decides when
		// the block counts as complete.
		parallelResultGateChannel.add(channel);
		return new BasicParallelResponseVessel<Object>(channel, signalLock, new ResponseVesselListener<Object>() {
				@Override
				public void doAction(ResponseVessel<Object> holder) { 
					// A vessel joins this queue when it signals, so the queue holds finished
					// responses in signal order.
					responseHolders.add(holder);
				}
			});
	}

	@Override
	public boolean anyResponses() {
		return responseHolders.size() > 0;
	}

	@Override
	public boolean anyResponsesOutstanding() {
		// Unbounded: any negative value means something was allocated. For example, two
		// allocations leave -2.
		if (maximumAllocations == StartParallelInstruction.UNLIMITED_HOLDERS) {
			return availableAllocations < 0;
		}
		// Bounded: for example, a maximum of 4 with 1 available means 3 are outstanding.
		return availableAllocations < maximumAllocations;
	}

	@Override
	public boolean canAllocateResponseVessel() {
		if (maximumAllocations == StartParallelInstruction.UNLIMITED_HOLDERS) {
			return true;
		}
		
		boolean result;
		synchronized(parallelContextLock) {
			result = availableAllocations > 0;
		}
		return result;
	}

	@Override
	public ResponseVessel<Object> dequeueResponseVessel() { 
		if (!this.anyResponses()) { 
			return null;
		}
		// remove it from the queue; its allocation is no longer outstanding, and a bounded
		// context may allocate in its place
		ResponseVessel<Object> result = responseHolders.remove();
		availableAllocations++;

		// then remove it from the waiting gate.
		if (result instanceof BasicParallelResponseVessel) { 
			BasicParallelResponseVessel<Object> castResult = (BasicParallelResponseVessel<Object>)result;
			
			FlowedChannel associatedChannel = castResult.getChannel();			
			
			// The channel is found by identity, searching from the end. A channel already gone
			// from the gate is not removed again.
			int index = parallelResultGateChannel.size() - 1;
			while (index >= 0 && parallelResultGateChannel.get(index) != associatedChannel) { 
				index--;
			}
			if (index >= 0) { 
				parallelResultGateChannel.remove(associatedChannel);
			}
		} else { 
			// Only BasicParallelResponseVessel exposes the channel needed to clear its entry from
			// the gate.
			throw new IllegalStateException("BasicParallelContext cannot use non-parallel response vessel types.");
		}
		return result;
	}
	
	@Override
	public FlowedChannel getParentChannel() {
		return parallelResultGateChannel;
	}

}
