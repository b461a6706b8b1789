// Small replacement for ActionBarSherlock's menu (com.actionbarsherlock.view.Menu; the apklib is served as sources
// only and not used): the members the callers use.
package com.actionbarsherlock.view;

public interface Menu {
    MenuItem findItem(int id);
}
