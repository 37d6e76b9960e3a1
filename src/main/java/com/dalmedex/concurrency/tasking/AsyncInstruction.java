/*
 * A plain method instruction with the default id "async" whose default run result is signal, which
 * makes the runner stop and report async completion to its provider.
 */
package com.dalmedex.concurrency.tasking;

public class AsyncInstruction extends BasicPlainInstruction
	{
	public AsyncInstruction( FlowedMethods.Plain method )
		{
		super( method );
		}

	public AsyncInstruction( FlowedMethods.Plain method, String id )
		{
		super( method, id );
		}

	@Override
	protected String getDefaultId( )
		{
		return "async";
		}

	@Override
	protected FlowedInstructionRunResult getDefaultRunResult( )
		{
		return FlowedInstructionRunResult.signal;
		}
	}
