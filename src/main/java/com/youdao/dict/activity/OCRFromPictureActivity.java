/*
 * A test screen that runs OCR over the files in a fixed data directory and shows the text it
 * recognizes. The Next button handles one file at a time, synchronously, on the UI thread. The
 * run-test button starts a chain: doTest prepares one image and queues it with UIOperateController
 * under token 7, and the token-7 callback in operationFinish calls doTest again, so the chain
 * moves one file forward each time a job finishes. Both buttons share pos as their place in the
 * list. onCreate lists the directory, initializes the engine, starts a query server and registers
 * the listener, and onDestroy undoes the server and listener steps.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.ocr.OCREngine;
import com.youdao.dict.common.ocr.OCRJobRunnable;
import com.youdao.dict.common.ocr.OCRResult;
import com.youdao.dict.common.utils.PictureHelper;
import com.youdao.dict.common.utils.RunTimeLogger;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.web.WebDictQueryServer;

import java.io.File;

/**
 * 用于测试用的图片OCR识别Activity，该Activity从数据目录读取图片，并完成OCR识别后显示。
 */
public class OCRFromPictureActivity extends Activity implements UIOperateController.OperationFinishListener {
    private static final String OCR_FILE_EXTRA = "OCR_FILE_EXTRA";
    /**
     * Directory that is scanned for test images; entry names are appended straight to this prefix,
     * so it must end with a slash.
     */
    private static final String DATA_PATH = DictSetting.ROOT_DIR + "data2/";

    ImageView image;
    TextView resultView;
    Button btnNext;
    Button btnRunTest;
    /**
     * Entry names from File.list, or null if the directory is missing or cannot be read; their
     * order is not guaranteed.
     */
    String[] jpgs;
    /**
     * Shared cursor into jpgs. Next adds one before loading, so from 0 the first press shows
     * jpgs[1].
     */
    int pos = 0;
    String fileName;
    private WebDictQueryServer queryServer;
    
    public static void startActivity(Context ct, String fileName) {
        Intent it = new Intent(ct, OCRFromPictureActivity.class);
        it.putExtra(OCR_FILE_EXTRA, fileName);
        ct.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ocr_from_file);
        image = (ImageView) findViewById(R.id.ocr_picture);
        resultView = (TextView) findViewById(R.id.ocr_result);
        btnNext = (Button) findViewById(R.id.ocr_next_file);
        btnRunTest = (Button) findViewById(R.id.ocr_run_test);
        
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Advance, then wrap to 0 past the end; with three entries, presses show 1, 2, 0,
                // 1 and so on.
                pos++;
                if (jpgs != null && pos >= jpgs.length)
                    pos = 0;
                if (jpgs != null && pos >= 0 && pos < jpgs.length) {
                    fileName = DATA_PATH + jpgs[pos];
                    // Entries that are not images are passed over without any output, but pos has
                    // already moved, so the next press goes on.
                    if (isImage(fileName)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                        image.setImageBitmap(bitmap);
                        // The file is read a second time as a Leptonica Pix for the engine, and
                        // recognition blocks inside the click handler.
                        Pix pix = ReadFile.readFile(new File(fileName));
                        OCRResult re = OCREngine.getInstance().doOCR(pix);
                        if (re != null) {
                            String result = re.getResult();
                            resultView.setText(result);
                        }
                    }
                }
            }
        });
        
        btnRunTest.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Stays disabled until doTest reaches the end of the list and enables it again, so
                // only one chain runs at a time.
                btnRunTest.setEnabled(false);
                // The run starts at the current pos, so after some Next presses it begins partway
                // through the list.
                doTest(pos++);                
            }
        });

        File file = new File(DATA_PATH);
        jpgs = file.list();
        OCREngine.getInstance().initOCREngine(this);
        
        queryServer = new WebDictQueryServer(this);
        queryServer.start();
        
        // Registers for the token-7 completions that drive the test chain; onDestroy removes the
        // registration.
        addEventListener();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logger switches to picture mode each time the screen comes back to the foreground.
        RunTimeLogger.getRunTimeLogger().setLogMode(RunTimeLogger.LOG_MODE.MODE_PICTURE);
    }
    
    @Override
    protected void onDestroy() {
        queryServer.interrupt();
        queryServer = null;
        removeEventListener();
        super.onDestroy();
    }

    /**
     * Handles one entry of the test run. A null list or an index past the end ends the run: it
     * enables the button, logs ocrEnd and resets pos. An image that decodes is logged,
     * preprocessed by PictureHelper and queued as a job. An entry that is skipped recurses to the
     * next entry at once.
     */
    private void doTest(int index) {
        if(jpgs == null || index >= jpgs.length) {
            btnRunTest.setEnabled(true);
            RunTimeLogger.getRunTimeLogger().ocrEnd();
            pos = 0;
            return;
        }
        String fileName = DATA_PATH + jpgs[index];
        if (isImage(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeFile(fileName);
            if (bitmap == null) {
                doTest(pos++);
                return;
            }
            RunTimeLogger.getRunTimeLogger().ocrStart();
            // Times are logged under the file's base name, for example "page1" for "page1.png".
            RunTimeLogger.getRunTimeLogger().setName(getName(jpgs[index]));
            OCRJobRunnable ocrJob = new OCRJobRunnable();
            ocrJob.setPara(PictureHelper.prePixForTest(bitmap));
            // The token must match the one registered in addEventListener and checked in
            // operationFinish, or the chain stops after this file.
            addCommand(7, ocrJob);
        } else {
            doTest(pos++);
        }
    }
    
    private void addCommand(int token, UIOperateController.DictRunnable r) {
        UIOperateController.getInstance().addCommand(token, r);
    }

    /**
     * A case-sensitive substring test on the whole path, not an extension check: "scan.JPG" is
     * rejected, while "jpg_notes.txt" passes.
     */
    private boolean isImage(String fileName) {
        return fileName == null ? false : fileName.contains("png")
                || fileName.contains("bmp") || fileName.contains("jpg");
    }

    /**
     * Returns the text before the first dot, so "page.01.png" gives "page"; a name with no dot
     * gives "".
     */
    private String getName(String name) {
        int index = name.indexOf('.');
        return index != -1 ? name.substring(0, index) : "";
    }

    private void addEventListener() {
        UIOperateController.getInstance().registerListener(7, this);
    }
    
    private void removeEventListener() {
        UIOperateController.getInstance().unRegisterListener(7);
    }

    @Override
    public void operationFinish(int token, Object Result) {
        // Only token 7 moves the test chain forward; the result object is ignored.
        if(token == 7) {
            doTest(pos++);
        }
    }
}
