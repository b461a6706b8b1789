/*
 * Runs one wordbook sync in the background. It first pulls server changes with refresh requests,
 * repeating while the server answers error code "3". It then pushes pending local adds, deletes
 * and rem-status changes in cursor batches, and finally resets local operation marks and stores
 * the new timestamps. Each HTTP exchange produces an XML reply that parseReturnedXml feeds to a
 * handler sharing dbOper. The parse updates the shared serverTimeStamp, remServerTimeStamp and
 * errcode fields, while syncSuccess carries the outcome from step to step. Progress and the final
 * result are broadcast on the sync-finished action, and failures are recorded through timing
 * statistics.
 */
package com.youdao.dict.common.wordbook;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.wordbook.WordbookConsts.SyncResult;
import com.youdao.dict.env.Env;
import com.youdao.dict.notes.DictNoteSyncServerDataBaseOperator;
import com.youdao.dict.notes.DictNoteSyncServerRequest;
import com.youdao.dict.parser.NoteSyncReturnedXMLHandler;
import com.youdao.dict.queryserver.notes.QueryNotesDB;
import com.youdao.dict.services.BackupWordbookService;
import com.youdao.dict.statistics.Stats;
import com.youdao.lib.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A Thread can be started only once, and the fields below hold state for a single run, so each
 * sync needs a new instance.
 */
public class WordSyncThread extends Thread
{
    public static final String TAG = "WordSyncThread";
    private Context mainContext;
    /**
     * Set when run begins; both the success statistic and logSyncException measure elapsed time
     * from this value.
     */
    long startTime;
    /**
     * Stays empty until a parsed reply supplies a non-empty value; while empty, request builders
     * fall back to the time stored in the local user row.
     */
    private String serverTimeStamp = "";
    private String remServerTimeStamp = "";
    /**
     * Last error code from a parsed reply: run treats "8" as login expired and "3" as more to
     * refresh, and the batched push treats anything but "0" as failure.
     */
    private String errcode = "";
    /**
     * Holds one of the three flags below and starts as unknown (2). Each HTTP send and each parse
     * can lower it to failed, and run stops at its next check.
     */
    private int syncSuccess = 2;
    public static final int SYNC_FAILED_FLAG = 0;
    public static final int SYNC_SUCCESS_FLAG = 1;
    public static final int SYNC_UNKNOWN_FLAG = 2;
    private boolean syncLoginErrorReported = false;

    public static final int LOGIN_STATE = 0;
    public static final int SEND_REQUEST_STATE = 1;
    public static final int SYNC_FINISHED_STATE = 2;

    /**
     * Applied to every new HttpClient before it executes.
     */
    private HttpClientUtils.HttpApnSetting apnSetting;

    public static final int LOGIN_ERROR = 1;
    public static final int SEND_REQUEST_ERROR = 2;
    public static final int PARSER_FINISHED = 3;
    public static final int LOGIN_SUCCESS = 4;
    public static final int SEND_REQUEST_SUCCESS = 5;
    public static final int SYNC_FINISHED = 6;

    /**
     * Request codes that make sendRequest build its body with generateModify or generateRefresh.
     */
    public static final int MODIFY = 0;
    public static final int REFRESH = 1;

    /**
     * Shared by the XML handler and by the query and update calls, so replies and local state go
     * through the same operator.
     */
    DictNoteSyncServerDataBaseOperator dbOper = new DictNoteSyncServerDataBaseOperator();

    public WordSyncThread(Context context)
    {
        // Keeps the application context, so a long-running sync does not hold on to whatever
        // shorter-lived context was passed in.
        mainContext = context.getApplicationContext();
        apnSetting = new HttpClientUtils.HttpApnSetting(mainContext);
    }

    /**
     * Sends one MODIFY request whose body carries every pending add, delete and rem change at
     * once, with no batching.
     */
    public InputSource sendRequestOnceMore(String sesscookie, String servertimestamp, String remServerTimeStamp)
    {
        return sendRequest(sesscookie, MODIFY, servertimestamp, remServerTimeStamp);
    }

