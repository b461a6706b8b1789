/*
 * Runs DictRunnable jobs one at a time on a single background thread and reports each result,
 * through a Handler, to the listener registered for its integer token. addCommand queues a job
 * under a token. The Worker thread takes the job, calls run, then sends a Message whose what is
 * the token and whose obj is getResult, or null if run threw. The Handler, created on the thread
 * that builds the controller, looks up the listener by token and calls operationFinish. Only one
 * listener is kept per token, so registering again replaces the earlier one.
 */
package com.youdao.dict.controller;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.youdao.common.log.YLog;
import com.youdao.dict.common.ocr.OCREngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UIOperateController {
    public final static int ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN = 0;
    public final static int LOAD_NOTE_FINISH_TOKEN = 1;
    public final static int LOAD_NOTE_BY_TAG_FINISH_TOKEN = 2;
    public final static int COMMIT_MODIFY_REVIEW_PLAN_TOKEN = 3;
    public final static int QUERY_REVIEW_NOTE_NUMBER_TOKEN = 4;
    public static final int COMMIY_SELECT_OPTION_TOKEN = 6;

    // ocr start
    public static final int OCR = 7;
    public static final int OCR_INIT = 8;
    public static final int OCR_PIC = 10;
    public static final int OCR_TRANS = 11;
    // ocr end

    public static final int GENERAL_TOKEN = 9;

    /**
     * 通知单个任务完成，operation 识别位, obj 是返回的数据
     *
     */
    public interface OperationFinishListener {
        public void operationFinish(int operation, Object obj);
    }

    void sendFinishMessage(Message message) {
        mainHandler.sendMessage(message);
    }

    public void registerListener(int token, OperationFinishListener listener) {
        listenerMap.put(token, listener);
    }

    /**
     * Drops the listener and any queued jobs with this token. A job already running still
     * finishes, but its message then finds no listener and is ignored.
     */
    public void unRegisterListener(int token) {
        listenerMap.remove(token);// 移除回调
        worker.removeCommand(token);// 移除job
    }

    public OperationFinishListener getListener(int token) {
        return listenerMap.get(token);
    }

    private HashMap<Integer, OperationFinishListener> listenerMap;
    private Worker worker;
    private Handler mainHandler;

    public void addCommand(int command, DictRunnable param) {
        worker.addCommand(command, param);
    }

    /**
     * Owns the job queue and the thread that drains it in FIFO order. The thread starts in the
     * constructor and never leaves its loop.
     */
    public class Worker implements Runnable {

        private boolean isOnWorking = true;
        private boolean isCanceled = false;
        private BlockingQueue<Command> commands;
        private Thread handler;

        public Worker() {
            commands = new LinkedBlockingQueue<Command>();
            handler = new Thread(this);
            handler.start();
        }

        /**
         * 新指令加入队列，在没有任务执行的情况下，会马上被执行。
         *
         * OCR任务在队列非空时被丢弃。
         */
        public void addCommand(int operation, DictRunnable para) {

            if (operation == OCR) {
                // size counts only waiting jobs, not the one being run, so an OCR job is still
                // queued when another job is running and the queue is empty.
                if (commands.size() > 0) {
                    YLog.d(this, "The work is busy and the job is drop");
                    return;
                }
            }

            Command command = new Command();
            command.operation = operation;
            command.executor = para;
            commands.add(command);
        }

        /**
         * 移除命令
         */
        public void removeCommand(int operation) {
            Iterator<Command> commandIterator = commands.iterator();
            while (commandIterator.hasNext()) {
                Command command = commandIterator.next();
                if (command.operation == operation) {
                    commandIterator.remove();
                }
            }
        }


        /**
         * Interrupting a thread blocked in take makes run skip to the next loop pass; a running
         * job only sees the interrupt if it checks for it. isCanceled stays true until the next
         * job finishes.
         */
        public void cancel() {
            this.handler.interrupt();
            setCanceled(true);
        }

        public boolean wasCanceled() {
            return isCanceled;
        }

        private void setCanceled(boolean canceled) {
            synchronized (this.handler) {
                this.isCanceled = canceled;
            }
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                // check waiting status
                isOnWorking = !commands.isEmpty();

                Command command;
                try {
                    // wait blocking until a job added
                    command = commands.take();
                } catch (InterruptedException e) {
                    // ignore the interrupt because it means the job was
                    // canceled.
                    isOnWorking = false;
                    continue;
                }

                this.isOnWorking = true;

                Message msg;
                try {
                    // A job hands over its output by calling setResult inside run; whatever it
                    // holds afterwards becomes msg.obj.
                    command.executor.run();

                    msg = new Message();
                    msg.what = command.operation;
                    msg.obj = command.executor.getResult();

                    sendFinishMessage(msg);

                } catch (Exception e) {
                    YLog.d(this, e.toString());
                    StackTraceElement[] stackTraceElements = e.getStackTrace();
                    for (int i = 0; i < stackTraceElements.length; i++) {
                        StackTraceElement stackTraceElement = stackTraceElements[i];
                        YLog.d(this, stackTraceElement.toString());
                    }
                    // A failed job still sends a message, with a null obj, so its listener gets
                    // called; OCREngine is also told it is no longer working.
                    OCREngine.getInstance().setWorking(false);
                    msg = new Message();
                    msg.what = command.operation;
                    msg.obj = null;

                    sendFinishMessage(msg);

                } finally {
                    this.setCanceled(false);
                }
            }
        }

        /**
         * True only while the thread waits on an empty queue or has just been interrupted out of
         * take.
         */
        public boolean isWating() {
            return !isOnWorking;
        }
    }

    /**
     * Base for queued jobs. The caller may set para before queuing; run reads it with getPara and
     * stores its output with setResult.
     */
    public static abstract class DictRunnable implements Runnable {
        protected Object result;
        protected Object para;

        protected void setResult(Object obj) {
            this.result = obj;
        }

        public Object getResult() {
            return this.result;
        }

        public void setPara(Object para) {
            this.para = para;
        }

        protected Object getPara() {
            return this.para;
        }

    }

    private static class Command {
        public int operation;
        public DictRunnable executor;
    }

    void runMainHandler() {
        // The Handler binds to the looper of the thread calling this, so listeners run there
        // rather than on the worker thread.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int operation = msg.what;
                OperationFinishListener listener = getListener(operation);
                if (listener != null) {
                    listener.operationFinish(operation, msg.obj);
                }

                super.handleMessage(msg);
            }
        };
    }

    void init() {
        // The Handler and the map are made before the Worker starts its thread, because finished
        // jobs post to the Handler and look up listeners.
        runMainHandler();
        listenerMap = new HashMap<Integer, OperationFinishListener>();
        worker = new Worker();
    }


    static UIOperateController instance;

    public static UIOperateController getInstance() {
        // The first call builds the controller, and that fixes the thread its Handler and
        // listeners use.
        if (instance == null) {
            instance = new UIOperateController();
        }
        return instance;
    }

    public UIOperateController() {
        init();
    }
}
