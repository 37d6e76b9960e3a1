/*
 * Checks the steps that pause a flow until an answer or an error arrives: doAsync in both task
 * kinds, doAsyncOrDirect, an instruction run on the Swing event thread, and an async instruction
 * whose worker signals an error. Flows keep the vessel they wait on in the answer field, so after
 * a flow ends the test can read the value the flow saw.
 */
package com.dalmedex.concurrency.tasking;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class AsyncJobsTest extends FlowTestBase {
	private ResponseVessel<Integer> answer;

	/** The same flow for either kind of task: ask for an answer, pause, then read it. */
	private void buildAsyncFlow(final BasicFlowedTask task) {
		task.doAsync(() -> {
			// The vessel is answered about 50 ms later on another thread, so the flow has already
			// paused and must resume before it logs "after".
			answer = task.newResponseVessel();
			setLater(answer, 42);
		});
		task.doDirect(mark("after"));
	}

	@Test
	public void anAsyncStepPausesAndResumesInEitherKindOfTask() {
		BasicFlowedTask basic = new BasicFlowedTask("basic", response) {
			@Override
			protected void initializeFlow() {
				buildAsyncFlow(this);
			}
		};
		assertEquals(Boolean.TRUE, startAndAwait(basic));
		assertEquals(Integer.valueOf(42), answer.getValue());

		// The parallel task needs its own vessel, because response already holds the first task's
		// result and a vessel takes only one.
		SynchronousResponseVessel<Object> done = new SynchronousResponseVessel<Object>();
		new ParallelCapableFlowedTask("parallel", done) {
			@Override
			protected void initializeFlow() {
				buildAsyncFlow(this);
			}
		}.start();
		done.await();
		assertEquals(Boolean.TRUE, done.getValue());
		assertEquals(Integer.valueOf(42), answer.getValue());
		assertEquals(Arrays.asList("after", "after"), log);
	}

	/**
	 * Returns how many runs the flow handed to the executor. It is 1 when the vessel is answered
	 * before the step ends, so the flow goes straight on, and 2 when the flow must pause and
	 * resume.
	 */
	private int asyncOrDirect(final boolean alreadyAnswered) {
		CountingExecutor executor = new CountingExecutor();
		SynchronousResponseVessel<Object> done = new SynchronousResponseVessel<Object>();
		new BasicFlowedTask("asyncOrDirect", executor, done) {
			@Override
			protected void initializeFlow() {
				doAsyncOrDirect(() -> {
					answer = newResponseVessel();
					if (alreadyAnswered) {
						answer.setValue(7);
					} else {
						setLater(answer, 7);
					}
				});
				doDirect((FlowedMethods.Plain) () -> log.add("read " + answer.getValue()));
			}
		}.start();
		done.await();
		return executor.runs.get();
	}

	@Test
	public void asyncOrDirectPausesOnlyWhenAnAnswerIsMissing() {
		assertEquals(1, asyncOrDirect(true));
		assertEquals(2, asyncOrDirect(false));
		assertEquals(Arrays.asList("read 7", "read 7"), log);
	}

	@Test
	public void aSwingStepRunsOnTheEventThreadAndItsErrorReachesTheHandlers() {
		Object result = startAndAwait(new BasicFlowedTask("swing", response) {
			@Override
			protected void initializeFlow() {
				// The first instruction logs whether it ran on the event thread. The second throws
				// inside the try, so the marked step is skipped and the catch logs "caught ui
				// failed".
				getFlow().add(new SwingUIInstruction(
						() -> log.add("on event thread " + SwingUtilities.isEventDispatchThread()), this));
				doTry();
				getFlow().add(new SwingUIInstruction(raise("ui failed"), this));
				doDirect(mark("skipped"));
				doCatch();
				doHandleError(recordError());
				doEnd();
			}
		});
		assertEquals(Boolean.TRUE, result);
		assertEquals(Arrays.asList("on event thread true", "caught ui failed"), log);
	}

	@Test
	public void anErrorSignalledByAsyncWorkReachesTheHandlers() {
		Object result = startAndAwait(new BasicFlowedTask("signaller", response) {
			@Override
			protected void initializeFlow() {
				doTry();
				// The worker signals the error before it answers the vessel the step waits on. The
				// expected log shows that the flow takes the catch and never reaches the marked
				// step.
				getFlow().add(new ErrorSignallableAsyncInstruction(signaller -> {
					final ResponseVessel<Boolean> done = newResponseVessel();
					new Thread(() -> {
						signaller.signalError(new IllegalStateException("worker failed"));
						done.setValue(false);
					}).start();
				}));
				doDirect(mark("skipped"));
				doCatch();
				doHandleError(recordError());
				doEnd();
			}
		});
		assertEquals(Boolean.TRUE, result);
		assertEquals(Collections.singletonList("caught worker failed"), log);
	}
}
