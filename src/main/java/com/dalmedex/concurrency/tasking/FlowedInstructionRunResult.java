package com.dalmedex.concurrency.tasking;

/**
 * Returned by each run to tell the runner whether to continue, wait for a signal, or stop.
 */
public enum FlowedInstructionRunResult { 
	next, 	// continue execution until end of list or signal; normal operation
	signal, // signal and wait for reply
	possibleSignal, // instruction cannot confirm if it is signalling.  This occurs when 
					// upstream instruction may signal or may not due to condition or parallelism.
	stop;	// stop all execution
}
