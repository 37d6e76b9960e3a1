/*
 * Squares the command-line arguments by handing them to a worker pool inside one signalAll
 * parallel block, then collecting the answers in a loop. launchWorkers allocates one vessel per
 * argument and gives each to a worker. The while loop dequeues exactly arguments.length vessels,
 * and a catch inside the loop turns each failed answer into a printed line. The squares are
 * printed after the block, or a notice is printed when none came back.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.dalmedex.concurrency.tasking.FlowedMethods;
import com.dalmedex.concurrency.tasking.ParallelCapableFlowedTask;
import com.dalmedex.concurrency.tasking.ParallelSignalMode;
import com.dalmedex.concurrency.tasking.ResponseVessel;
import com.dalmedex.concurrency.tasking.SynchronousResponseVessel;

/**
 * Squares each number given on the command line in a parallel block. A worker thread answers each
 * allocated vessel; an argument that is not a number comes back as an error, which the flow's
 * catch reports before it goes on with the rest.
 */
public class SquareNumbers extends ParallelCapableFlowedTask {
	private final String[] arguments;
	private final ExecutorService workers;
	private final List<String> squares = new ArrayList<String>();
	/**
	 * Counts dequeued vessels, failed ones included, so the loop stops after one dequeue per
	 * argument.
	 */
	private int dequeued;

	public SquareNumbers(String[] arguments, ExecutorService workers, ResponseVessel<Object> response) {
		super("squareNumbers", workers, response);
		this.arguments = arguments;
		this.workers = workers;
	}

	@Override
	protected void initializeFlow() {
		doParallel(ParallelSignalMode.signalAll);
		doAsync(this::launchWorkers);
		doWhile(() -> dequeued < arguments.length);
		doTry();
		// The count must come before the dequeue: a failed answer is thrown out of this step, and
		// a count placed after it would miss that argument and leave the loop running. For
		// arguments "3" and "x" the loop runs twice: it adds "3 squared is 9" and prints skipped:
		// "x" is not a number. With no arguments the loop runs zero times and the notice below is
		// printed.
		doDirect((FlowedMethods.UnsafePlain) () -> {
			dequeued++;
			squares.add((String) dequeueParallelResponseVessel().getValue());
		});
		doCatch();
		doHandleError(error -> System.out.println("skipped: " + error.getMessage()));
		// The three ends close, in order, the try, the while and the parallel block.
		doEnd();
		doEnd();
		doEnd();
		doIf(squares::isEmpty);
		doDirect((FlowedMethods.Plain) () -> System.out.println("no numbers to square"));
		doElse();
		doDirect((FlowedMethods.Plain) () -> squares.forEach(System.out::println));
		doEnd();
	}

	private void launchWorkers() {
		for (final String argument : arguments) {
			// Each argument gets its own vessel, allocated here inside the open block; the worker
			// only answers it.
			final ResponseVessel<Object> vessel = allocateParallelResponseVessel();
			workers.execute(() -> {
				try {
					// Any text Long.parseLong rejects, such as "3.5", lands in the catch and
					// answers the vessel with an error instead of a value.
					long number = Long.parseLong(argument);
					vessel.setValue(number + " squared is " + number * number);
				} catch (NumberFormatException e) {
					vessel.setError(new IllegalArgumentException("\"" + argument + "\" is not a number"));
				}
			});
		}
	}

	public static void main(String[] args) {
		ExecutorService executor = Executors.newFixedThreadPool(4);
		SynchronousResponseVessel<Object> response = new SynchronousResponseVessel<Object>();
		new SquareNumbers(args, executor, response).start();
		try {
			response.await();
			System.out.println("done: " + response.getValue());
		} finally {
			// Shutting the pool down in finally lets the JVM exit even when await rethrows the
			// task's unhandled error.
			executor.shutdown();
		}
	}
}
