/*
 * Holds two mutable static brightness values, both starting at 255.
 */
package com.netease.pdf;

public class PDFConstants {
    public static int brightness1 = 255;
    public static int brightness = 255;
}
