/*
 * Runs an image job in two stages. execute, on the UI thread, marks the task RUNNING, calls
 * onPreExecute and sends preDoInBackground to the fast pool. A non-null answer there is posted as
 * the result, while null makes the fast future's done hand the same params to executeSlow, which
 * runs doInBackground on the slow pool. Both futures report back through one static handler, which
 * calls finish, onProgressUpdate or onCancelled on its looper's thread. cancel, isCancelled and
 * get act on the slow future once it exists, otherwise on the fast one.
 */
package com.youdao.dict.common.utils;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class ImageTask<Params, Progress, Result> {
	private static final String LOG_TAG = "ImageTask";

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_CANCEL = 0x3;

	/**
	 * Built when the class loads, and a Handler made with no arguments binds to the current
	 * thread's looper, so callbacks run on the thread that first loads this class.
	 */
	private static final InternalHandler sHandler = new InternalHandler();
	private static ThreadPoolExecutor sSlowExecutor = ExecutorFactory.getSlowExecutor();
	private static ThreadPoolExecutor sFastExecutor = ExecutorFactory.getFastExecutor();

	/**
	 * Only execute moves it from PENDING to RUNNING and only finish sets FINISHED; a cancelled
	 * task stays RUNNING.
	 */
	private volatile Status mStatus = Status.PENDING;

	public enum Status {
		/**
		 * 此任务尚未执行.
		 */
		PENDING,

		/**
		 * 此任务正在执行.
		 */
		RUNNING,

		/**
		 * 此task的onPostExecute已执行.
		 */
		FINISHED,
	}	

	public final Status getStatus() {
		return mStatus;
	}

	/**
	 * 在doInBackground之前调用，和doInBackground不在同一个线程
	 * 如果这里返回了一个非NULL的值则这个值会直接作为结果
	 * 并且doInBackground将不会被调用
     */
	public Result preDoInBackground(Params... params){
		return null;
	}

	/**
	 * 在UI线程预处理.
	 *
	 * @see #execute(Object[])
	 * @see #doInBackground(Object[])
	 * @see #onPostExecute(Object)
	 */
	public void onPreExecute(){}

	/**
	 * doInBackground处理结束后返回结果在UI线程中被调用.
	 *
	 * @param result 由{@link #doInBackground(Object[])}的返回值.
	 *
	 * @see #onPreExecute()
	 * @see #doInBackground(Object[])
	 */
	public void onPostExecute(Result result){}

	/**
	 * 在UI线程中接收{@link #publishProgress}发布的进度值.
	 *
	 * @param values 要在进度对话框中显示的值
	 */
	public void onProgressUpdate(Progress... values){}

	/**
	 * 当任务被{@link #cancel(boolean)}取消时触发.
	 *
	 * @see #cancel(boolean)
	 * @see #isCancelled()
	 */
	public void onCancelled(){}

	/**
	 * 从任务中返回true,如果在他完成之前被取消，否则返回false.
	 *
	 * @see #cancel(boolean)
	 */
	public final boolean isCancelled() {
		// Until executeSlow has assigned the slow future, this reports on the fast stage.
		if (mSlowFuture != null) {
			return mSlowFuture.isCancelled();
		} else {
			return mFastFuture.isCancelled();
		}
	}   

	/**
	 * 尝试取消任务的执行.
	 *
	 * @param mayInterruptIfRunning如果线程执行任务应该被中断
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// Set first because the fast future may already be done, so the cancel below returns
		// false; executeSlow then sees the flag and cancels the slow future before submitting it.
		mCancelRequested = true;
		if (mSlowFuture != null) {
			return mSlowFuture.cancel(mayInterruptIfRunning);
		} else {
			return mFastFuture.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * Waits on the current stage only: during the fast stage this can return null from
	 * preDoInBackground even though a slow stage will follow.
	 */
	public final Result get() throws InterruptedException, ExecutionException {
		if(mSlowFuture != null){
			return mSlowFuture.get();
		}else{
			return mFastFuture.get();
		}
	}

	public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		
		if(mSlowFuture != null){
			return mSlowFuture.get(timeout, unit);
		}else{
			return mFastFuture.get(timeout, unit);
		}
	}


	private final FutureTask<Result> mFastFuture;
	private volatile FutureTask<Result> mSlowFuture;
	private volatile boolean mCancelRequested;
	
	/**
	 * Initialised before the constructor body runs, so mFastFuture can wrap it; execute fills
	 * mParams before submission.
	 */
	private final WorkerRunnable<Params, Result> mFastWorker = new WorkerRunnable<Params, Result>() {
		@Override public Result call() throws Exception {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return preDoInBackground(mParams);
		}
	};
	
	/**
	 * Replaced with a new worker on each executeSlow call.
	 */
	private WorkerRunnable<Params, Result> mSlowWorker;
	
    
    public ImageTask(){
        mFastFuture = new FutureTask<Result>(mFastWorker) {
			@Override protected void done() {
				Message message;
				Result result = null;

				try {
					// An interrupted wait leaves result null, so control falls into the slow path
					// below.
					result = get();
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
					throw new RuntimeException("An error occured while executing doInBackground()",
							e.getCause());

				} catch (CancellationException e) {
					message = sHandler.obtainMessage(MESSAGE_POST_CANCEL,
							new ImageTaskResult<Result>(ImageTask.this, (Result) null));
					
					message.sendToTarget();
					return;
				} catch (Throwable t) {
					throw new RuntimeException("An error occured while executing doInBackground()",
							t);
				}
				
				// 快速路径没有结果时转入慢速路径执行doInBackground
				if(result == null){
			        // For example, a hit returned by preDoInBackground is posted straight away and
			        // doInBackground never runs; a null reruns the same params through
			        // doInBackground.
			        executeSlow(mFastWorker.mParams);
				}else{
					message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
							new ImageTaskResult<Result>(ImageTask.this, result));
					message.sendToTarget();				
				}
				
			}
		};
	}
	
	/**
	 * 在后台线程中执行任务.
	 *
	 * @param params 执行任务时传入的参数.
	 *
	 * @return 计算结果.
	 *
	 * @see #onPreExecute()
	 * @see #onPostExecute(Object)
	 * @see #publishProgress
	 */
	public abstract Result doInBackground(Params... params);		

	/**
	 * 启动任务，在UI线程中调用.
	 *
	 */
	public final ImageTask<Params, Progress, Result> execute(Params... params) {
		// A cancelled task never reaches FINISHED but stays RUNNING, so it also cannot be executed
		// again.
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task has already been executed "
							+ "(a task can be executed only once)");
			}
		}

		mStatus = Status.RUNNING;

		onPreExecute();

		mFastWorker.mParams = params;
		sFastExecutor.execute(mFastFuture);
		return this;
	}
	
	/**
	 * Does not touch mStatus or call onPreExecute; those belong to execute.
	 */
	public final ImageTask<Params, Progress, Result> executeSlow(Params... params) {
		mSlowWorker = new WorkerRunnable<Params, Result>() {
			@Override public Result call() throws Exception {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				return doInBackground(mParams);
			}
		};   
		
		mSlowFuture = new FutureTask<Result>(mSlowWorker) {
			@Override protected void done() {
				Message message;
				Result result = null;

				try {
					result = get();
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
					throw new RuntimeException("An error occured while executing doInBackground()",
							e.getCause());

				} catch (CancellationException e) {
					message = sHandler.obtainMessage(MESSAGE_POST_CANCEL,
							new ImageTaskResult<Result>(ImageTask.this, (Result) null));
					
					message.sendToTarget();
					return;
				} catch (Throwable t) {
					throw new RuntimeException("An error occured while executing doInBackground()",
							t);
				}

				// Unlike the fast stage, a null result here is still posted, so onPostExecute can
				// receive null.
				message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
						new ImageTaskResult<Result>(ImageTask.this, result));
				message.sendToTarget();
			}
		};
		
		mSlowWorker.mParams = params;
		// Cancelling a FutureTask that has not run calls done at once, which posts
		// MESSAGE_POST_CANCEL; the executor's later run of it does nothing.
		if (mCancelRequested) {
			mSlowFuture.cancel(false);
		}
		sSlowExecutor.execute(mSlowFuture);
		return this;
	}

	/**
	 * 在{@link #doInBackground(Object[])}是被调用以发布前台进度.
	 * 如果调用此函数，{@link #onProgressUpdate(Object[])}会在UI线程被调用.
	 *
	 * @param values 后台计算运行的进度值
	 *
	 * @see #onProgressUpdate(Object[])
	 */
	protected final void publishProgress(Progress... values) {
		// Meant to be called from the worker thread; the values reach onProgressUpdate as one
		// array on the handler's thread.
		sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
				new ImageTaskResult<Progress>(this, values)).sendToTarget();
	}

	/**
	 * onPostExecute runs before the status changes, so getStatus called inside it still reports
	 * RUNNING.
	 */
	private void finish(Result result) {
		onPostExecute(result);
		mStatus = Status.FINISHED;
	}

	private static class InternalHandler extends Handler {
		@SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
		@Override
		public void handleMessage(Message msg) {
			// Every message sent here carries an ImageTaskResult whose task is held raw, so one
			// handler serves every ImageTask.
			ImageTaskResult result = (ImageTaskResult) msg.obj;
			switch (msg.what) {
				case MESSAGE_POST_RESULT:
					// There is only one result
					result.mTask.finish(result.mData[0]);
					break;
				case MESSAGE_POST_PROGRESS:
					result.mTask.onProgressUpdate(result.mData);
					break;
				case MESSAGE_POST_CANCEL:
					result.mTask.onCancelled();
					break;
			}
		}
	}
	
	/**
	 * Carries the params for one stage's call; the fast worker's params are passed on to the slow
	 * stage.
	 */
	private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
		Params[] mParams;
	}

	/**
	 * Pairs a task with a varargs payload: a single result, or null on cancel, for result and
	 * cancel messages, and the progress array for progress messages.
	 */
	@SuppressWarnings({"RawUseOfParameterizedType"})
	private static class ImageTaskResult<Data> {
		final ImageTask mTask;
		final Data[] mData;

		ImageTaskResult(ImageTask task, Data... data) {
			mTask = task;
			mData = data;
		}
	}
    
}
