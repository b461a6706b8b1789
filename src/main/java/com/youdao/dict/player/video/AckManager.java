/*
 * Keeps a periodic acknowledgement exchange going for one course lesson, on a dedicated background
 * thread. ping() posts a PING message; handlePing runs the network request synchronously on that
 * thread and, on an ok reply, handleAck schedules the next PING after the interval the reply
 * gives. A failed or empty reply schedules a TIMEOUT instead, and handleTimeout pings again, so
 * the loop retries until cancel() stops the request and quits the thread's looper. Message codes
 * are Action ordinals, and every handler removes the pending messages it supersedes so that only
 * one pending PING or TIMEOUT is normally queued.
 */
package com.youdao.dict.player.video;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.model.Items;

import java.util.concurrent.atomic.AtomicInteger;

public final class AckManager {

    private static final String LOG_TAG = "AckManager";
    private static final boolean DEBUG = false;

    // timeout if no ack is received within 1 min
    private static final long PING_TIMEOUT = 60000L;

    // ping interval used when the backend gives none
    private static final long PONG_PERIOD = 60000L;

    /**
     * Bound to the looper created in the constructor, so the blocking request in handlePing never
     * runs on the thread that calls ping().
     */
    private final AckHandler mHandler;
    private NetworkTasks.AckTask mAckTask;

    public AckManager(String courseId, String lessonId) {
        // Each instance starts its own thread, which keeps running until cancel() quits its
        // looper.
        HandlerThread handlerThread = new HandlerThread("AckHandlerThread");
        handlerThread.start();
        mHandler = new AckHandler(handlerThread.getLooper());
        mAckTask = new NetworkTasks.AckTask(courseId, lessonId);
    }

    /**
     * Messages carry these constants as their ordinal in the what field, and actionValueOf maps
     * that ordinal back to the constant.
     */
    private static enum Action {
        START, // not sent
        PING, // ping ack
        ACK, // handle ack got
        TIMEOUT,// handle timeout
    }

    public void ping() {
        mHandler.sendEmptyMessageAndIncrement(Action.PING);
    }

    /**
     * Quitting the looper drops every queued PING and TIMEOUT, and the handler is final, so a
     * cancelled manager cannot be restarted; a new instance is needed.
     */
    public void cancel() {
        mAckTask.cancel();
        mHandler.getLooper().quit();
    }

    private final class AckHandler extends Handler {

        /**
         * Incremented on every state change; handlePing copies the current value into arg1 of the
         * TIMEOUT message it schedules.
         */
        private final AtomicInteger sequence = new AtomicInteger();

        AckHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A what value outside the enum's range throws ArrayIndexOutOfBoundsException here.
            Action action = actionValueOf(msg.what);
            Items.AckResult result;

            switch (action) {
                case START:
                    handleStart();
                    break;
                case PING:
                    handlePing();
                    break;
                case ACK:
                    result = (Items.AckResult) msg.obj;
                    handleAck(result);
                    break;
                case TIMEOUT:
                    handleTimeout(msg.arg1);
                    break;
            }
        }

        private void handleStart() {
            sequence.incrementAndGet();
            removeMessages(Action.TIMEOUT, Action.PING, Action.ACK);
        }

        private void handlePing() {
            YLog.d(LOG_TAG, "handle ping");
            Items.AckResult ackResult;

            int token = sequence.incrementAndGet();
            // Clears any older ACK or TIMEOUT before the new request, so at most one timeout is
            // pending after this call.
            removeMessages(Action.ACK, Action.TIMEOUT);

            try {
                // Blocks this handler thread until the request returns, so no other queued message
                // is handled meanwhile.
                ackResult = mAckTask.execute();
                if (ackResult != null && ackResult.isOk()) {
                    handleAck(ackResult);
                    return;
                }
            } catch (Exception e) {
                YLog.d(LOG_TAG, "Ack error", e);
            }
            // Reached on a null reply, a reply that is not ok, or an exception; after 60 s
            // handleTimeout pings again, so failures retry once a minute.
            sendMessageDelayed(obtainMessage(Action.TIMEOUT, token), PING_TIMEOUT);
        }

        private void handleAck(Items.AckResult ackResult) {
            YLog.d(LOG_TAG, "handle ack");
            sequence.incrementAndGet();
            removeMessages(Action.TIMEOUT); // remove old timeout message
            long interval = PONG_PERIOD;
            if (ackResult.value.t > 0) {
                // The reply value is treated as seconds: t = 30 schedules the next PING in 30000
                // ms, while t = 0 or below keeps the 60000 ms default.
                interval = ackResult.value.t * 1000;
            }

            sendMessageDelayed(obtainMessage(Action.PING), interval);
        }

        private void handleTimeout(int token) {
            // Dropping queued PING and ACK first keeps the retry in handlePing from running
            // alongside a ping that was already waiting.
            removeMessages(Action.PING, Action.ACK); // remove possible PING, ACK
            // message
            handlePing();
            sequence.incrementAndGet();
        }

        /**
         * Maps each Action to its ordinal so Handler's int-based removeMessages can be used.
         */
        private void removeMessages(Action... actions) {
            for (Action action : actions) {
                removeMessages(action.ordinal());
            }
        }

        private Message obtainMessage(Action action) {
            return obtainMessage(action.ordinal());
        }

        private Message obtainMessage(Action action, int arg1) {
            return obtainMessage(action.ordinal(), arg1, 0);
        }

        private Action actionValueOf(int what) {
            return Action.values()[what];
        }

        void sendEmptyMessageAndIncrement(Action action) {
            sequence.incrementAndGet();
            sendEmptyMessage(action.ordinal());
        }

        void sendMessageAndIncrement(Action action, Items.AckResult ackResult) {
            sequence.incrementAndGet();
            sendMessage(obtainMessage(action.ordinal(), ackResult));
        }
    }
}
