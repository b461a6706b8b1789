/*
 * Wraps the ABBYY mobile OCR engine in a single shared instance that reads the word under the
 * centre of a camera picture. initOCREngine loads the native library and data files and creates
 * the engine, then initAbbyy builds the recognition manager and sets its languages through
 * setLanguages. doOCR runs recognition, walks text lines and characters to cut out the word
 * crossing a small box at the image centre, and passes that word with the index of its middle
 * character to ResultProcessor.Word to build an OCRResult. Shared state includes the recognition
 * manager, the language set with its English flag, the last extracted string, the quality flag and
 * a working flag that brackets each recognition; rotation detected during recognition is pushed to
 * CameraManager through the callback.
 */
package com.youdao.dict.common.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import com.abbyy.mobile.ocr4.DataSource;
import com.abbyy.mobile.ocr4.DirectoryDataSource;
import com.abbyy.mobile.ocr4.Engine;
import com.abbyy.mobile.ocr4.FileLicense;
import com.abbyy.mobile.ocr4.RecognitionConfiguration;
import com.abbyy.mobile.ocr4.RecognitionFailedException;
import com.abbyy.mobile.ocr4.RecognitionLanguage;
import com.abbyy.mobile.ocr4.RecognitionManager;
import com.abbyy.mobile.ocr4.layout.MocrCharacter;
import com.abbyy.mobile.ocr4.layout.MocrLayout;
import com.abbyy.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.abbyy.mobile.ocr4.layout.MocrTextBlock;
import com.abbyy.mobile.ocr4.layout.MocrTextLine;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.consts.Configs;
import com.youdao.dict.common.utils.PictureHelper;
import com.youdao.dict.common.utils.RunTimeLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * OCR 识别类. 使用abbyy 的ocr 引擎.
 */
public class OCREngine {
    public static final String TAG = "OCREngine";

    /**
     * Set by initOCREngine and used there to find or copy the OCR library files.
     */
    public Context mContext = null;
    /**
     * Built by initAbbyy from mEngine; while it is null, setLanguages only clears the language
     * set, doOCR returns FAIL and doOCRPhotoRegonized returns null.
     */
    private RecognitionManager abbyyOcrManager = null;

    private Rect selBox;
    // 存储主线程handler
    private WeakReference<Handler> mainHandlerWeakRef;
    /**
     * Reset to false at the start of each doOCR parse, set true once a centre line yields a word,
     * and set false again when a centre line yields no word but has more than three uncertain
     * characters.
     */
    private boolean mResGood = false;


    public boolean lastResGood(){
        return mResGood;
    }

    private final boolean isDebug = false;

    /**
     * Only stored here; initOCREngine does not change it, so callers set it through
     * setOCREngineInitialed.
     */
    private boolean isOCREngineInitialed = false;
    /**
     * Read and written only through the synchronized accessors, so another thread can poll whether
     * recognition is running.
     */
    private boolean isWorking = false;
    private static OCREngine instance;

    private OCREngine() {
    }

    public static String logPath() {
        return DictSetting.rootDir() + "log/";
    }

