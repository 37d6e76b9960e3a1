/*
 * Exercises the channel classes and SynchronousResponseVessel directly, with no flow running. It
 * covers how gates combine their children's signals, how a signal passes to a parent, when a
 * ReactivationChannel runs its action, and how a vessel blocks, rejects a second result and
 * rethrows a stored error.
 */
package com.dalmedex.concurrency.tasking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ChannelsTest extends FlowTestBase {

	/** Builds the gate with two children, checks it empty, then signals the first child. */
	private boolean[] emptyAndPartial(FlowedChannel gate) {
		// Read before any child is added, to capture the gate's rule for an empty set.
		boolean empty = gate.getFullySignalled();
		FlowedChannel first = new SimpleFlowedChannel();
		gate.add(first);
		gate.add(new SimpleFlowedChannel());
		// Only one of the two children is signalled. The second value therefore separates an
		// AND-style rule (false) from an OR-style rule (true).
		first.signal();
		return new boolean[] { empty, gate.getFullySignalled() };
	}

	@Test
	public void gatesCombineTheirChildrenByTheirOwnRule() {
		assertEquals("[false, false]", Arrays.toString(emptyAndPartial(new AndGateFlowedChannel())));
		assertEquals("[true, false]", Arrays.toString(emptyAndPartial(new AndGateTrueIfEmptyFlowedChannel())));
		assertEquals("[false, true]", Arrays.toString(emptyAndPartial(new OrGateFlowedChannel())));
		assertEquals("[true, true]", Arrays.toString(emptyAndPartial(new OrGateTrueIfEmptyFlowedChannel())));
		// A signalAll parallel channel gives the same pair as the AND gate that is true when
		// empty, and signalAny gives the same pair as the plain OR gate.
		assertEquals("[true, false]",
				Arrays.toString(emptyAndPartial(new BasicParallelChannel(ParallelSignalMode.signalAll))));
		assertEquals("[false, true]",
				Arrays.toString(emptyAndPartial(new BasicParallelChannel(ParallelSignalMode.signalAny))));
	}

	@Test
	public void signalsTravelUpAndResetClearsTheChildren() {
		final AtomicInteger parentSignals = new AtomicInteger();
		FlowedChannel top = new SimpleFlowedChannel() {
			@Override
			public void signal() {
				parentSignals.incrementAndGet();
			}
		};
		AndGateFlowedChannel gate = new AndGateFlowedChannel();
		top.add(gate);
		SimpleFlowedChannel child = new SimpleFlowedChannel();
		// Setting the parent joins the child to the gate. The child's signal then fills the gate,
		// which passes exactly one signal up to top.
		child.setParent(gate);
		child.signal();
		assertTrue(gate.getFullySignalled());
		assertEquals(1, parentSignals.get());
		gate.reset();
		assertFalse(gate.getFullySignalled());

		// Clearing the parent removes the child from the gate, so its later signal no longer
		// reaches top and the count stays at 1.
		child.setParent(null);
		assertEquals(0, gate.size());
		child.signal();
		assertEquals(1, parentSignals.get());
	}

	@Test
	public void aReactivationChannelRunsOnceWhenAllItsChannelsHaveSignalled() {
		final AtomicInteger runs = new AtomicInteger();
		// Runs each command on the signalling thread, so runs can be checked right after each
		// signal.
		Executor inline = command -> command.run();
		ReactivationChannel channel = new ReactivationChannel(() -> runs.incrementAndGet(), inline);
		SimpleFlowedChannel first = new SimpleFlowedChannel();
		SimpleFlowedChannel second = new SimpleFlowedChannel();
		channel.add(first);
		channel.add(second);
		first.signal();
		assertEquals(0, runs.get());
		second.signal();
		assertEquals(1, runs.get());
		// After the run, first no longer reports itself signalled. Signalling both children again
		// does not run the action a second time.
		assertFalse(first.getFullySignalled());
		first.signal();
		second.signal();
		assertEquals(1, runs.get());
		try {
			channel.add(new SimpleFlowedChannel());
			fail("a used channel should refuse new channels");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void awaitBlocksUntilAValueArrives() {
		SynchronousResponseVessel<String> vessel = new SynchronousResponseVessel<String>();
		// Answered from another thread after about 50 ms, so await really blocks.
		setLater(vessel, "value");
		vessel.await();
		assertEquals("value", vessel.getValue());
		try {
			vessel.setValue("again");
			fail("a vessel takes one result");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void awaitThrowsTheStoredError() {
		SynchronousResponseVessel<String> unchecked = new SynchronousResponseVessel<String>();
		IllegalArgumentException error = new IllegalArgumentException("bad");
		unchecked.setError(error);
		try {
			unchecked.await();
			fail("await should throw");
		} catch (IllegalArgumentException thrown) {
			assertSame(error, thrown);
		}
		SynchronousResponseVessel<String> checked = new SynchronousResponseVessel<String>();
		// A checked exception comes back wrapped in a RuntimeException whose message ends with the
		// original message.
		checked.setError(new Exception("checked"));
		try {
			checked.await();
			fail("await should throw");
		} catch (RuntimeException thrown) {
			assertTrue(thrown.getMessage().endsWith("checked"));
		}
	}
}
