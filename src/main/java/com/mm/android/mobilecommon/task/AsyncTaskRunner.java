/*
 * Queues work on one background thread, so tasks run one at a time in the order given. Each task's
 * Future is kept so that cancelAll can interrupt the running task and drop the queued ones. Rx
 * OnSubscribe actions are wrapped as Runnables, and the callback form forwards each emitted value
 * to the main thread.
 */
package com.mm.android.mobilecommon.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/** Runs tasks one after another on its own background thread; cancelAll drops pending ones. */
public class AsyncTaskRunner {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Future<?>> futures = new ArrayList<>();

    public void execute(Runnable task) {
        synchronized (futures) {
            // Each submitted task's Future stays in this list until cancelAll clears it.
            futures.add(executor.submit(task));
        }
    }

    public void execute(final Observable.OnSubscribe<?> action) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Subscribing with no callbacks runs the action but drops the values it emits.
                Observable.create(action).subscribe();
            }
        });
    }

    /** Runs the action in the background and hands each value it emits to callback on the main thread. */
    public <T> void execute(final Action1<T> callback, final Observable.OnSubscribe<T> action) {
        // Made on the calling thread but bound to the main looper, so values reach callback on the
        // main thread whichever thread calls execute.
        final Handler main = new Handler(Looper.getMainLooper());
        execute(new Runnable() {
            @Override
            public void run() {
                // The action is called directly with this subscriber, so it runs on the runner's
                // thread; onCompleted and onError do nothing.
                action.call(new Subscriber<T>() {
                    @Override
                    public void onNext(final T value) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.call(value);
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        });
    }

    public void cancelAll() {
        synchronized (futures) {
            for (Future<?> future : futures) {
                // cancel(true) interrupts a running task, which may still run to its end if it
                // ignores interrupts; queued tasks never start.
                future.cancel(true);
            }
            futures.clear();
        }
    }
}
