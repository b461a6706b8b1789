/*
 * Passes the password stored under "Password" in the "DictNotesListPRE" preferences through
 * Util.encrypt and writes it back. It then sets the "password" column to an empty string through
 * DictNotesProvider on the notes user URI. The context is held weakly; if it is gone when the task
 * runs, nothing is changed.
 */
package com.youdao.dict.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.notes.DictNotes;
import com.youdao.dict.notes.DictNotesProvider;

import java.lang.ref.WeakReference;

public class UpdatePasswordTask extends UserTask<Void, Void, Void>{

    public UpdatePasswordTask(Context context) {
        this.contextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    public Void doInBackground(Void... params) {
        Context context = contextWeakReference.get();
        if(context != null) {
            SharedPreferences tPreferences = context
                    .getSharedPreferences("DictNotesListPRE", 0);
            // A missing key or a null value leaves the preference untouched, but the provider
            // update below still runs.
            if (tPreferences.contains("Password")) {
                String tEncryptedPW = tPreferences.getString(
                        "Password", null);
                if (tEncryptedPW != null) {
                    tEncryptedPW = Util.encrypt(tEncryptedPW);
                    // commit() writes synchronously and finishes before the provider update
                    // starts.
                    tPreferences.edit()
                            .putString("Password", tEncryptedPW)
                            .commit();
                }
            }
            ContentValues values = new ContentValues();
            values.put("password", "");

            // No selection or arguments are passed with this update.
            DictNotesProvider.getInstance().update(DictNotes.DictNotesColumns.USER_URI,
                    values, null, null);
        }
        return null;
    }

    private WeakReference<Context> contextWeakReference;
}
