/*
 * Works like the AND gate above, except that a channel with no children counts as fully signalled.
 */
package com.dalmedex.concurrency.tasking;

public class AndGateTrueIfEmptyFlowedChannel extends AndGateFlowedChannel
	{
	@Override
	public boolean getFullySignalled( )
		{
		if ( size( ) == 0 )
			{
			return true;
			}
		else
			{
			return super.getFullySignalled( );
			}
		}
	}
