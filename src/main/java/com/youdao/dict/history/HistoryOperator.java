/*
 * Reads and writes lists of strings as app-private files named "<historyName>.history", with a
 * count followed by that many strings, using ModelUtils for the encoding. Every method is
 * synchronized on the one shared instance, so a load cannot interleave with a save or clear.
 */
package com.youdao.dict.history;

import android.content.Context;

import com.youdao.dict.common.utils.ModelUtils;
import com.youdao.dict.env.Env;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * 负责历史记录的读写操作
 *
 */
public class HistoryOperator {
    private static HistoryOperator instance;

    public synchronized static HistoryOperator getInstance() {
        if (instance == null) {
            instance = new HistoryOperator();
        }
        return instance;
    }

    /**
     * Any failure, including a missing file, ends reading silently. Strings read before the
     * failure are kept, so a missing file gives an empty list.
     */
    public synchronized ArrayList<String> loadHistory(String historyName) {
        ArrayList<String> values = new ArrayList<String>();
        Reader reader = null;
        try {
            FileInputStream fis = Env.context().openFileInput(
                    historyName + ".history");
            reader = new InputStreamReader(fis);
            int number = ModelUtils.readInt(reader);
            for (int i = 0; i < number; i++) {
                values.add(ModelUtils.readString(reader));
            }
            // Closing again in finally is harmless, because closeQuietly ignores errors.
            reader.close();
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return values;
    }

    public synchronized void saveHistory(String historyName,
                                         ArrayList<String> historys) {
        Writer writer = null;
        try {
            // The previous file is removed first; if opening the new file then fails, no history
            // file remains and loadHistory returns an empty list.
            clearHistory(historyName);

            writer = new OutputStreamWriter(Env.context()
                    .openFileOutput(historyName + ".history",
                            Context.MODE_PRIVATE));

            int totalNumber = historys.size();
            // The count goes before the strings, matching the readInt followed by that many
            // readString calls in loadHistory.
            writer.write(totalNumber);
            for (int i = 0; i < totalNumber; i++) {
                ModelUtils.writeString(writer, historys.get(i));
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            // NoOp.
        } finally {
            // Only IOException is swallowed. Other exceptions, such as those from a null list,
            // reach the caller after the old file is already gone.
            IOUtils.closeQuietly(writer);
        }
    }

    public synchronized void clearHistory(String historyName) {
        Env.context().deleteFile(historyName + ".history");
    }
}