    /**
     * Posts one form-encoded request and returns the whole reply body as an InputSource, or null
     * if any Throwable occurs. A 200 status sets syncSuccess to success and any other status sets
     * it to failed, but a non-200 body is still read and returned.
     */
    public InputSource sendRequest(String sesscookie, int requestCode, String servertimestamp, String remServerTimeStamp)
    {
        InputSource returnedXml = null;
        HttpClient httpclient = null;
        try
        {
            httpclient = new DefaultHttpClient();
            HttpParams httpParams = httpclient.getParams();
            // Allows 30 s to get a connection from the manager, 30 s to connect and 50 s of
            // silence between reads.
            ConnManagerParams.setTimeout(httpParams, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 50 * 1000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
            HttpPost httppost = null;
            String msg = "";

            // Any other requestCode leaves msg empty, so the body sent is just "data=&version=2".
            switch (requestCode)
            {
                case REFRESH:
                    msg = generateRefresh(servertimestamp, remServerTimeStamp);
                    break;
                case MODIFY:
                    msg = generateModify(servertimestamp, remServerTimeStamp);
                    break;
            }

            // Example: msg "<a/>" becomes "data=%3Ca%2F%3E&version=2". The content length is the
            // byte count of this UTF-8 string, so it matches what the entity streams.
            String flag = "data=" + URLEncoder.encode(msg, "utf-8") + "&version=2";
            byte[] data = flag.getBytes("utf-8");
            int cl = data.length;
            InputStream in = new ByteArrayInputStream(data);

            httppost = new HttpPost(DictSetting.buildSyncNoteUrl());
            InputStreamEntity ise = new InputStreamEntity(in, cl);
            httppost.setEntity(ise);
            httppost.setHeader("cookie", sesscookie);
            httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
            httppost.setHeader("Host", "dict.youdao.com");
            httppost.setHeader("Accept-Encoding", "gzip");
            httppost.setHeader("User-Agent", Env.agent().UA());

            // Must run before execute so the APN settings are in effect for this request.
            apnSetting.setApn(httpclient);

            HttpResponse response = httpclient.execute(httppost);
            int responsecode = response.getStatusLine().getStatusCode();
            Message msg2 = new Message();

            if (responsecode == 401)
            {
                if (!syncLoginErrorReported)
                {
                    msg2.what = LOGIN_ERROR;
                }
            }
            if (responsecode == 200)
            {
                syncSuccess = SYNC_SUCCESS_FLAG;
            }
            else
            {
                syncSuccess = SYNC_FAILED_FLAG;
            }

            InputStream is = response.getEntity().getContent();
            // Decoded only when the response is gzip-compressed, which the Accept-Encoding header
            // allows the server to do.
            if (Util.isGZipStream(response))
            {
                is = new GZIPInputStream(is);
            }
            // The body is read in full here, so the response stream and the client are released
            // before it is parsed.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try
            {
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1)
                {
                    body.write(buf, 0, n);
                }
            }
            finally
            {
                is.close();
            }
            returnedXml = new InputSource(new ByteArrayInputStream(body.toByteArray()));
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // An OutOfMemoryError triggers a GC request, then is handled like any other failure:
            // the run is marked failed and null is returned.
            if (e instanceof OutOfMemoryError)
            {
                System.gc();
            }
            syncSuccess = SYNC_FAILED_FLAG;
            logSyncException(e, false);
        }
        finally
        {
            if (httpclient != null)
            {
                // Shuts down the client on every path; the body has already been copied, so the
                // returned source no longer needs the connection.
                httpclient.getConnectionManager().shutdown();
            }
        }

        return returnedXml;
    }

    /**
     * Parses one reply with a SAX handler. Timestamps are copied only when non-empty, so earlier
     * values survive a reply that omits them, but errcode is overwritten with whatever the handler
     * reports. An EOFException leaves syncSuccess unchanged; any other exception marks the run
     * failed.
     */
    public void parseReturnedXml(InputSource returnedXml)
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            try
            {
                // Stops the parser from resolving external entities referenced by the reply;
                // parsers that do not support these features just skip the settings.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
                // parser does not support switching these features
            }
            NoteSyncReturnedXMLHandler myXmlHandler = new NoteSyncReturnedXMLHandler(mainContext, "__DEFAULT__", dbOper);
            xmlReader.setContentHandler(myXmlHandler);
            xmlReader.parse(returnedXml);

