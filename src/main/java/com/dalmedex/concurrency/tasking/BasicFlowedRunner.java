/*
 * Steps through a tied-off flow one instruction at a time, acts on each run result and reports the
 * outcome to the provider. An exception from an instruction turns into a raised error state. The
 * loop then pops handlers and gives each one the last error, and when none are left it reports the
 * error as unhandled. The loop returns when the flow ends, stops or pauses for async responses,
 * and a later run resumes from the saved index.
 */
package com.dalmedex.concurrency.tasking;

import java.util.ArrayList;
import java.util.List;

public class BasicFlowedRunner
	implements FlowedRunner, FlowedErrorSignaller
	{
	/**
	 * The index of the next instruction to run; it persists across calls to run, so a paused flow
	 * resumes where it left off.
	 */
	private int currentInstructionIndex;
	/**
	 * The index of the instruction that is running or ran last; it is -1 before the first run and
	 * equals the flow size at the end.
	 */
	private int runningInstructionIndex = -1;
	private FlowedErrorState errorState;
	private List< FlowedErrorHandler > errorHandlerList =
		new ArrayList< FlowedErrorHandler >( );
	private FlowedFlow flow;
	private Throwable lastError;
	private FlowedProvider provider;

	public BasicFlowedRunner(
		FlowedFlow flow,
		FlowedProvider provider )
		{
		super( );
		
		if ( flow == null )
			{
			throw new IllegalArgumentException(
				"BasicFlowedRunner"
					+ " requires a flow" );
			}
		
		if ( provider == null )
			{
			throw new IllegalArgumentException(
				"BasicFlowedRunner"
					+ " required a provider" );
			}
		
		this.flow = flow;
		this.provider = provider;
		}
	
	@Override
	public FlowedErrorState getErrorState( )
		{
		return errorState;
		}
	
	@Override
	public Throwable getLastError( )
		{
		return lastError;
		}
	
	@Override
	public int getRunningInstructionIndex( )
		{
		return runningInstructionIndex;
		}
	
	@Override
	public void jumpToInstructionByIndex( int index )
		{
		currentInstructionIndex = index;
		}
	
	@Override
	public void pushHandler( FlowedErrorHandler handler )
		{
		if ( handler == null )
			{
			throw new IllegalArgumentException(
				"BasicFlowedRunner"
					+ "::pushHandler requires a handler" );
			}
		
		errorHandlerList.add( handler );
		}
	
	@Override
	public FlowedErrorHandler popHandler( )
		{
		if ( errorHandlerList.size( ) == 0 )
			{
			return null;
			}
		else
			{
			FlowedErrorHandler result = errorHandlerList.get(
				errorHandlerList.size( ) - 1 );
			errorHandlerList.remove( errorHandlerList.size( ) - 1 );
			return result;
			}
		}
	
	@Override
	public void run( )
		{
		if ( !flow.isDone( ) )
			{
			throw new IllegalStateException(
				"BasicFlowedRunner"
					+ "::run cannot be run on a flow "
					+ "that is not tied off" );
			}
		
		boolean continueRunning = true;
		while ( continueRunning )
			{
			if ( errorState == FlowedErrorState.raised )
				{
				FlowedErrorHandler handler = popHandler( );
				if ( handler == null )
					{
					continueRunning = false;
					provider.flowUnhandledError( lastError );
					}
				else
					{
					// If the handler leaves the state raised, the next pass of the loop pops the
					// next handler.
					handler.handleError( this, lastError );
					continue;
					}
				}
			else if ( currentInstructionIndex >= flow.getSize( ) )
				{
				// done
				runningInstructionIndex = currentInstructionIndex;
				continueRunning = false;
				if ( provider.isStopRequested( ) )
					{
					provider.flowStopped( );
					}
				else
					{
					provider.flowDone( );
					}
				}
			else
				{
				try
					{
					FlowedInstruction instructionToRun =
						flow.get( currentInstructionIndex );
					// The index is advanced before running, so an instruction that jumps overrides
					// the default step to the following instruction.
					runningInstructionIndex = currentInstructionIndex;
					++currentInstructionIndex;
					FlowedInstructionRunResult runResult =
						instructionToRun.run( this );
					
					switch ( runResult )
						{
						case next:
							// A result of next while a reactivation channel exists means something
							// prepared for a delayed response without pausing, and this is
							// rejected.
							if ( provider.hasReactivationChannel( ) )
								{
								throw new IllegalStateException(
									getClass( ).getName( )
										+ "::run is set to continue to "
										+ "the next instruction, "
										+ "but has a latch set up as "
										+ "though it were set to launch "
										+ "later. "
										+ "Please fix the instruction \""
										+ instructionToRun.getId( )
										+ "\" "
										+ "to not expect a delayed "
										+ "result or use an instruction "
										+ "type that expects a delayed "
										+ "result." );
								}
							break;
							
						case possibleSignal:
							// If every awaited response has already arrived, the channel is
							// dropped and the loop carries on; otherwise the runner pauses and
							// tells the provider.
							if ( provider.alreadyHasResponses( ) )
								{
								provider.disposeReactivationChannel( );
								}
							else
								{
								continueRunning = false;
								provider.flowAsyncDone( );
								}
							break;
							
						case signal:
							continueRunning = false;
							provider.flowAsyncDone( );
							break;
							
						case stop:
							continueRunning = false;
							provider.flowStopped( );
							break;

						default:
							break;
						}
					}
				catch ( Throwable t )
					{
					// This also catches throwables from the provider calls inside the try, and
					// they enter the handler stack.
					signalError( t );
					}
				}
			}
		}
	
	@Override
	public void setErrorState( FlowedErrorState errorState )
		{
		this.errorState = errorState;
		}
	
	@Override
	public void setLastError( Throwable lastError )
		{
		this.lastError = lastError;
		}
	
	@Override
	public void signalError( Throwable t )
		{
		setErrorState( FlowedErrorState.raised );
		setLastError( t );
		}
	}
