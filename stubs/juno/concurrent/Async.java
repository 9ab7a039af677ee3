// Stand-in for the juno library (served by no registry): only the members the program calls.
package juno.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/** A task started at once in its own thread; await() gives its result or throws its error. */
public class Async<T> {
    private final CompletableFuture<T> future = new CompletableFuture<>();

    public Async(Callable<T> task) {
        Thread thread = new Thread(() -> {
            try {
                future.complete(task.call());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        }, "Async");
        thread.setDaemon(true);
        thread.start();
    }

    public T await() throws Exception {
        try {
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : new Exception(cause);
        }
    }
}
