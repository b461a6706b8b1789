package com.youdao.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

/**
 * Returns a blurred copy of a bitmap using the RenderScript intrinsic blur, or null for a null
 * input.
 */
public class BlurBitmap {
    /**
     * A scale of 1.0 blurs at full size. A smaller value would blur a reduced copy, which is
     * cheaper.
     */
    private static final float BITMAP_SCALE = 1.0f;
    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts. Valid values are above 0 and up to 25.
     */
    private static final float BLUR_RADIUS = 25f;

    public static Bitmap blur(Context context, Bitmap image) {

        Bitmap outputBitmap = null;

        if (image != null) {
            int width = Math.round(image.getWidth() * BITMAP_SCALE);
            int height = Math.round(image.getHeight() * BITMAP_SCALE);

            Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
            // The output bitmap is created with the input's size, as the in and out allocations
            // need matching dimensions.
            outputBitmap = Bitmap.createBitmap(inputBitmap);

            //Instantiate a new Renderscript
            RenderScript rs = RenderScript.create(context);
            //Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur bluredScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            Allocation allIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);
            //Set the radius of the blur
            bluredScript.setRadius(BLUR_RADIUS);
            //Perform the Renderscript
            bluredScript.setInput(allIn);
            bluredScript.forEach(allOut);
            //Copy the final bitmap created by the out Allocation to the outBitmap
            allOut.copyTo(outputBitmap);
            allIn.destroy();
            allOut.destroy();
            bluredScript.destroy();
            rs.destroy();
        }
        //return the final output bitmap
        return outputBitmap;
    }

}
