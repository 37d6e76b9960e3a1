/*
 * A base instruction with no scope: running it moves on to the next instruction, and any attempt
 * to pair it with another instruction throws, so pairing succeeds only where a subclass overrides
 * it.
 */
package com.dalmedex.concurrency.tasking;

public abstract class BasicFlowedInstruction implements FlowedInstruction
	{
	@Override
	public FlowedInstructionRunResult run( FlowedRunner runner )
		{
		return FlowedInstructionRunResult.next;
		}
	
	@Override
	public abstract String getId( );
	
	@Override
	public FlowedInstructionScopeType getScopeType( )
		{
		return FlowedInstructionScopeType.none;
		}

	@Override
	public void setCorrespondingInstruction(
		String id,
		int index )
		{
		throw new IllegalArgumentException(
			getClass( ).getName( )
				+ "::setCorrespondingInstruction was given "
				+ id
				+ " @"
				+ String.valueOf( index )
				+ " as a mismatched instruction for "
				+ getId( ) );
		}
	}
