// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.DataSource, not served by any registry): where the
// engine's data files are.
package com.abbyy.mobile.ocr4;

public interface DataSource {
}
