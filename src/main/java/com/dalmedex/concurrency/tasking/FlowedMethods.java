/*
 * Callback shapes that instructions wrap. Signallable receives an error signaller, UnsafePlain may
 * throw checked exceptions, Error receives the last error, and Question returns a boolean.
 */
package com.dalmedex.concurrency.tasking;

public class FlowedMethods {
	public interface Signallable {
		void execute(FlowedErrorSignaller errorSignaller);
	}
	
	public interface Plain {
		void execute();
	}
	
	public interface UnsafePlain {
		void execute() throws Throwable;
	}
	
	public interface Error {
		void execute(Throwable throwable);
	}
	
	public interface Question { 
		boolean execute();
	}
	
}
