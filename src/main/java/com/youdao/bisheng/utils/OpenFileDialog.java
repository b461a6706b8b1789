package com.youdao.bisheng.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择文件夹的对话框：点文件夹进入，点 ".." 返回上一层，点 "." 选中当前文件夹；
 * 选中后回调的 Bundle 里有 "path" 和 "dialogId"
 */
public class OpenFileDialog {
    private static final String ROOT = "/";
    private static final String PARENT = "..";
    private static final String FOLDER = ".";

    public static Dialog createDialog(int id, Activity activity, String title, CallbackBundle callback,
            Map<String, Integer> images) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(new FileSelectView(activity, id, callback, images));
        builder.setTitle(title);
        return builder.create();
    }

    static class FileSelectView extends ListView implements AdapterView.OnItemClickListener {
        private final int dialogId;
        private final CallbackBundle callback;
        private final Map<String, Integer> images;
        private String path = Environment.getExternalStorageDirectory().getPath();
        private List<Map<String, Object>> list;

        FileSelectView(Activity activity, int dialogId, CallbackBundle callback, Map<String, Integer> images) {
            super(activity);
            this.dialogId = dialogId;
            this.callback = callback;
            this.images = images;
            setOnItemClickListener(this);
            refreshFileList();
        }

        private Integer getImageId(String key) {
            Integer id = images == null ? null : images.get(key);
            return id == null ? Integer.valueOf(0) : id;
        }

        private void refreshFileList() {
            list = new ArrayList<Map<String, Object>>();
            list.add(item(FOLDER, path, getImageId(FOLDER)));
            if (!ROOT.equals(path)) {
                list.add(item(ROOT, ROOT, getImageId(ROOT)));
                list.add(item(PARENT, new File(path).getParent(), getImageId(PARENT)));
            }
            File[] files = new File(path).listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (file.isDirectory()) {
                        list.add(item(file.getName(), file.getPath(), getImageId(FOLDER)));
                    }
                }
            }
            setAdapter(new SimpleAdapter(getContext(), list, android.R.layout.activity_list_item,
                    new String[] { "img", "name" }, new int[] { android.R.id.icon, android.R.id.text1 }));
        }

        private static Map<String, Object> item(String name, String path, Integer img) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", name);
            map.put("path", path);
            map.put("img", img);
            return map;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String name = (String) list.get(position).get("name");
            String target = (String) list.get(position).get("path");
            if (FOLDER.equals(name)) {
                Bundle bundle = new Bundle();
                bundle.putString("path", path);
                bundle.putInt("dialogId", dialogId);
                callback.callback(bundle);
                return;
            }
            if (target != null) {
                path = target;
                refreshFileList();
            }
        }
    }
}
