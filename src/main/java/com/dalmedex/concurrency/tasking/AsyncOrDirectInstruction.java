/*
 * A plain method instruction with the default id "asyncOrDirect" whose default result is
 * possibleSignal, so the runner keeps going if every awaited response is already in and otherwise
 * pauses for them.
 */
package com.dalmedex.concurrency.tasking;

public class AsyncOrDirectInstruction extends BasicPlainInstruction
	{
	public AsyncOrDirectInstruction( FlowedMethods.Plain method )
		{
		super( method );
		}

	public AsyncOrDirectInstruction( FlowedMethods.Plain method, String id )
		{
		super( method, id );
		}

	@Override
	protected String getDefaultId( )
		{
		return "asyncOrDirect";
		}

	@Override
	protected FlowedInstructionRunResult getDefaultRunResult( )
		{
		return FlowedInstructionRunResult.possibleSignal;
		}
	}
