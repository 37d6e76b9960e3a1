/*
 * Hands a flowed method's body to the Swing event dispatch thread: launch queues a Runnable with
 * SwingUtilities.invokeLater, and that Runnable later calls executeMethodFromLaunch with the same
 * runner.
 */
package com.dalmedex.concurrency.tasking;

import javax.swing.SwingUtilities;

/**
 * <p>Launches the method body on the Swing UI thread through SwingUtilities.invokeLater().</p> 
 * */
public class SwingUIInstruction extends AsyncLaunchInstruction {

	public SwingUIInstruction(FlowedMethods.Plain method,
			ResponseVesselProvider responseVesselProvider) {
		super(method, responseVesselProvider);
	}

	public SwingUIInstruction(FlowedMethods.Plain method,
			ResponseVesselProvider responseVesselProvider, String id) {
		super(method, responseVesselProvider, id);
	}

	@Override
	protected String getDefaultId() {
		return "ui";
	}

	@Override
	protected void launch(final FlowedRunner runner) {
		// invokeLater returns without waiting, so launch finishes before the method body runs.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				executeMethodFromLaunch(runner);
			}
		});
		
	}
	
}
