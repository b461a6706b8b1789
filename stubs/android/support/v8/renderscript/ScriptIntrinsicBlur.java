// Stand-in for android.support.v8.renderscript (see RenderScript.java): replaces ScriptIntrinsicBlur with a
// Gaussian blur approximated by three box blurs, each a horizontal then a vertical pass, per channel.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float mRadius = 5f;
    private Allocation mInput;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /** Radius in pixels, 0 < radius <= 25 as in RenderScript. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        mRadius = radius;
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    public void forEach(Allocation output) {
        int w = mInput.mWidth;
        int h = mInput.mHeight;
        int[] a = mInput.mPixels.clone();
        int[] b = new int[a.length];
        // Three box passes of this half-width give about the Gaussian of sigma = radius / 2.
        int r = Math.max(1, Math.round(mRadius / 2f));
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(a, b, w, h, r, 1, w);
            boxBlur(b, a, h, w, r, w, 1);
        }
        System.arraycopy(a, 0, output.mPixels, 0, Math.min(a.length, output.mPixels.length));
    }

    /** Averages each line of src (length n, stride step; lines lineStep apart) over 2r+1 clamped neighbours. */
    private static void boxBlur(int[] src, int[] dst, int n, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + Math.min(n - 1, Math.max(0, i)) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < n; i++) {
                dst[base + i * step] = (sa / div) << 24 | (sr / div) << 16 | (sg / div) << 8 | (sb / div);
                int out = src[base + Math.max(0, i - r) * step];
                int in = src[base + Math.min(n - 1, i + r + 1) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    public void destroy() {
        mInput = null;
    }
}
