/*
 * Something that can be signalled; channels extend it to pass signals up.
 */
package com.dalmedex.concurrency.tasking;

public interface FlowedSignallable {

	void signal();
	
}
