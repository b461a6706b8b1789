/*
 * Stores a list of Serializable items in an Intent or Bundle as separate extras. The count goes
 * under key+separator+"size" and each item under key+separator+index, and the readers rebuild the
 * list in that order. Example: key "cards" with the default "#" gives "cards#size", "cards#0" and
 * "cards#1". The overloads without a separator use "#".
 */
package com.youdao.mdict.tools;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SerializableUtil {
	public static final String DEFAULT_SEPARATOR = "#";
	public static Intent putSerializableArrayExtra(Intent intent, List<? extends Serializable> array, String key, String separator) {
		// A null list writes nothing, so a later read returns null.
		if (array != null) {
			intent.putExtra(key + separator + "size", array.size());
			for (int i=0; i<array.size(); i++) {
				intent.putExtra(key+separator+i, array.get(i));
			}
		}
		return intent;
	}
	
	public static Bundle putSerializableArrayExtra(Bundle bundle, List<? extends Serializable> array, String key, String separator) {
		if (array != null) {
			bundle.putInt(key + separator + "size", array.size());
			for (int i=0; i<array.size(); i++) {
				bundle.putSerializable(key+separator+i, array.get(i));
			}
		}
		return bundle;
	}
	
	public static Intent putSerializableArrayExtra(Intent intent, List<? extends Serializable> array, String key) {
		return SerializableUtil.putSerializableArrayExtra(intent, array, key, SerializableUtil.DEFAULT_SEPARATOR);
	}
	
	public static Bundle putSerializableArrayExtra(Bundle bundle, List<? extends Serializable> array, String key) {
		return SerializableUtil.putSerializableArrayExtra(bundle, array, key, SerializableUtil.DEFAULT_SEPARATOR);
	}
	
	public static List<? extends Serializable> getSerializableArrayExtra(Intent intent, String key, String separator) {
		List<Serializable> data = null;
		// A missing count gives -1 and a null result, not an empty list. Any index without an
		// entry adds a null element.
		int size = intent.getIntExtra(key+separator+"size", -1);
		if (size != -1) {
			data = new ArrayList<Serializable>();
			for (int i=0; i<size; i++) {
				Serializable o = intent.getSerializableExtra(key+separator+i);
				data.add(o);
			}
		}
		return data;
	}
	
	public static List<? extends Serializable> getSerializableArrayExtra(Bundle bundle, String key, String separator) {
		List<Serializable> data = null;
		// Same scheme as the Intent reader, using the Bundle's size entry and its per-index
		// entries.
		int size = bundle.getInt(key+separator+"size", -1);
		if (size != -1) {
			data = new ArrayList<Serializable>();
			for (int i=0; i<size; i++) {
				Serializable o = bundle.getSerializable(key+separator+i);
				data.add(o);
			}
		}
		return data;
	}
	
	public static List<? extends Serializable> getSerializableArrayExtra(Intent intent, String key) {
		return SerializableUtil.getSerializableArrayExtra(intent, key, SerializableUtil.DEFAULT_SEPARATOR);
	}
	
	public static List<? extends Serializable> getSerializableArrayExtra(Bundle bundle, String key) {
		return SerializableUtil.getSerializableArrayExtra(bundle, key, SerializableUtil.DEFAULT_SEPARATOR);
	}
}
