/*
 * Role of an instruction in a block: opener, middle such as else, catch or finally, or closer.
 */
package com.dalmedex.concurrency.tasking;

public enum FlowedInstructionScopeType { 
	none,
	start,
	middle,
	end;
}
