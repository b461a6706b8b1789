// Stand-in for android.support.v8.renderscript (see RenderScript.java): replaces Element; only the 8-bit RGBA
// element (the pixels of an ARGB_8888 bitmap) is used.
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