            if (!TextUtils.isEmpty(myXmlHandler.getServerTimeStamp()))
            {
                serverTimeStamp = myXmlHandler.getServerTimeStamp();
            }

            if (!TextUtils.isEmpty(myXmlHandler.getRemServerTimeStamp()))
            {
                remServerTimeStamp = myXmlHandler.getRemServerTimeStamp();
            }

            errcode = myXmlHandler.getErrCode();
            YLog.e("serverTimeStamp", "serverTimeStamp=" + serverTimeStamp);
            YLog.e("remServerTimeStamp", "remServerTimeStamp=" + remServerTimeStamp);
            YLog.e("errcode", "errcode=" + errcode);
        }
        catch (Exception e)
        {
            if (!(e instanceof EOFException))
            {
                syncSuccess = SYNC_FAILED_FLAG;
                logSyncException(e, false);
            }
        }
    }

    /**
     * Runs the whole sync: refresh loop, then add, delete and rem pushes, each followed by a
     * syncSuccess check that broadcasts SYNC_FAIL and returns. Only after all of them succeed does
     * it reset marks, store timestamps and report success.
     */
    public void run()
    {
        final DictApplication application = DictApplication.getInstance();
        // At most one sync runs at a time; the flag is checked and set together under a lock and
        // cleared in finally on every exit, including early returns.
        synchronized (WordSyncThread.class)
        {
            if (application.isSync())
            {
                return;
            }
            application.setIsSync(true);
        }
        YLog.d(TAG,"DictApplication.getInstance().isSync() = " + application.isSync());

        try
        {
            // Records that a sync has been attempted.
            PreferenceUtil.putBoolean("never_sync", false);
            application.setIsSync(true);
            sendProgress(10);
            startTime = System.currentTimeMillis();
            // This local copy shadows the field and is reset after each step only for the per-step
            // timing logs; the field keeps the run start for the statistics.
            long startTime = this.startTime;

            // Resets the flags so results from a previous run cannot leak in.
            initialState();
            // Example: session "s" and login "l" give "DICT_SESS=s;DICT_LOGIN=l".
            String sesscookie = "DICT_SESS=" + User.getInstance().getSessionCookie() + ";"
                    + "DICT_LOGIN=" + User.getInstance().getLoginCookie();
            if (syncLoginErrorReported)
            {
                return;
            }
            int count = 0;

            // The first refresh passes null timestamps, so generateRefresh reads the last sync
            // times from the local user row.
            InputSource returnedXml = sendRequest(sesscookie, REFRESH, null, null);
            YLog.e("pvf", "returnXml:" + -(startTime - System.currentTimeMillis()));
            startTime = System.currentTimeMillis();
            parseReturnedXml(returnedXml);
            YLog.e("pvf", "parseXml:" + -(startTime - System.currentTimeMillis()));
            startTime = System.currentTimeMillis();

            // Error code "8" ends the run as login expired; the finally block still clears the
            // sync flag.
            if ("8".equals(errcode))
            {

                sendResult(SyncResult.LOGIN_EXPIRE);
                logSyncException(new Exception("error code: " + errcode), false);
                return;
            }

            sendProgress(14);
            // Keeps refreshing while the server answers "3" and the last exchange succeeded.
            // Progress moves 3 points per round and is capped at 60: round 1 gives 17, round 15
            // gives 59, and round 16 gives 62, which is clamped to 60.
            while ("3".equals(errcode) && syncSuccess == SYNC_SUCCESS_FLAG)
            {
                // Persists the timestamps from the last reply before using them for the next
                // refresh.
                updateUser(serverTimeStamp, remServerTimeStamp);
                returnedXml = sendRequest(sesscookie, REFRESH, serverTimeStamp, remServerTimeStamp);
                YLog.e("pvf", "returnXml " + count+":" + -(startTime - System.currentTimeMillis()));
                startTime = System.currentTimeMillis();
                parseReturnedXml(returnedXml);
                YLog.e("pvf", "parseXml " + count+":" + -(startTime - System.currentTimeMillis()));
                startTime = System.currentTimeMillis();
                count+=1;
                int prog = 14 + count*3;
                if (prog>60)
                {
                    prog=60;
                }
                sendProgress(prog);
            }

            sendProgress(60);

            // A failed refresh or parse stops the run before any local change is pushed.
            if (syncSuccess != SYNC_SUCCESS_FLAG)
            {
                sendResult(SyncResult.SYNC_FAIL);
                return;
            }

            YLog.e("pvf","update end");
            // Pushes run in a fixed order, adds, then deletes, then rem changes, and each one
            // reuses the timestamps from the refresh phase.
            sendRequest(dbOper.queryWordsNeedToAdd(), "add");
            if (syncSuccess != SYNC_SUCCESS_FLAG)
            {
                sendResult(SyncResult.SYNC_FAIL);
                return;
            }

            sendProgress(70);
            sendRequest(dbOper.queryWordsNeedToDelete(), "del");
            if (syncSuccess != SYNC_SUCCESS_FLAG)
            {
                sendResult(SyncResult.SYNC_FAIL);
                return;
            }

            sendProgress(80);
            sendRequest(dbOper.queryRemStatusChangedWords(), "rem");
            if (syncSuccess != SYNC_SUCCESS_FLAG)
            {
                sendResult(SyncResult.SYNC_FAIL);
                return;
            }

            sendProgress(90);

            // Pending-operation marks are reset only after all three pushes report success, so a
            // failed run leaves them in place for the next sync.
            if (syncSuccess == SYNC_SUCCESS_FLAG)
            {
                dbOper.resetOperationStatus();
            }
            sendProgress(95);

            if (syncSuccess == SYNC_SUCCESS_FLAG)
            {
                // Stores the final timestamps, then broadcasts success and records the total time
                // measured from the field startTime.
                updateUser(serverTimeStamp, remServerTimeStamp);
                sendResult(SyncResult.SUCCESS);
                Stats.doTimingStatistics("wordbook_sync", System.currentTimeMillis() - this.startTime, null,
                        "success", null);
            }
            else
            {
                sendResult(SyncResult.SYNC_FAIL);
            }

            // Reached only when no earlier step returned early.
            final Intent backupService = new Intent(mainContext, BackupWordbookService.class);
            mainContext.startService(backupService);
        }
        catch (Throwable e)
        {
            // Any unexpected Throwable is reported as SYNC_FAIL and logged.
            e.printStackTrace();
            sendResult(SyncResult.SYNC_FAIL);
            logSyncException(e, false);
        }
        finally
        {
            // Runs on every exit, including early returns: it marks the notes query cache as
            // expired and clears the sync flag.
            QueryNotesDB.isSetExpired = true;
            application.setIsSync(false);
            YLog.d(TAG,"finally DictApplication.getInstance().isSync() =" + application.isSync());
        }

    }

    /**
     * Pushes the cursor's rows in batches of up to 1000, each batch in a new request built with
     * the current timestamps. Every reply must parse with errcode "0". With an empty cursor,
     * isAfterLast is true at once, so nothing is sent; the cursor is closed in finally.
     */
    private void sendRequest(Cursor cursor, String type)
    {
        try
        {
            cursor.moveToFirst();
            // Falls back to the stored times when no reply has supplied timestamps yet.
            if (TextUtils.isEmpty(serverTimeStamp))
            {
                serverTimeStamp = getLastSyncTime();
            }
            if (TextUtils.isEmpty(remServerTimeStamp))
            {
                remServerTimeStamp = getLastRemSyncTime();
            }

            while (!cursor.isAfterLast())
            {
                YLog.e("using serverTimeStamp",serverTimeStamp);
                YLog.e("using remSerTimeStamp",remServerTimeStamp);
                YLog.e("using type",type);
                final DictNoteSyncServerRequest request = new DictNoteSyncServerRequest(
                        serverTimeStamp,
                        remServerTimeStamp,
                        1);

                if (type.equals("add"))
                {
                    // The while loop ends only when these calls move the cursor past its last row.
                    request.insertAddActionsByCursor(cursor, 1000);
                }
                else if (type.equals("del"))
                {
                    request.insertDeleteActionsByCusor(cursor, 1000);
                }
                else if (type.equals("rem"))
                {
                    request.insertRemActionsByCursor(cursor, 1000);
                }
                YLog.e("cursor", "" + cursor.getPosition());
                String flag = request.toString();
                Map<String, String> headers = new HashMap<String, String>();
                // Uses the user's full cookie string here, not the session cookie that run builds
                // for refreshes.
                headers.put("Cookie", User.getInstance().getCookieString());
                RequestParams params = new RequestParams();
                params.put("data", flag);
                params.put("version", "2");

                HttpResponse response = DictHttpClient.postResponse(DictSetting.buildSyncNoteUrl(), headers, params);
                InputStream in = null;

                // A null response marks failure and stops at once. Otherwise the reply is parsed,
                // and any errcode other than "0" marks the run failed.
                if (response != null)
                {
                    try
                    {
                        in = response.getEntity().getContent();
                        InputSource isource = new InputSource(in);
                        parseReturnedXml(isource);
                        if (!"0".equals(errcode))
                        {
                            syncSuccess = SYNC_FAILED_FLAG;
                            logSyncException(new Exception("error code: " + errcode), false);
                        }
                    }
                    catch (Exception e)
                    {
                        syncSuccess = SYNC_FAILED_FLAG;
                        logSyncException(e, false);
                        return;
                    }
                }
                else
                {
                    syncSuccess = SYNC_FAILED_FLAG;
                    logSyncException(new Exception("no response"), false);
                    return;
                }
            }
        }
        finally
        {
            closeCursor(cursor);
        }
    }

    /**
     * Called at the start of each run so state from a previous run cannot carry over.
     */
    private void initialState()
    {
        syncLoginErrorReported = false;
        syncSuccess = SYNC_UNKNOWN_FLAG;
    }

    /**
     * Writes both timestamps to the local user row with an empty first argument.
     */
    private void updateUser(String syncTime, String remSyncTime)
    {
        dbOper.updateUser("", syncTime, remSyncTime);
    }

    /**
     * Reads the "time" column as a long from the first user row and returns "0" when no row
     * exists.
     */
    private String getLastSyncTime()
    {
        Cursor cur = dbOper.queryUser();
        long updatatime = 0;
        try
        {
            if (cur.getCount() > 0)
            {
                cur.moveToFirst();
                updatatime = cur.getLong(cur.getColumnIndex("time"));
            }
            return String.valueOf(updatatime);
        }
        finally
        {
            closeCursor(cur);
        }
    }

    /**
     * Reads "rem_time" as a string from the first user row; a null cursor, no row or an empty
     * value all give "0".
     */
    private String getLastRemSyncTime()
    {
        Cursor cur = dbOper.queryUser();
        String updatatime;
        try
        {
            updatatime = "0";
            if (cur != null && cur.getCount() > 0)
            {
                cur.moveToFirst();
                updatatime = cur.getString(cur.getColumnIndex("rem_time"));
            }
            if (TextUtils.isEmpty(updatatime))
            {
                updatatime = "0";
            }
        }
        finally
        {
            closeCursor(cur);
        }
        return updatatime;

    }

    /**
     * Builds a request of type 0 with no actions, filling in stored times for any empty argument.
     */
    private String generateRefresh(String lastSyncTime, String remSyncTime)
    {
        if (TextUtils.isEmpty(lastSyncTime))
        {
            lastSyncTime = getLastSyncTime();
        }

        if (TextUtils.isEmpty(remSyncTime))
        {
            remSyncTime = getLastRemSyncTime();
        }

        YLog.e("sending request",String.format("sending request db getLastSyncTime %s getLastRemSyncTime %s", lastSyncTime, remSyncTime));
        final DictNoteSyncServerRequest request = new DictNoteSyncServerRequest(
                lastSyncTime, remSyncTime, 0);

        String modifiedrequest = request.toString();

        return modifiedrequest;
    }

    /**
     * Builds a type-1 request with all pending rows. Example summary: 3 adds, 0 deletes and 1 rem
     * change give "insert:3\ndelete:0\nrem:1\n", which is logged and sent as an event statistic.
     */
    private String generateModify(String lastSyncTime, String remSyncTime)
    {
        String syncTime = TextUtils.isEmpty(lastSyncTime) ? getLastSyncTime() : lastSyncTime;
        String remSyncTimeStamp = TextUtils.isEmpty(remSyncTime) ? getLastRemSyncTime() : remSyncTime;
        StringBuffer des = new StringBuffer();

        final DictNoteSyncServerRequest request = new DictNoteSyncServerRequest(
                syncTime, remSyncTimeStamp, 1);

        Cursor allnotes = dbOper.queryWordsNeedToAdd();
        des.append("insert:").append(allnotes.getCount()).append("\n");
        request.insertAddActionsByCursor(allnotes);
        Cursor deletednotes = dbOper.queryWordsNeedToDelete();
        des.append("delete:").append(deletednotes.getCount()).append("\n");
        request.insertDeleteActionsByCusor(deletednotes);
        Cursor remNotes = dbOper.queryRemStatusChangedWords();
        des.append("rem:").append(remNotes.getCount()).append("\n");
        YLog.e("syncing",des.toString());
        request.insertRemActionsByCursor(remNotes);
        // The cursors are closed before toString, so the request must already hold the row data it
        // needs.
        closeCursor(allnotes);
        closeCursor(deletednotes);
        closeCursor(remNotes);

        String modifiedrequest = request.toString();
        Stats.doEventStatistics("wordbook", "sync_commit",
                null, null, des.toString(), null);
        return modifiedrequest;
    }

    /**
     * Closes the cursor only if it is non-null and still open.
     */
    private void closeCursor(Cursor c)
    {
        if (c != null)
        {
            if (!c.isClosed())
            {
                c.close();
            }
        }
    }

    /**
     * Broadcasts the final result and clears the application's sync flag right away, before run's
     * finally block does the same.
     */
    private void sendResult(int ret)
    {
        Intent intent = new Intent(WordbookConsts.SYNC_FINISH_ACTION);
        intent.putExtra(WordbookConsts.RESULT_PARAM, ret);
        mainContext.sendBroadcast(intent);
        DictApplication.getInstance().setIsSync(false);
    }

    /**
     * Stores the percentage on the application and broadcasts SYNCING on the same action used for
     * results, so receivers read the number from the application.
     */
    private void sendProgress(int ret)
    {
        DictApplication.getInstance().setSyncProgress(ret);
        Intent intent = new Intent(WordbookConsts.SYNC_FINISH_ACTION);
        intent.putExtra(WordbookConsts.RESULT_PARAM, SyncResult.SYNCING);
        mainContext.sendBroadcast(intent);
    }

    /**
     * Records the failure as a timing statistic with status "fail_timeout" or "fail_other". The
     * message is the full stack only when useStack is true; otherwise it is just the exception's
     * message.
     */
    private void logSyncException(Throwable e, boolean useStack)
    {
        String message;
        if (useStack)
        {
            message = getExceptionStackMessage(e);
        }
        else
        {
            message = e.getMessage();
        }
        String status = "fail_other";
        if (isTimeOutException(e))
        {
            status = "fail_timeout";
        }
        Stats.doTimingStatistics("wordbook_sync", System.currentTimeMillis() - this.startTime, null, status,
                message);
        YLog.e("wordbook", status, e);
    }

    /**
     * Counts a failure as a timeout if a SocketTimeoutException appears anywhere in the cause
     * chain.
     */
    private boolean isTimeOutException(Throwable tr)
    {
        if (tr instanceof SocketTimeoutException)
        {
            return true;
        }
        Throwable e = tr;
        while ((e = e.getCause()) != null)
        {
            if (e instanceof SocketTimeoutException)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Produces the exception's toString followed by one line per stack frame.
     */
    private String getExceptionStackMessage(Throwable e)
    {
        StringBuffer des = new StringBuffer();
        des.append(e.toString());
        des.append("\n");
        StackTraceElement[] stacks = e.getStackTrace();
        for (int i = 0; i < stacks.length; i++)
        {
            StackTraceElement stackTraceElement = stacks[i];
            des.append(stackTraceElement.toString());
            des.append("\n");
        }
        return des.toString();
    }

}
