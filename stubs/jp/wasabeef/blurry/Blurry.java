// Stand-in for Blurry (jp.wasabeef.blurry.Blurry, not served by any registry): blurs a view's picture or a bitmap into
// an ImageView. The picture is scaled down by the sampling factor, then box-blurred (three passes of the radius),
// and optionally faded in.
package jp.wasabeef.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

public class Blurry {
    public static Composer with(Context context) {
        return new Composer();
    }

    public static class Composer {
        private int radius = 25;
        private int sampling = 1;
        private int duration;

        public Composer radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            this.sampling = sampling;
            return this;
        }

        public Composer animate(int duration) {
            this.duration = duration;
            return this;
        }

        public Target capture(View view) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return new Target(this, bitmap);
        }

        public Target from(Bitmap bitmap) {
            return new Target(this, bitmap);
        }
    }

    public static class Target {
        private final Composer composer;
        private final Bitmap source;

        Target(Composer composer, Bitmap source) {
            this.composer = composer;
            this.source = source;
        }

        public void into(ImageView target) {
            int sampling = Math.max(1, composer.sampling);
            int w = Math.max(1, source.getWidth() / sampling);
            int h = Math.max(1, source.getHeight() / sampling);
            Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
            blur(bitmap, composer.radius);
            target.setImageBitmap(bitmap);
            if (composer.duration > 0) {
                target.setAlpha(0f);
                target.animate().alpha(1f).setDuration(composer.duration).start();
            }
        }
    }

    static void blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, 1, w);
            boxBlur(buffer, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each pixel with its radius neighbours along one direction; step is the distance of neighbours, line of lines. */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int line) {
        for (int l = 0; l < lines; l++) {
            int base = l * line;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
