// Stand-in for the device's native library "binary" (the host has none): ImgBinary's engine is made, and a
// camera frame's grey plane is cropped, turned and binarised with a plain threshold.
package com.youdao.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

@Implements(ImgBinary.class)
public class ShadowImgBinary {
    private byte[] grey; // the image's grey values, row by row
    private int width;
    private int height;
    private BufferedImage binary;

    @Implementation
    protected boolean nativeConstruct() {
        return true;
    }

    /** A camera frame (NV21): its first width * height bytes are the grey plane. */
    @Implementation
    protected boolean nativeSetImageXYZV(byte[] img, int width, int height, int z, int v) {
        grey = Arrays.copyOf(img, width * height);
        this.width = width;
        this.height = height;
        return true;
    }

    /** Keeps the rectangle, then turns it clockwise by the angle. */
    @Implementation
    protected boolean nativeCropRotate(int x0, int y0, int x1, int y1, int angle) {
        byte[] crop = new byte[(x1 - x0) * (y1 - y0)];
        for (int y = y0; y < y1; y++) {
            System.arraycopy(grey, y * width + x0, crop, (y - y0) * (x1 - x0), x1 - x0);
        }
        grey = crop;
        width = x1 - x0;
        height = y1 - y0;
        for (int turn = 0; turn < angle / 90 % 4; turn++) {
            byte[] turned = new byte[grey.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + height - 1 - y] = grey[y * width + x];
                }
            }
            grey = turned;
            width = height;
            height = turned.length / width;
        }
        return true;
    }

    /** Pixels brighter than the image's mean turn white, the others black. */
    @Implementation
    protected boolean nativeSetBinaryAlg(int alg, boolean isFlip) {
        long sum = 0;
        for (byte g : grey) {
            sum += g & 0xff;
        }
        binary = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        for (int i = 0; i < grey.length; i++) {
            binary.setRGB(i % width, i / width, (grey[i] & 0xff) * grey.length > sum ? 0xffffff : 0);
        }
        return true;
    }

    @Implementation
    protected byte[] nativeGetBinaryBmp() throws IOException {
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write(binary, "bmp", bmp);
        return bmp.toByteArray();
    }
}
