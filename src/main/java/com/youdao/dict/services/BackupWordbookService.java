/*
 * Copies the app's notes.db database to a same-named file under the external directory from
 * Configs, running on the IntentService worker thread for each received intent.
 */
package com.youdao.dict.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.youdao.dict.common.consts.Configs;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class BackupWordbookService extends IntentService {

	public BackupWordbookService() {
		super("BackupWordbookService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("WordbookDataStore", "starting backup......");
		String backupDBPath = "notes.db";
		// The path is built by plain concatenation, so externalDir() must end with a separator for
		// the file to land inside it.
		File backupDB = new File(Configs.externalDir() + backupDBPath);
		File currentDB = getDatabasePath("notes.db");
			try {
				// A failed copy is only printed.
				FileUtils.copyFile(currentDB, backupDB);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
}
