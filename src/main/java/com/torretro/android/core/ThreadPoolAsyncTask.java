package com.torretro.android.core;

import android.os.AsyncTask;

public abstract class ThreadPoolAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	/**
	 * Perform a standard background task on the shared thread pool.
	 */
	public void executeOnThreadPool(Params... params)
	{
		// THREAD_POOL_EXECUTOR runs tasks in parallel, whereas plain execute() runs them one at a
		// time.
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
