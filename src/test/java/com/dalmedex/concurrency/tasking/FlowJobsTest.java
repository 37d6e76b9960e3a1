/*
 * Checks the control flow of BasicFlowedTask: runs of direct steps, if/else, while and do-while
 * loops, try with catch or finally, stopping, nested scopes, and flows whose scopes don't pair up,
 * which start refuses. Each flow records its steps in the shared log, and the assertions compare
 * that trace. Helpers that build several flows in one test clear the log and give each flow its
 * own done vessel. The count field drives the loop questions.
 */
package com.dalmedex.concurrency.tasking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FlowJobsTest extends FlowTestBase {
	private int count;

	@Test
	public void sequentialFlowRunsPlainAndUnsafeStepsOnTheGivenExecutor() {
		CountingExecutor executor = new CountingExecutor();
		final FlowedMethods.UnsafePlain unsafe = () -> log.add("unsafe");
		Object result = startAndAwait(new BasicFlowedTask("sequence", executor, response) {
			@Override
			protected void initializeFlow() {
				doDirect(mark("plain"));
				doDirect(unsafe);
				doDirect(mark("last"));
			}
		});
		assertEquals(Boolean.TRUE, result);
		assertEquals(Arrays.asList("plain", "unsafe", "last"), log);
		// All three direct steps run within one hand-off to the executor, since none of them
		// pauses.
		assertEquals(1, executor.runs.get());
	}

	/**
	 * Builds if or if-not, with or without an else, around marks A and B, and returns a copy of
	 * the log. For ifNot true and answer true the question turns false, so B runs, then C.
	 */
	private List<String> branch(final boolean ifNot, final boolean withElse, final boolean answer) {
		log.clear();
		SynchronousResponseVessel<Object> done = new SynchronousResponseVessel<Object>();
		new BasicFlowedTask("branch", done) {
			@Override
			protected void initializeFlow() {
				if (ifNot) {
					doIfNot(() -> answer);
				} else {
					doIf(() -> answer);
				}
				doDirect(mark("A"));
				if (withElse) {
					doElse();
					doDirect(mark("B"));
				}
				doEnd();
				doDirect(mark("C"));
			}
		}.start();
		done.await();
		return Arrays.asList(log.toArray(new String[0]));
	}

	@Test
	public void branchesTakeTheBodyOrTheElse() {
		assertEquals(Arrays.asList("A", "C"), branch(false, true, true));
		assertEquals(Arrays.asList("B", "C"), branch(false, true, false));
		assertEquals(Arrays.asList("B", "C"), branch(true, true, true));
		assertEquals(Arrays.asList("A", "C"), branch(true, false, false));
		// With no else and a false answer, only C, after the end, runs.
		assertEquals(Collections.singletonList("C"), branch(false, false, false));
	}

	/**
	 * Builds either a while loop, with the question at the head, or a do-while loop, with the
	 * question closing the body, and counts up to 3. Returns how many times the body ran, which is
	 * the log length minus the final "after". Starting at 5, the while runs the body 0 times and
	 * the do-while runs it once.
	 */
	private int loop(final boolean doWhile, int start) {
		count = start;
		log.clear();
		SynchronousResponseVessel<Object> done = new SynchronousResponseVessel<Object>();
		new BasicFlowedTask("loop", done) {
			@Override
			protected void initializeFlow() {
				if (doWhile) {
					doDo();
				} else {
					doWhile(() -> count < 3);
				}
				doDirect((FlowedMethods.Plain) () -> {
					count++;
					log.add("body");
				});
				if (doWhile) {
					doWhile(() -> count < 3);
				} else {
					doEnd();
				}
				doDirect(mark("after"));
			}
		}.start();
		done.await();
		assertEquals("after", log.get(log.size() - 1));
		return log.size() - 1;
	}

	@Test
	public void loopsRepeatWhileTheQuestionIsTrue() {
		assertEquals(3, loop(false, 0));
		assertEquals(0, loop(false, 5));
		assertEquals(3, loop(true, 0));
		assertEquals(1, loop(true, 5));
	}

	@Test
	public void catchRunsOnlyOnAnErrorAndTheFlowGoesOn() {
		Object result = startAndAwait(new BasicFlowedTask("catch", response) {
			@Override
			protected void initializeFlow() {
				doTry();
				doDirect(mark("quiet"));
				doCatch();
				// Not run, because the try above finished without an error.
				doDirect(mark("not run"));
				doEnd();
				doTry();
				// The error skips the rest of the try and goes to the catch; the flow then carries
				// on.
				doDirect(raise("boom"));
				doDirect(mark("skipped"));
				doCatch();
				doHandleError(recordError());
				doEnd();
				doDirect(mark("after"));
			}
		});
		assertEquals(Boolean.TRUE, result);
		assertEquals(Arrays.asList("quiet", "caught boom", "after"), log);
	}

	@Test
	public void finallyRunsEitherWayAndRaisesTheErrorToTheNextHandler() {
		Object result = startAndAwait(new BasicFlowedTask("finally", response) {
			@Override
			protected void initializeFlow() {
				doTry();
				doDirect(mark("quiet"));
				doFinally();
				doDirect(mark("finally 1"));
				doEnd();
				doTry();
				// The inner try has a finally but no catch. So "finally 2" runs, and then the
				// error goes to the outer catch, skipping "skipped".
				doTry();
				doDirect(raise("boom"));
				doFinally();
				doDirect(mark("finally 2"));
				doEnd();
				doDirect(mark("skipped"));
				doCatch();
				doHandleError(recordError());
				doEnd();
			}
		});
		assertEquals(Boolean.TRUE, result);
		assertEquals(Arrays.asList("quiet", "finally 1", "finally 2", "caught boom"), log);
	}

	@Test
	public void anUnhandledErrorEndsTheFlowAndReachesTheTaskResponse() {
		BasicFlowedTask task = new BasicFlowedTask("unhandled", response) {
			@Override
			protected void initializeFlow() {
				doTry();
				doDirect(raise("boom"));
				doFinally();
				doDirect(mark("finally"));
				doEnd();
				doDirect(mark("after"));
			}
		};
		try {
			// With no catch, only the finally runs. The error then ends the flow, "after" never
			// runs, and await rethrows the error stored in response.
			startAndAwait(task);
			fail("await should throw the unhandled error");
		} catch (IllegalStateException expected) {
			assertEquals("boom", expected.getMessage());
		}
		assertSame(response.getError(), task.getUnhandledError());
		assertEquals(Collections.singletonList("finally"), log);
	}

	@Test
	public void requestStopEndsTheFlowAsStopped() {
		final BasicFlowedTask[] self = new BasicFlowedTask[1];
		self[0] = new BasicFlowedTask("stop", response) {
			@Override
			protected void initializeFlow() {
				// The step needs its own task, hence the one-slot array filled after construction.
				doDirect((FlowedMethods.Plain) () -> self[0].requestStop());
			}
		};
		// A stopped flow ends with FALSE and no unhandled error.
		assertEquals(Boolean.FALSE, startAndAwait(self[0]));
		assertNull(self[0].getUnhandledError());
	}

	@Test
	public void nestedScopesPairWithTheirOwnStarts() {
		count = 0;
		Object result = startAndAwait(new BasicFlowedTask("nested", response) {
			@Override
			protected void initializeFlow() {
				// Each end closes the innermost open scope: the if, then the try, then the while.
				// The first pass takes the else; the second raises and is caught. The increment
				// after the try runs both times, so the loop ends after two passes.
				doWhile(() -> count < 2);
				doTry();
				doIf(() -> count == 1);
				doDirect(raise("second"));
				doElse();
				doDirect(mark("first"));
				doEnd();
				doCatch();
				doHandleError(recordError());
				doEnd();
				doDirect((FlowedMethods.Plain) () -> count++);
				doEnd();
			}
		});
		assertEquals(Boolean.TRUE, result);
		assertEquals(Arrays.asList("first", "caught second"), log);
	}

	/**
	 * start itself must throw the expected kind of exception. The final log check shows that no
	 * step of a refused flow ran.
	 */
	private void assertRefused(Class<? extends RuntimeException> expected, FlowedTask task) {
		try {
			task.start();
			fail("the flow should be refused");
		} catch (RuntimeException e) {
			assertTrue(e.toString(), expected.isInstance(e));
		}
	}

	@Test
	public void flowsThatDoNotCloseAreRefused() {
		assertRefused(IllegalStateException.class, new BasicFlowedTask("end") {
			@Override
			protected void initializeFlow() {
				// An end with nothing open.
				doEnd();
			}
		});
		assertRefused(IllegalStateException.class, new BasicFlowedTask("else") {
			@Override
			protected void initializeFlow() {
				// An else with no if before it.
				doElse();
			}
		});
		assertRefused(IllegalStateException.class, new BasicFlowedTask("open") {
			@Override
			protected void initializeFlow() {
				// An if that is never closed.
				doIf(() -> true);
				doDirect(mark("body"));
			}
		});
		assertRefused(IllegalStateException.class, new BasicFlowedTask("do") {
			@Override
			protected void initializeFlow() {
				// A do closed by end instead of by while.
				doDo();
				doEnd();
			}
		});
		assertRefused(IllegalArgumentException.class, new BasicFlowedTask("mismatch") {
			@Override
			protected void initializeFlow() {
				// An else inside a while is the one case here refused with
				// IllegalArgumentException.
				doWhile(() -> false);
				doElse();
			}
		});
		assertTrue(log.isEmpty());
	}
}
