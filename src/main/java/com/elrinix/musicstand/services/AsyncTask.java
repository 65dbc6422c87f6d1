package com.elrinix.musicstand.services;

import java.util.concurrent.Executor;

/**
 * The app's own background task. doInBackground runs on the given executor; onPostExecute, or
 * onCancelled once the task is cancelled, then runs on the main thread. The work is handed to a
 * platform AsyncTask.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Runs tasks one at a time, in the order they were submitted.
     */
    public static final Executor SERIAL_EXECUTOR = android.os.AsyncTask.SERIAL_EXECUTOR;

    private final android.os.AsyncTask<Params, Progress, Result> task = new android.os.AsyncTask<Params, Progress, Result>() {
        @SafeVarargs
        @Override
        protected final Result doInBackground(Params... params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.onPostExecute(result);
        }

        @Override
        protected void onCancelled(Result result) {
            AsyncTask.this.onCancelled(result);
        }
    };

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return task.isCancelled();
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        task.executeOnExecutor(executor, params);
        return this;
    }
}
