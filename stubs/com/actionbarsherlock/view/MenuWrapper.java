// Part of the small ActionBarSherlock replacement (not served as classes): presents a platform menu and its items
// as ActionBarSherlock's Menu and MenuItem.
package com.actionbarsherlock.view;

public class MenuWrapper implements Menu {
    private final android.view.Menu menu;

    public MenuWrapper(android.view.Menu menu) {
        this.menu = menu;
    }

    public android.view.Menu unwrap() {
        return menu;
    }

    @Override
    public MenuItem findItem(int id) {
        android.view.MenuItem item = menu.findItem(id);
        return item == null ? null : new ItemWrapper(item);
    }

    public static class ItemWrapper implements MenuItem {
        private final android.view.MenuItem item;

        public ItemWrapper(android.view.MenuItem item) {
            this.item = item;
        }

        @Override
        public int getItemId() {
            return item.getItemId();
        }

        @Override
        public MenuItem setEnabled(boolean enabled) {
            item.setEnabled(enabled);
            return this;
        }
    }
}
