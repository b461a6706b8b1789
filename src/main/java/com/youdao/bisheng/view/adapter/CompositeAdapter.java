/*
 * Joins several child adapters end to end into one list. Each position-based call walks the
 * children in order, subtracting each child's getCount until the position falls inside one, and
 * then forwards the local position to that child. Count and emptiness are aggregated over all
 * children.
 */
package com.youdao.bisheng.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.youdao.common.log.YLog;

import java.util.ArrayList;
import java.util.List;

public class CompositeAdapter extends BaseAdapter {
  /**
   * Child adapters in display order; they are not notified of, or observed for, changes.
   */
  private List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();

  /**
   * The context is not kept.
   */
  public CompositeAdapter(Context context) {
  }

  public List<BaseAdapter> getAdapters() {
    return adapters;
  }

  /**
   * Changing the set of children does not notify observers.
   */
  public void addAdapter(BaseAdapter adapter) {
	  adapters.add(adapter);
  }

  public void removeAdapter(BaseAdapter adapter) {
	  adapters.remove(adapter);
  }
  
  public void clearAdapters() {
	  adapters.clear();
  }

  public int getAdapterCount() {
    return adapters.size();
  }
  
  /**
   * True only if every child reports all items enabled, and true when there are no children.
   */
  @Override
	public boolean areAllItemsEnabled() {
		//获取适配器内的所有项目是否可以点击
		boolean result = true;
		if (adapters != null) {
			for (BaseAdapter adapter : adapters) {
				result &= adapter.areAllItemsEnabled();
			}
		}
		return result;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean result = true;
		if (adapters != null) {
			for (BaseAdapter adapter : adapters) {
				if (position < adapter.getCount()){
					result = adapter.isEnabled(position);
					break;
				}
				position -= adapter.getCount();
			}
		}
		return result;
	}
  
  @Override
  public int getCount() {
    return getAdaptersItemCount();
  }
  
  public int getAdaptersItemCount() {
	  int count = 0;
	  for (BaseAdapter adapter : adapters) {
		  count += adapter.getCount();
	  }
	  return count;
  }

  @Override
  public boolean isEmpty() {
    for (BaseAdapter adapter : adapters) {
    	if (!adapter.isEmpty()) {
    		return false;
    	}
    }
    return true;
  }

  /**
   * Exceptions thrown by a child are logged and null is returned, as for a position past the end.
   */
  @Override
  public Object getItem(int position) {
	  try {
	      for (BaseAdapter adapter : adapters) {
	    	  if (position < adapter.getCount()) {
	    		  return adapter.getItem(position);
	    	  }
	    	  position -= adapter.getCount();
	      }
		} catch (Exception e) {
			YLog.e(this, "", e);
		}
	    return null;
  }

  /**
   * The id comes from the owning child, so two children can report the same id. Returns -1 past
   * the end or on error.
   */
  @Override
  public long getItemId(int position) {
	  try {
	      for (BaseAdapter adapter : adapters) {
	    	  if (position < adapter.getCount()) {
	    		  return adapter.getItemId(position);
	    	  }
	    	  position -= adapter.getCount();
	      }
		} catch (Exception e) {
			YLog.e(this, "", e);
		}
	    return -1;
  }

  /**
   * convertView is passed unchanged to the child that owns the position, so a view built by one
   * child can reach another; BaseListAdapter children check the view id before reusing it. Returns
   * null past the end.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    for (BaseAdapter adapter : adapters) {
      if (position < adapter.getCount()) {
        return adapter.getView(position, convertView, parent);
      }
      position -= adapter.getCount();
    }
    return null;
  }
}
