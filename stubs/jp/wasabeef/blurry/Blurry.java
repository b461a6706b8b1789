// Stand-in for Blurry (jp.wasabeef.blurry.Blurry, not served by any registry): blurs a view's picture or a bitmap into
// an ImageView. The picture is scaled down by the sampling factor, then blurred by RenderScript's ScriptIntrinsicBlur
// with the radius (0 < radius <= 25), and optionally faded in.
package jp.wasabeef.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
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
            // the blur is RenderScript's, as in the library
            RenderScript rs = RenderScript.create(target.getContext());
            Allocation pixels = Allocation.createFromBitmap(rs, bitmap);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(composer.radius);
            blur.setInput(pixels);
            blur.forEach(pixels);
            pixels.copyTo(bitmap);
            target.setImageBitmap(bitmap);
            if (composer.duration > 0) {
                target.setAlpha(0f);
                target.animate().alpha(1f).setDuration(composer.duration).start();
            }
        }
    }
}
