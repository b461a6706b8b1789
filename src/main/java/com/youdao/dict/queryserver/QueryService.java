/*
 * Runs dictionary queries either blocking on the caller's thread or asynchronously, and reports
 * start and result back on the main looper. Requests whose queryToken is 6 each run in their own
 * WebRequest task, tracked in webRequestSet so interruptWebRequest can cancel them. Every other
 * request is queued as a message on one HandlerThread, so those run one at a time in send order.
 * Both paths end in run(), which calls QueryServerManager.getResult and posts start, finish or
 * failure messages to InternalHandler, which invokes the QueryEventHandler callbacks on the main
 * thread.
 */
package com.youdao.dict.queryserver;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.youdao.common.log.YLog;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.model.YDLocalDictEntity;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * 
 * @描述：负责调度各取词单元，只负责发送请求。本类为单例。
 */
public class QueryService {
    /**
     * What code for requests queued on the worker handler; exec removes pending messages with this
     * code to drop stale requests.
     */
    public static final int Message_Handle_Request = 0;
    /**
     * What codes for main-thread callbacks; only their distinctness matters, since InternalHandler
     * switches on them.
     */
    private static final int MESSAGE_POST_START = 1;
    private static final int MESSAGE_POST_FINISH = 2;
    private static final int MESSAGE_POST_FAILED = 4;
    private static String TAG = QueryService.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile QueryService instance = null;

    private WorkerHandler workerHandler;
    private InternalHandler mainHandler;
    private HandlerThread workerThread;
    
    /**
     * Tasks started but not yet finished; guarded by locking the set itself because exec,
     * interruptWebRequest and the tasks' background threads all change it.
     */
    private HashSet<WebRequest> webRequestSet = new HashSet<WebRequest>();
    
