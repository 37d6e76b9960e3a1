/*
 * Runner error state. EndFinally turns handled back into raised, and endCatch resets it to none.
 */
package com.dalmedex.concurrency.tasking;

public enum FlowedErrorState { 
	none,
	handled,
	raised;
}
