/*
 * Exercises the doParallel / doEnd blocks of ParallelCapableFlowedTask: how a block's gate waits
 * for answers under signalAll or signalAny, how answered vessels are dequeued, how a bounded block
 * limits allocation, and how errors from answers or from block steps travel to a try, to the
 * caller or out of the flow. Each test builds its flow in initializeFlow, runs it through the base
 * class and then checks the outcome, the shared sum field and the log.
 */
package com.dalmedex.concurrency.tasking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ParallelJobsTest extends FlowTestBase {
	/**
	 * Totals answers across every sumDequeued call in one test, so two blocks can add to one
	 * figure; JUnit 4 makes a fresh instance per test, so it starts at zero.
	 */
	private int sum;

	/** Hands each allocated vessel to its own thread, which answers with the square. */
	private void launchSquares(ParallelCapableFlowedTask task, int... numbers) {
		for (final int number : numbers) {
			// The Object cast makes the value fit an Object-typed vessel, and sumDequeued casts it
			// back to Integer; the inputs 1, 2, 3 give the answers 1, 4 and 9.
			setLater(task.allocateParallelResponseVessel(), (Object) (number * number));
		}
	}

	/** Adds up every answer the current block has received so far. */
	private void sumDequeued(ParallelCapableFlowedTask task) throws Throwable {
		ResponseVessel<Object> vessel;
		// Ends when dequeue gives null, which happens once no answered vessel is left in the
		// block.
		while ((vessel = task.dequeueParallelResponseVessel()) != null) {
			sum += (Integer) vessel.getValue();
		}
	}

	@Test
	public void signalAllWaitsForEveryAnswerAndDequeuesThemAll() {
		Object result = startAndAwait(new ParallelCapableFlowedTask("all", response) {
			@Override
			protected void initializeFlow() {
				doParallel(ParallelSignalMode.signalAll);
				// Under signalAll the next direct step runs only after all three answers arrive,
				// so the loop sees 1 + 4 + 9 = 14.
				doAsync(() -> launchSquares(this, 1, 2, 3));
				doDirect((FlowedMethods.UnsafePlain) () -> sumDequeued(this));
				doEnd();
			}
		});
		assertEquals(Boolean.TRUE, result);
		assertEquals(14, sum);
	}

	@Test
	public void asyncOrDirectInABlockPausesOnlyUntilTheBlockIsAnswered() {
		CountingExecutor executor = new CountingExecutor();
		Object result = startAndAwait(new ParallelCapableFlowedTask("asyncOrDirect", executor, response) {
			@Override
			protected void initializeFlow() {
				doParallel(ParallelSignalMode.signalAll);
				// The value is set before the step returns, so this vessel is already answered
				// when the flow moves on.
				doAsyncOrDirect(() -> allocateParallelResponseVessel().setValue(1));
				// Together with the first step this gives 1 + 4 + 9 = 14, the same total as the
				// plain doAsync case.
				doAsyncOrDirect(() -> launchSquares(this, 2, 3));
				doDirect((FlowedMethods.UnsafePlain) () -> sumDequeued(this));
				doEnd();
			}
		});
		assertEquals(Boolean.TRUE, result);
		assertEquals(14, sum);
		// The first step goes straight on, and only the second one pauses and resumes.
		assertEquals(2, executor.runs.get());
	}

	@Test
	public void anAsyncStepAfterABlockWaitsOnlyForItsOwnAnswer() {
		Object result = startAndAwait(new ParallelCapableFlowedTask("after", response) {
			private ResponseVessel<Integer> own;

			// Each run replaces own with a new vessel, so the read at the end sees the second
			// request's answer.
			private FlowedMethods.Plain askForSeven() {
				return () -> setLater(own = newResponseVessel(), 7);
			}

			@Override
			protected void initializeFlow() {
				// The outer signalAny block has nothing allocated yet, so its gate is never signalled.
				doParallel(ParallelSignalMode.signalAny);
				doParallel(ParallelSignalMode.signalAll);
				doAsync(() -> launchSquares(this, 1, 2));
				doDirect((FlowedMethods.UnsafePlain) () -> sumDequeued(this));
				doEnd();
				// Inside the outer block but outside the inner one, this step waits on its own
				// vessel rather than on the block's gate.
				doAsync(askForSeven());
				// This square is allocated in the outer block, so only the later dequeue inside
				// that block picks it up.
				doAsync(() -> launchSquares(this, 3));
				doDirect((FlowedMethods.UnsafePlain) () -> sumDequeued(this));
				doEnd();
				doAsync(askForSeven());
				doDirect((FlowedMethods.Plain) () -> log.add("read " + own.getValue()));
			}
		});
		assertEquals(Boolean.TRUE, result);
		// The inner block gives 1 + 4 = 5, and the outer block adds 9, giving 14.
		assertEquals(14, sum);
		assertEquals(Collections.singletonList("read 7"), log);
	}

	@Test
	public void signalAnyResumesOnTheFirstAnswer() throws InterruptedException {
		final CountDownLatch release = new CountDownLatch(1);
		Object result = startAndAwait(new ParallelCapableFlowedTask("any", response) {
			@Override
			protected void initializeFlow() {
				doParallel(ParallelSignalMode.signalAny);
				doAsync(() -> {
					setLater(allocateParallelResponseVessel(), (Object) "first");
					final ResponseVessel<Object> late = allocateParallelResponseVessel();
					// The late answer stays unset until the latch is released, which happens only
					// after the flow has finished, so the block resumes on "first" alone.
					new Thread(() -> {
						try {
							release.await();
						} catch (InterruptedException e) {
							return;
						}
						late.setValue("late");
					}).start();
				});
				doDirect((FlowedMethods.UnsafePlain) () -> {
					log.add((String) dequeueParallelResponseVessel().getValue());
					// The second vessel is still unanswered, so dequeue gives null, logged by
					// String.valueOf as "null".
					log.add(String.valueOf(dequeueParallelResponseVessel()));
				});
				doEnd();
			}
		});
		// Lets the waiting thread set its answer; by then the flow is over, so the log stays as it
		// was.
		release.countDown();
		assertEquals(Boolean.TRUE, result);
		assertEquals(Arrays.asList("first", "null"), log);
	}

	@Test
	public void aBoundedBlockAllocatesNoMoreThanItsMaximumAndADequeueFreesASlot() {
		startAndAwait(new ParallelCapableFlowedTask("bounded", response) {
			@Override
			protected void initializeFlow() {
				// The second argument caps the block at two allocated vessels at a time.
				doParallel(ParallelSignalMode.signalAll, 2);
				doAsync(() -> {
					while (canAllocateParallelResponseVessel()) {
						allocateParallelResponseVessel().setValue("answer");
						log.add("allocated");
					}
					// With both slots taken, allocation gives null, which is logged as "more
					// null".
					log.add("more " + allocateParallelResponseVessel());
				});
				doDirect((FlowedMethods.UnsafePlain) () -> {
					// Removing one answered vessel frees a slot, so canAllocate becomes true
					// again.
					dequeueParallelResponseVessel();
					log.add("freed " + canAllocateParallelResponseVessel());
				});
				doEnd();
			}
		});
		assertEquals(Arrays.asList("allocated", "allocated", "more null", "freed true"), log);
	}

	/**
	 * Builds a flow whose single parallel answer is an error; the manual flag decides whether
	 * dequeue hands that vessel back or throws its error.
	 */
	private ParallelCapableFlowedTask failingAnswer(final boolean manual, ResponseVessel<Object> done) {
		ParallelCapableFlowedTask task = new ParallelCapableFlowedTask("failing", done) {
			@Override
			protected void initializeFlow() {
				doParallel(ParallelSignalMode.signalAll);
				doAsync(() -> allocateParallelResponseVessel().setError(new IllegalStateException("answer failed")));
				doDirect((FlowedMethods.UnsafePlain) () -> log.add("dequeued " + dequeueParallelResponseVessel().getError().getMessage()));
				doEnd();
			}
		};
		task.setManualParallelErrors(manual);
		return task;
	}

	@Test
	public void aDequeuedErrorIsThrownUnlessErrorsAreManual() throws InterruptedException {
		// With manual errors, dequeue returns the failed vessel, the step logs its message and the
		// flow still ends with TRUE.
		assertEquals(Boolean.TRUE, startAndAwait(failingAnswer(true, response)));
		assertEquals(Collections.singletonList("dequeued answer failed"), log);

		// A new vessel is needed because the first run already answered the shared response.
		SynchronousResponseVessel<Object> done = new SynchronousResponseVessel<Object>();
		ParallelCapableFlowedTask task = failingAnswer(false, done);
		task.start();
		done.plainAwait();
		assertEquals("answer failed", task.getUnhandledError().getMessage());
		// The throwing dequeue stops the step before log.add, so only the first run's entry is
		// there.
		assertEquals(1, log.size());
	}

	@Test
	public void anErrorInABlockReachesTheEnclosingTry() {
		Object result = startAndAwait(new ParallelCapableFlowedTask("caught", response) {
			@Override
			protected void initializeFlow() {
				doTry();
				doParallel(ParallelSignalMode.signalAll);
				// The thrown error skips the rest of the block and lands in the catch, which logs
				// "caught in block" before "after" runs.
				doDirect(raise("in block"));
				doDirect(mark("skipped"));
				doEnd();
				doCatch();
				doHandleError(recordError());
				doEnd();
				doDirect(mark("after"));
			}
		});
		assertEquals(Boolean.TRUE, result);
		assertEquals(Arrays.asList("caught in block", "after"), log);
	}

	@Test
	public void aTryAroundABlockThatEndsWellStillCatchesLaterErrors() {
		Object result = startAndAwait(new ParallelCapableFlowedTask("after block", response) {
			@Override
			protected void initializeFlow() {
				doTry();
				doParallel(ParallelSignalMode.signalAny);
				doDirect(mark("in block"));
				doEnd();
				// After doEnd there is no open block, so this dequeue throws, and the still-open
				// try catches it.
				doDirect((FlowedMethods.UnsafePlain) () -> dequeueParallelResponseVessel());
				doCatch();
				doHandleError(recordError());
				doEnd();
			}
		});
		assertEquals(Boolean.TRUE, result);
		assertEquals(Arrays.asList("in block", "caught ParallelCapableFlowedTask cannot dequeue a parallel response "
				+ "holder outside of a doParallel() / doEnd() block."), log);
	}

	@Test
	public void anErrorInABlockWithNoTryEndsTheFlowUnhandled() throws InterruptedException {
		ParallelCapableFlowedTask task = new ParallelCapableFlowedTask("unhandled", response) {
			@Override
			protected void initializeFlow() {
				doParallel(ParallelSignalMode.signalAll);
				doDirect(raise("in block"));
				doEnd();
				doDirect(mark("after"));
			}
		};
		task.start();
		response.plainAwait();
		// The error ends the flow by failing the response with the same error object, and "after"
		// never runs.
		assertSame(response.getError(), task.getUnhandledError());
		assertEquals("in block", response.getError().getMessage());
		assertTrue(log.isEmpty());
	}
}
