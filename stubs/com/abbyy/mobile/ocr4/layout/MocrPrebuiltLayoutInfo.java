// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.layout.MocrPrebuiltLayoutInfo, not served by any registry).
package com.abbyy.mobile.ocr4.layout;

public class MocrPrebuiltLayoutInfo {
}
