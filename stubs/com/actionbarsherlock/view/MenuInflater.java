// Small replacement for ActionBarSherlock's menu inflater (com.actionbarsherlock.view.MenuInflater; the apklib is
// served as sources only and not used): inflates a menu resource into the platform menu behind a MenuWrapper.
package com.actionbarsherlock.view;

public class MenuInflater {
    private final android.view.MenuInflater inflater;

    public MenuInflater(android.view.MenuInflater inflater) {
        this.inflater = inflater;
    }

    public void inflate(int menuRes, Menu menu) {
        inflater.inflate(menuRes, ((MenuWrapper) menu).unwrap());
    }
}
