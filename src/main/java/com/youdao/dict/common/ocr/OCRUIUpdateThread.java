/*
 * Background ticker that posts an empty message to a UI Handler in an endless loop; calling
 * interrupt() is what stops it.
 */
package com.youdao.dict.common.ocr;

import android.os.Handler;
import android.os.Message;

/**
 * Sends message 104 to uiHandler every 100 ms until the thread is interrupted.
 */
public class OCRUIUpdateThread extends Thread {
    private static final int UPDATE_UI_INTEVAL = 100;
    private Handler uiHandler;

    public OCRUIUpdateThread(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }
    
    private void sendMessage(int messageId) {
        Message msg = new Message();
        msg.what = messageId;
        // With a null handler each tick does nothing, yet the loop keeps running.
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(messageId);
        }
    }
    
    @Override
    public void run() {
        while (true) {
            // periodic UI refresh message
            sendMessage(104);
            try {
                // An interrupt pending before the sleep, or arriving during it, throws here and
                // ends run.
                Thread.sleep(UPDATE_UI_INTEVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