    /**
     * Creates the instance lazily with a check inside a class lock, so concurrent first calls
     * share a single object; the constructor is private.
     */
    public static OCREngine getInstance() {
        if (instance == null) {
            synchronized (OCREngine.class) {
                if (instance == null) {
                    instance = new OCREngine();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the word cut out by the last doOCR, the whole recognised text as a fallback, or ""
     * after a failed parse.
     */
    private String getOriginString = "";

    /**
     * 获得原始字符串
     *
     * @return 原始字符串
     */
    public String getOriginString() {
        return getOriginString;
    }

    /**
     * 清除原始字符串
     */
    public void clearOriginString() {
        // After this call getOriginString returns null until the next doOCR assigns a string
        // again.
        getOriginString = null;
    }

    /**
     * Sets up the recognition manager from mEngine, so it needs initOCREngine to have created the
     * engine first; any exception is swallowed and leaves abbyyOcrManager as it was.
     */
    private void initAbbyy(RecognitionLanguage... languages) {
        int engin_mode = 0;
        if (abbyyOcrManager == null || mEngine != null) {
            try {
                RecognitionConfiguration recognitionConfiguration = new RecognitionConfiguration();
                recognitionConfiguration.setImageResolution(engin_mode);
                int processionFlag = 128;
                processionFlag |= 2 | 0x200;

                recognitionConfiguration.setImageProcessingOptions(processionFlag);
                
                // If mEngine is still null this call throws, the catch below swallows it, and the
                // manager stays null.
                abbyyOcrManager = mEngine.getRecognitionManager(recognitionConfiguration);
                // A null varargs array falls back to English alone.
                if (languages == null) {
                    this.setLanguages(RecognitionLanguage.English);
                } else {
                    this.setLanguages(languages);
                }
            } catch (Exception e1) {

            }
        }
    }

    //abby 识别语言
    HashSet<RecognitionLanguage> mLanguages = new HashSet<RecognitionLanguage>();
    //识别是否 含有英文
    private boolean mUsingEnglish = false;

    // 设定识别语言
    public void setLanguages(RecognitionLanguage... languages) {
        // Clears the set and the English flag first, so each call replaces the languages rather
        // than adding to them.
        mLanguages.clear();
        mUsingEnglish = false;
        // Without a manager the new languages are not recorded at all and the set stays empty.
        if (abbyyOcrManager != null && languages != null) {
            for (RecognitionLanguage lang : languages) {
                mLanguages.add(lang);
                if (RecognitionLanguage.English.equals(lang)) {
                    mUsingEnglish = true;
                }
                YLog.d("OCR", String.format("add OCR Recognition Languages: %s", lang.name()));
            }
            abbyyOcrManager.getRecognitionConfiguration().setRecognitionLanguages(mLanguages);
            // FAST mode is chosen only for a single language that needs European patterns; any
            // other set, including two or more languages, uses FULL.
            if (languages.length == 1 && languages[0].needEuropeanPatterns()) {
                abbyyOcrManager.getRecognitionConfiguration().setRecognitionMode(RecognitionConfiguration.RecognitionMode.FAST);
            } else {
                abbyyOcrManager.getRecognitionConfiguration().setRecognitionMode(RecognitionConfiguration.RecognitionMode.FULL);
            }
        }
    }

    public static final int MODE_LINE = 1;
    public static final int MODE_PAGE = 2;

    /**
     * Passed to every recognizeText call in this class.
     */
    public RecognitionManager.RecognitionCallback mRecognitionCallback = new RecognitionManager.RecognitionCallback() {

        @Override
        public boolean onRecognitionProgress(int arg0, int arg1) {
            return false;
        }

        @Override
        public void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo arg0) {

        }

        @Override
        public void onRotationTypeDetected(RecognitionManager.RotationType arg0) {
            YLog.d(TAG, "RotationType = " + arg0);
            // Maps the detected rotation to an orientation code stored in the CameraManager
            // singleton; any other value leaves the stored orientation unchanged.
            switch (arg0) {
            case NO_ROTATION:
                CameraManager.get().setImageOrientation(1);
                break;

            case CLOCKWISE:
                CameraManager.get().setImageOrientation(2);
                break;

            case COUNTERCLOCKWISE:
                CameraManager.get().setImageOrientation(4);
                break;

            case UPSIDE_DOWN:
                CameraManager.get().setImageOrientation(3);
                break;

            default:
                break;
            }
        }

    };
    /**
     * 取得识别结果
     *
     * @param picture 待识别图片
     * @return 识别结果, 失败时为 null
     */
    public com.abbyy.mobile.ocr4.layout.MocrLayout doOCRPhotoRegonized(Bitmap picture) {
        // Returns the raw layout with no word extraction and, unlike doOCR, does not recycle the
        // bitmap; it returns null for a null picture, a missing manager or either caught
        // exception, and the finally block clears the working flag on every path.
        if (picture == null) {
            setWorking(false);
            return null;
        }
        try {
            setWorking(true);
            if (abbyyOcrManager == null || picture == null) {
                return null;
            }
            YLog.d("OCR", "abbyy recognizeText ing..");

            com.abbyy.mobile.ocr4.layout.MocrLayout abbyyres = abbyyOcrManager.recognizeText(picture, mRecognitionCallback);
            
            setWorking(false);
            YLog.d("OCR", "abbyy done");
            return abbyyres;
        } catch (RecognitionFailedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            setWorking(false);
        }
        return null;
    }

    /**
     * 通过接口获取结果
     */
    public OCRResult doOCR(Object picture) {
        // Stays 0; passed both to the result and to the Word.
        int conf = 0;
        // Starts at -1 so that adding a character's offset inside the extracted word gives a
        // 0-based index into it.
        int wholeMidIndex = -1;
        // 未命中中心区域时备用的中间位置
        int wholeMayMidIndex = 1;

        OCRResult result = new OCRResult();
        if (picture == null) {
            result.setResultType(OCRResult.RESULT_TYPE.FAIL);
            setWorking(false);
            return result;
        }
        // Non-null input is cast straight to Bitmap, so callers must pass a Bitmap.
        Bitmap inputPic = (Bitmap) picture;

        setWorking(true);

        boolean midUnCertain = true;
        YLog.d("OCR", "begin abbyy");
        if (abbyyOcrManager != null && inputPic != null) {
            try {
                Bitmap image = inputPic;

                // The centre box is 12 by 10 pixels: centerX±6 and centerY±5.
                int centerY = (image.getHeight() / 2);
                int centerX = (image.getWidth() / 2);
                int epsX = 6;
                int epsY = 5;

                RunTimeLogger.getRunTimeLogger().ocrStart();
                YLog.d("OCR", "abbyy recognizeText ing..");
                
                com.abbyy.mobile.ocr4.layout.MocrLayout abbyyres = abbyyOcrManager.recognizeText(image, mRecognitionCallback);

                YLog.d("OCR", "abbyy done");
                // The input bitmap is recycled here, so the caller must not draw or reuse it after
                // doOCR.
                image.recycle();
                
                getOriginString = "";
                String tmpWholeStr = "";

                Collection<MocrTextBlock> blks = abbyyres.getTextBlocks();
                mResGood = false;
                for (MocrTextBlock block : blks) {
                    Collection<MocrTextLine> rects = block.getTextLines();
                    for (MocrTextLine r : rects) {
                        // Every line's text is concatenated without separators; this whole string
                        // is only used when no centre word is found.
                        tmpWholeStr += r.getText();
                        // 判断该行是否覆盖图片中心区域

                        boolean useThisRect = r.getRect().intersect(centerX - epsX, centerY - epsY, centerX + epsX, centerY + epsY);
                        // Only lines crossing the centre box are scanned character by character;
                        // every index below is a position ci within this line, with -1 meaning not
                        // seen.
                        if (useThisRect) {
                            Collection<MocrCharacter> chars = r.getCharacters();

                            int bad = 0;
                            int good = 0;
                            int lastBad = -1;
                            int lastValid = -1;
                            int lastBlank = -1;
                            int nextBlank = -1;

                            int ci = 0;
                            boolean isMidPassed = false;
                            int midIndex = -1;
                            for (MocrCharacter c : chars) {
                                Rect cr = c.getRect();
                                
                                // midIndex ends as the index of the first character lying right of
                                // or below the centre, or the last index if none does.
                                if (!isMidPassed) {
                                    midIndex++;
                                    // A character whose top is below the centre means the scan ran
                                    // past the centre row; if no certain character was seen yet,
                                    // the line is dropped.
                                    if (cr.top > centerY) {
                                        isMidPassed = true;
                                        if (good <= 0) {
                                            break;
                                        }
                                    } else if (cr.left > centerX) {
                                        isMidPassed = true;
                                        // Records whether the first character right of centre is
                                        // uncertain; it starts true and is only changed here.
                                        midUnCertain = c.isUncertain();
                                    }
                                }
                                
                                // lastBlank tracks the last separator before the centre and
                                // nextBlank the first one from the centre on, so the word lies
                                // between them.
                                if (isBlank(c.getUnicode())) {
                                    if (isMidPassed) {
                                        if (nextBlank < 0) {
                                            nextBlank = ci;
                                        }
                                    } else {
                                        lastBlank = ci;
                                    }
                                }

                                // lastBad is the last uncertain character before the centre and
                                // lastValid the last certain one after it.
                                if (c.isUncertain()) {
                                    bad++;
                                    if (!isMidPassed) {
                                        lastBad = ci;
                                    }
                                } else {
                                    good++;
                                    if (isMidPassed) {
                                        lastValid = ci;
                                    }
                                }

                                ci++;
                            }
                            
                            // Requires a certain character beyond index 1 after the centre that
                            // lies more than three places past the last uncertain one before it;
                            // for "the cat sat" with the centre on 'a' at index 5 and all
                            // characters certain, lastValid=10 and lastBad=-1, so the line passes.
                            if (lastValid > 1 && lastValid - lastBad > 3) {
                                
                                boolean engValid = true;
                                String newBlockStr = r.getText();
                                // With English active, an uncertain character inside the word
                                // before the centre, or no certain character reaching the next
                                // separator, rejects the word.
                                if(mUsingEnglish){
                                    if (lastBad > lastBlank) {
                                        engValid = false; 
                                    }
                                    
                                    if (lastValid < nextBlank) {
                                        engValid = false;
                                    }
                                }
                                
                                // Needs a separator after the centre; a word running to the line's
                                // end has nextBlank -1 and is skipped. In the example lastBlank=3
                                // and nextBlank=7, giving substring(4,7) = "cat"; this relies on
                                // ci matching positions in getText().
                                if (engValid && nextBlank > lastBlank + 1) {
                                	newBlockStr = newBlockStr.substring(lastBlank + 1, nextBlank);
                                	getOriginString += newBlockStr;
                                    if(midIndex > 0){
                                        // In the example this gives -1 + (5 - 3) = 1, the index of
                                        // 'a' in "cat"; a second centre line adds to the same
                                        // running value.
                                        wholeMidIndex += (midIndex - lastBlank);
                                    }else{
                                        wholeMidIndex += (nextBlank - lastBlank - 1);
                                    }
                                    mResGood = true;
                                }
                            } else if (bad > 3) {
                            	mResGood = false;
                            }

                            YLog.d("OCR", "getOriginString = " + getOriginString);
                        } else {
                            Rect tr = r.getRect();
                            if (!tr.intersect(centerX, centerY, image.getWidth(), image.getHeight())) {
                            	// Lines outside the centre box that also miss the region from the
                            	// centre to the bottom-right corner add their length to the
                            	// fallback middle index, which starts at 1.
                            	wholeMayMidIndex += r.getText().length();
                            }
                        }
                    }
                }
                YLog.d("OCR", "abbyy res parse finished");
                // If no centre line produced a word, the whole concatenated text is handed on
                // instead.
                if (getOriginString.equals("")) {
                    YLog.d("OCREngine", "no intersects, use whole. abbyyres=" + tmpWholeStr);
                	getOriginString = tmpWholeStr;
                }

            } catch (Throwable e) {
            	// Any failure, including an exception from the recognizer or the layout walk,
            	// leaves an empty string for the Word.
            	getOriginString = "";
                YLog.e("OCREngine", "Exception", e);
            }

            result.setConf(conf);

            ResultProcessor.Word word;
            word = new ResultProcessor.Word(getOriginString, conf);

            // A middle index found from a centre line takes priority over the fallback estimate.
            if (wholeMidIndex >= 0) {
                wholeMayMidIndex = wholeMidIndex;
            }
            // pickMiddle is called before init, so init works with the chosen middle position.
            word.pickMiddle(wholeMayMidIndex);
            word.init();
            RunTimeLogger.getRunTimeLogger().setResult1(word.getRawWord());
            if (word.isValid()) {
                result.setResultType(OCRResult.RESULT_TYPE.SUCESS);
                // A one-letter word is downgraded to INVALID while the first character right of
                // centre was uncertain, or was never reached.
                if (word.getWord().length() == 1 && midUnCertain) {
                    result.setResultType(OCRResult.RESULT_TYPE.INVALID);
                }
                result.setResult(word.getWord());
                // Asks for the add-letter step whenever the Word reports an upper-case rate of
                // zero or more.
                if (word.getUpcaseRate() >= 0) {
                    result.setNeedCallAddLetter(true);
                } else {
                    result.setNeedCallAddLetter(false);
                }
                setWorking(false);
                return result;
            } else {
                result.setResultType(OCRResult.RESULT_TYPE.INVALID);
                result.setResult(word.getWord());
                setWorking(false);
                return result;
            }
        } else {
            // Reached when the manager is null; the result keeps FAIL.
            result.setResultType(OCRResult.RESULT_TYPE.FAIL);
            setWorking(false);
        }

        return result;
    }

    /**
     * Anything except an ASCII letter or an apostrophe counts as a separator, so "don't" stays one
     * word while digits and hyphens split words.
     */
    private static boolean isBlank(char c) {
        return !(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' ||  c == '\'');
    }

    // abby 识别句柄
    private Engine mEngine = null;

    /**
     * Skips setup when Engine.getInstance() already returns an engine; otherwise it finds or
     * copies the OCR files, loads the native library, creates the engine with its license and
     * initialises English recognition.
     */
    public void initOCREngine(Context act) {
        try {
            mContext = act;
            if (Engine.getInstance() == null) {
                String copiedPath = Utils.getOcrLibsPath(mContext);
                // If no copied path exists yet the files are copied first, and setup stops quietly
                // if copying fails.
                if(TextUtils.isEmpty(copiedPath)) {
                    boolean copied = Utils.copyOcrLibs(mContext);
                    if(!copied) {
                        return;
                    }
                    copiedPath = Utils.getOcrLibsPath(mContext);
                }
                DataSource dataSource = new DirectoryDataSource(copiedPath + "/");

                List<DataSource> dataSources = new ArrayList<DataSource>();
                dataSources.add(dataSource);
                // The native library is loaded before Engine.createInstance, which depends on it.
                Engine.loadNativeLibrary(copiedPath + "/libs/libMobileOcrEngine.so");

                Engine.DataFilesExtensions dataFilextension = new Engine.DataFilesExtensions(".mp3", ".mp3", ".mp3");
                try {
                    // The license is read from the same directory data source that supplies the
                    // data files.
                    mEngine = Engine.createInstance(dataSources, new FileLicense(dataSource, "license", Configs.APP_ID_FOR_ABBYY), dataFilextension);
                    initAbbyy(RecognitionLanguage.English);
                } catch (Throwable e) {                  
                    // Engine creation failures are logged and recorded as the RunTimeLogger result
                    // so they show up in run-time logs.
                    String x = e.toString();
                    YLog.d("OCR", "abbyy Engine.createInstance load so error " + x);
                    RunTimeLogger.getRunTimeLogger().setResult1(x);
                }
            }
        } catch (Exception e) {
            YLog.e("OCREngine", "Exception", e);
        }
    }

    public void setSelBox(Rect selBox) {
        this.selBox = selBox;
    }

    public Rect getSelBox() {
        return selBox;
    }

    public void setMainHandler(Handler mainHandler) {
        // Holding the handler weakly lets it be collected; getMainHandler then returns null.
        this.mainHandlerWeakRef = new WeakReference<Handler>(mainHandler);
    }

    public Handler getMainHandler() {
        return mainHandlerWeakRef == null ? null : mainHandlerWeakRef.get();
    }

    public void setOCREngineInitialed(boolean isOCREngineInitialed) {
        this.isOCREngineInitialed = isOCREngineInitialed;
    }

    public boolean isOCREngineInitialed() {
        return isOCREngineInitialed;
    }

    public synchronized void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }

    public synchronized boolean isWorking() {
        return isWorking;
    }

    public void logResult(String s) {
        try {
            // Appends to ocr_result.txt under the log directory; write errors are ignored and the
            // writer is closed in finally.
            FileWriter fw = new FileWriter(logPath() + "ocr_result.txt", true);
            try {
                fw.append(s);
            } finally {
                fw.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Returns 1 for a null rectangle or when PictureHelper throws; otherwise it returns
     * PictureHelper's value.
     */
    private float getPictureQuarity(Rect rec) {
        if (rec == null) {
            return 1;
        } else {
            try {
                float res = PictureHelper.getPictureQuarity(rec);
                return res;
            } catch (Exception e) {
            }
            return 1;
        }
    }
}
