// Small replacement for ActionBarSherlock's menu item (com.actionbarsherlock.view.MenuItem; the apklib is served as
// sources only and not used): the members the callers use.
package com.actionbarsherlock.view;

public interface MenuItem {
    int getItemId();

    MenuItem setEnabled(boolean enabled);
}
