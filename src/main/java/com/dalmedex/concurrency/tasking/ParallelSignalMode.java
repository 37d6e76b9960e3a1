package com.dalmedex.concurrency.tasking;

/**
 * Signal mode of a parallel block: signal on any child's signal, or wait until all children have signalled.
 * */
public enum ParallelSignalMode {
	/**
	 * Signal as soon as any parallel child signals.
	 * */
	signalAny,
	/**
	 * Wait for all parallel children to signal before signalling.
	 * */
	signalAll
}
