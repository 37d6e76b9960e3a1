/*
 * Builds an ordered instruction list and pairs up scope instructions as they are appended. A stack
 * of indices tracks the open scopes: a start pushes itself, a middle links itself both ways with
 * each open entry back to the nearest start and is then pushed, and an end makes the same links
 * and pops those entries. After done confirms that the stack is empty, no more instructions can be
 * added, and the list is read by index.
 */
package com.dalmedex.concurrency.tasking;

import java.util.ArrayList;
import java.util.List;

public class BasicFlowedFlow implements FlowedFlow
	{
	private boolean done;
	/**
	 * Holds the indices into instructions of the starts and middles not yet closed by an end; the
	 * top entry is the innermost open scope.
	 */
	private List< Integer > instructionIndexStack =
		new ArrayList< Integer >( );
	private List< FlowedInstruction > instructions =
		new ArrayList< FlowedInstruction >( );
	
	@Override
	public void add( FlowedInstruction instruction )
		{
		if ( instruction == null )
			{
			throw new IllegalArgumentException(
				"BasicFlowedFlow"
					+ "::add requires an instruction" );
			}
		else if ( done )
			{
			throw new IllegalStateException(
				"BasicFlowedFlow"
					+ "::add cannot be called once the "
					+ "the instructions are tied off" );
			}
		
		instructions.add( instruction );
		int addedAt = instructions.size( ) - 1;
		FlowedInstruction otherInstruction = null;
		int stackIndex;
		switch ( instruction.getScopeType( ) )
			{
			case start:
				instructionIndexStack.add( addedAt );
				break;
				
			case middle:
				if ( instructionIndexStack.size( ) == 0 )
					{
					throw new IllegalStateException(
						"BasicFlowedFlow"
							+ "::add was given a middle instruction with no "
							+ "start instruction, id = \""
							+ instruction.getId( ) + "\"" );
					}
				
				// Walks down from the top, linking in both directions, until a start has been
				// linked. For example, with stack [2 start, 5 middle], a new middle at index 7
				// links with 5 and then 2, and the stack becomes [2, 5, 7].
				stackIndex = instructionIndexStack.size( ) - 1;
				do
					{
					int otherInstructionIndex =
						instructionIndexStack.get( stackIndex );
					otherInstruction =
						instructions.get( otherInstructionIndex );
					otherInstruction.setCorrespondingInstruction(
						instruction.getId( ), addedAt );
					instruction.setCorrespondingInstruction(
						otherInstruction.getId( ), otherInstructionIndex );
					
					--stackIndex;
					} while ( otherInstruction.getScopeType( )
						!= FlowedInstructionScopeType.start );
				
				instructionIndexStack.add( addedAt );
				break;
				
			case end:
				if ( instructionIndexStack.size( ) == 0 )
					{
					throw new IllegalStateException(
						"BasicFlowedFlow"
							+ "::add was given an end instruction with no "
							+ "middle instruction, id = \""
							+ instruction.getId( ) + "\"" );
					}
				
				// This is the same walk, except that each linked entry is popped. With stack [2,
				// 5, 7], an end at index 9 links with 7, 5 and 2 and leaves the stack empty.
				stackIndex = instructionIndexStack.size( ) - 1;
				do
					{
					int otherInstructionIndex =
						instructionIndexStack.get( stackIndex );
					otherInstruction =
						instructions.get( otherInstructionIndex );
					otherInstruction.setCorrespondingInstruction(
						instruction.getId( ), addedAt );
					instruction.setCorrespondingInstruction(
						otherInstruction.getId( ), otherInstructionIndex );
					
					instructionIndexStack.remove( stackIndex );
					--stackIndex;
					} while ( otherInstruction.getScopeType( )
						!= FlowedInstructionScopeType.start );
				break;
				
			case none:
				// needs no internal handling
				break;
				
			default:
				throw new IllegalStateException(
					"BasicFlowedFlow"
						+ "::add was given an instruction with an unknown "
						+ "scope type, id = \""
						+ instruction.getId( ) + "\"" );
			}
		}
	
	@Override
	public void done( )
		{
		// to completely tie off, every start
		// instruction must also have an end instruction
		if ( instructionIndexStack.size( ) > 0 )
			{
			throw new IllegalStateException(
				"BasicFlowedFlow"
					+ "::setDone cannot be set to done with "
					+ "unmatched instructions on the instruction stack, "
					+ "id = \""
					+ instructions
						.get( instructionIndexStack.get( 
							instructionIndexStack.size( ) - 1 ) )
						.getId( )
					+ "\"" );
			}
		done = true;
		}
	
	@Override
	public FlowedInstruction get( int index )
		{
		return instructions.get( index );
		}


	@Override
	public FlowedInstruction getPreviousStartInstruction( )
		{
		// Scans the stack from the top for the innermost open start and skips over middles; it
		// returns null when the stack is empty or holds no start.
		FlowedInstruction result = null;
		int index = instructionIndexStack.size( ) - 1;
		boolean match = false;
		if ( index >= 0 )
			{
			do
				{
				int otherInstructionIndex =
					instructionIndexStack.get( index );
				result =
					instructions.get( otherInstructionIndex );
				if ( result != null )
					{
					if ( result.getScopeType( )
						== FlowedInstructionScopeType.start )
						{
						match = true;
						}
					}

				if ( !match )
					{
					--index;
					}
				} while ( index >= 0 && !match );
			}

		// The index drops below zero only when no start was found, so the last middle examined is
		// not returned.
		if ( index < 0 )
			{
			return null;
			}
		else
			{
			return result;
			}
		}

	@Override
	public int getSize( )
		{
		return instructions.size( );
		}
	@Override
	public boolean isDone( )
		{
		return done;
		}
	}
