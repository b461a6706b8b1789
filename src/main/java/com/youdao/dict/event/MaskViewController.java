package com.youdao.dict.event;

/**
 * Shows or hides the mask view.
 */

public class MaskViewController {
    /**
     * Must be given to the constructor; there is no no-argument form.
     */
    public boolean show;

    public MaskViewController(boolean show) {
        this.show = show;
    }
}
