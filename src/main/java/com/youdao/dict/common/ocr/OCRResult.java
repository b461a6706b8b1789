/*
 * Holds one recognition outcome: the recognised text with its integer confidence, a status from
 * RESULT_TYPE, and two flags that callers set and read through plain accessors; no method here
 * checks or derives any value.
 */
package com.youdao.dict.common.ocr;

public class OCRResult {
    private int conf;
    private String result;
    private RESULT_TYPE result_type;
    private boolean isInLocalDict;
    private boolean needCallAddLetter;
    
    public enum RESULT_TYPE {
        SUCESS,
        FAIL,
        ABORT,
        INVALID
    }
    
    public OCRResult() {
        needCallAddLetter = false;
        result_type = RESULT_TYPE.SUCESS;
        isInLocalDict = false;
    }
    
    /**
     * Unlike the no-argument constructor, this leaves result_type null until setResultType is
     * called; both flags still start false by Java field defaults.
     */
    public OCRResult(String result, int conf) {
        this.result = result;
        this.conf = conf;
    }
    
    public void setResult(String result) {
        this.result = result;
    }
    
    public void setConf(int conf) {
        this.conf = conf;
    }
    
    public String getResult() {
        return result;
    }
    
    public int getConf() {
        return conf;
    }
    
    public void setResultType(RESULT_TYPE type) {
        this.result_type = type;
    }
    
    public RESULT_TYPE getResultType() {
        return this.result_type;
    }
    
    public void setIsInLocalDict(boolean b) {
        isInLocalDict = b;
    }
    
    public boolean isInLocalDict() {
        return isInLocalDict;
    }
    
    public void setNeedCallAddLetter(boolean b) {
        needCallAddLetter = b;
    }
    
    public boolean needCallAddLetter() {
        return needCallAddLetter;
    }
}