    /**
     * The worker thread is started first because workerHandler needs its looper; mainHandler binds
     * to the main looper so callbacks run on the UI thread whichever thread first calls
     * getInstance.
     */
    private QueryService() {
        startWorkerThread();
        mainHandler = new InternalHandler(Looper.getMainLooper());
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each building a worker thread.
     */
    public static QueryService getInstance() {
        if (instance == null) {
            synchronized (QueryService.class) {
                if (instance == null) {
                    instance = new QueryService();
                }
            }
        }

        return instance;
    }
    
    /**
     * 阻塞式方法
     */
    public DictResponse syncExec(DictRequest request) {
        if (request == null) {
            throw new NullPointerException();
        }
        // Runs on the calling thread and returns the response directly, so no QueryEventHandler
        // callbacks are posted.
        return QueryServerManager.getResult(request);
    }
    
    public YDLocalDictEntity syncQueryLocalDict(String word) {
        return QueryServerManager.queryLocalDict(word);
    }

    /**
     * With removePreviousRequest, worker requests still queued are dropped so only the newest
     * pending one runs; one already inside run is unaffected, and token-6 requests ignore the
     * flag.
     */
    public void exec(DictRequest request, QueryEventHandler handler, boolean removePreviousRequest) {
        if (request == null) {
            throw new NullPointerException();
        }
        
        switch (request.queryToken) {
        case 6:
            //网络查询，在异步任务中执行
            WebRequest webRequest = new WebRequest(request, handler);
            // Added before execute so the task is already in the set when its finally block
            // removes it, and interruptWebRequest can reach it meanwhile.
            synchronized (webRequestSet) {
                webRequestSet.add(webRequest);
            }
            webRequest.execute();
            YLog.d("QuickQueryWordResultFragment", " webRequest.execute() " + System.currentTimeMillis() );
            break;
        default:
            //其他查询，交给工作线程执行
            if (removePreviousRequest && workerHandler.hasMessages(Message_Handle_Request))
                workerHandler.removeMessages(Message_Handle_Request);
            
            // Request and handler travel as an Object array that WorkerHandler unpacks by index 0
            // and 1.
            Message msg = Message.obtain(workerHandler, Message_Handle_Request, new Object[] {
                    request, handler });
            msg.sendToTarget();
            break;
        }
    }
    
    public void exec(DictRequest request, QueryEventHandler handler) {
        
        exec(request, handler, true);
    }
    
    /**
     * Cancels every tracked task and clears the set; requests queued on the worker thread are not
     * touched.
     */
    public void interruptWebRequest() {
        synchronized (webRequestSet) {
            for (WebRequest request : webRequestSet) {
                request.cancel(true);
            }
            
            webRequestSet.clear();
        }
    }

    /**
     * Called on the worker thread or a task thread. The start event is posted before the blocking
     * getResult, and main-looper messages are handled in order, so beforeLoading reaches the
     * caller before the result. A null result becomes a failure with error code 3.
     */
    private void run(DictRequest request, QueryEventHandler handler) {
        // post start
        publishStart(request, handler);
        YLog.d("QuickQueryWordResultFragment", "QueryService publishStart() " + System.currentTimeMillis() + ", Thread name = " + Thread.currentThread().getName());
        // do query
        DictResponse response = QueryServerManager.getResult(request);

        // post result
        if (response.result != null) {
            publishFinish(request, handler, response);
            YLog.d("QuickQueryWordResultFragment", "QueryService publishFinish() " + System.currentTimeMillis() + ", Thread name = " + Thread.currentThread().getName());
        } else {
            publishFailed(request, handler, 3);
            YLog.d("QuickQueryWordResultFragment", "QueryService publishFailed() " + System.currentTimeMillis() );
        }

    }

    private void startWorkerThread() {
        workerThread = new HandlerThread("WorkerThread");
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }

    /**
     * Each publish method drops the event when request or handler is null, so a caller may pass a
     * null handler and get no callbacks.
     */
    private void publishStart(DictRequest request, QueryEventHandler handler) {
        if (request != null && handler != null) {
            Message message = mainHandler.obtainMessage(MESSAGE_POST_START,
                    new Object[] { request, handler });
            message.sendToTarget();
        }
    }

    private void publishFinish(DictRequest request, QueryEventHandler handler,
            DictResponse response) {
        if (request != null && handler != null) {
            Message message = mainHandler.obtainMessage(MESSAGE_POST_FINISH, new Object[] { request,
                    handler, response });
            message.sendToTarget();
        }
    }

    /**
     * The error code is wrapped in a new DictResponse with no result.
     */
    private void publishFailed(DictRequest request, QueryEventHandler handler, int errorCode) {
        if (request != null && handler != null) {
            Message message = mainHandler.obtainMessage(
                    MESSAGE_POST_FAILED,
                    new Object[] { request, handler, new DictResponse(errorCode, null) });
            message.sendToTarget();
        }
    }

    private class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Message_Handle_Request:
                Object[] obj = (Object[]) msg.obj;
                DictRequest request = (DictRequest) obj[0];
                QueryEventHandler handler = (QueryEventHandler) obj[1];
                // Runs the whole query here, so queued requests wait for it to finish.
                QueryService.this.run(request, handler);
                break;

            default:
                break;
            }
        }

    }
    
    /**
     * Holds the callback weakly so a pending task does not keep the caller reachable; if the
     * callback is collected before the task runs, no query is made.
     */
    private class WebRequest extends UserTask<Void, Void, Void> {
        private DictRequest mReq;
        private WeakReference<QueryEventHandler> mCallback;
        public WebRequest(DictRequest request, QueryEventHandler handler) {
            mReq = request;
            mCallback = new WeakReference<QueryEventHandler>(handler);
        }
        
        @Override
        public Void doInBackground(Void... params) {
            try {
                if (mCallback.get() != null) {
                    QueryService.this.run(mReq, mCallback.get());
                }
            } finally {
                // Removal sits in finally so the task leaves the set even when run throws.
                synchronized (webRequestSet) {
                    webRequestSet.remove(this);
                }
            }
            return null;
        }
    } 

    /**
     * Static, so it holds no reference to the service; each case unpacks the Object array built by
     * the matching publish method.
     */
    private static class InternalHandler extends Handler {
        public InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_POST_START: {
                Object[] obj = (Object[]) msg.obj;
                DictRequest req = (DictRequest) obj[0];
                QueryEventHandler handler = (QueryEventHandler) obj[1];
                if (handler != null) {
                    handler.beforeLoading(req);
                }
                break;
            }
            case MESSAGE_POST_FINISH: {
                Object[] obj = (Object[]) msg.obj;
                DictRequest request = (DictRequest) obj[0];
                QueryEventHandler handler = (QueryEventHandler) obj[1];
                DictResponse response = (DictResponse) obj[2];
                if (handler != null) {
                    handler.gotRenderEvent(request, response);
                }
                break;
            }
            // Failure reaches the same gotRenderEvent as success; the caller tells them apart by
            // the response it receives.
            case MESSAGE_POST_FAILED: {
                Object[] obj = (Object[]) msg.obj;
                DictRequest req = (DictRequest) obj[0];
                QueryEventHandler handler = (QueryEventHandler) obj[1];
                DictResponse response = (DictResponse) obj[2];
                if (handler != null) {
                    handler.gotRenderEvent(req, response);
                }
                break;
            }
            default:
                break;
            }
        }
    }

}
