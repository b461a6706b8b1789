/*
 * Offers two buttons that each open a folder-picker dialog: one to choose a target folder for
 * moving books, and one to choose a folder used for an earlier move. Each button passes a dialog
 * id to showDialog, and the platform then calls onCreateDialog with that id to build the picker.
 * Each picker's callback reads the chosen path and the dialog id from a Bundle and dismisses the
 * dialog by that id.
 */
package com.youdao.bisheng.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.youdao.bisheng.activity.base.BaseActivity;
import com.youdao.bisheng.utils.CallbackBundle;
import com.youdao.bisheng.utils.OpenFileDialog;
import com.youdao.dict.R;

import java.util.HashMap;
import java.util.Map;

public class BookBackupActivity extends BaseActivity {

    /**
     * These dialog ids are passed to showDialog and matched in onCreateDialog. They must stay
     * distinct, because the platform keeps one created dialog per id.
     */
    private static int migration = 0;
    private static int restore = 1;

    @Override
    protected void readIntent() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_backup;
    }

    @Override
    protected void initControls() {
        findViewById(R.id.button_migration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(migration);
            }
        });

        findViewById(R.id.button_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(restore);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Any id other than these two skips both branches, so null is returned.
        if(id == migration){
            Map<String, Integer> images = new HashMap<String, Integer>();
            // 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
            images.put("/", R.drawable.filedialog_root); // 根目录图标
            images.put("..", R.drawable.filedialog_folder_up); //返回上一层的图标
            images.put(".", R.drawable.filedialog_folder);
            images.put("", R.drawable.filedialog_root);
            dialog = OpenFileDialog.createDialog(id, this, "请选择迁移图书的目标文件夹", new CallbackBundle() {
                @Override
                public void callback(Bundle bundle) {
                    String filepath = bundle.getString("path");
                    int dialogId = bundle.getInt("dialogId");
                    Activity activity = getActivity();
                    // The picker is closed through the id it reports back, which is the same id it
                    // was created with above.
                    activity.dismissDialog(dialogId);
                }
            }, images);
        } else if (id == restore) {
            Map<String, Integer> images = new HashMap<String, Integer>();
            // 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
            images.put("/", R.drawable.filedialog_root); // 根目录图标
            images.put("..", R.drawable.filedialog_folder_up); //返回上一层的图标
            images.put(".", R.drawable.filedialog_folder);
            images.put("", R.drawable.filedialog_root);
            // Unlike the migration picker, this callback also shows the chosen path as the
            // activity title before it dismisses the dialog.
            dialog = OpenFileDialog.createDialog(id, this, "请选择您之前迁移过的文件夹", new CallbackBundle() {
                @Override
                public void callback(Bundle bundle) {
                    String filepath = bundle.getString("path");
                    setTitle(filepath); // 把文件路径显示在标题上
                    int dialogId = bundle.getInt("dialogId");
                    Activity activity = getActivity();
                    activity.dismissDialog(dialogId);
                }
            }, images);
        }
        return dialog;
    }

    @Override
    public String getControllerId() {
        return BookBackupActivity.class.getSimpleName();
    }

}
