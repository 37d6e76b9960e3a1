/*
 * Bookkeeping for one parallel block. It allocates response vessels, queues the ones that respond,
 * and exposes the gate channel they sit under.
 */
package com.dalmedex.concurrency.tasking;

public interface FlowedParallelContext { 

	ResponseVessel<Object> allocateResponseVessel(Object signalLock);
	boolean anyResponses();
	boolean anyResponsesOutstanding();	
	boolean canAllocateResponseVessel();
	ResponseVessel<Object> dequeueResponseVessel();
	FlowedChannel getParentChannel();
	
}
