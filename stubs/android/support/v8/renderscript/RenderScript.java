// Stand-in for android.support.v8.renderscript (renderscript-v8, which no registry serves). RenderScript's
// native runtime does not run on the JVM the tests use, so these four classes do their one job, the blur of
// ScriptIntrinsicBlur, in plain Java on the bitmap's pixels. Replaces android.support.v8.renderscript.RenderScript.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** No native context is made, so there is nothing to free. */
    public void destroy() {
    }
}
