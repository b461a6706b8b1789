/*
 * Runs one notes synchronisation on its own thread: run logs in to get a session cookie, merges
 * the previous account's words when the user changed, posts a refresh or a modify request built
 * from the local note database, and parses the XML reply back into that database. When the
 * database asks for it, a second modify request follows, carrying the server time stamps from the
 * first reply. Progress and outcome reach the UI thread as Handler messages. Two fields act as
 * shared flags: login sets syncLoginErrorReported, sendRequest and parseReturnedXml set
 * syncSuccess, and run reads both to choose its path. setUseridAndpassword must be called before
 * start, because login and the new-user check read the fields it sets.
 */
package com.youdao.dict.notes;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.env.Env;
import com.youdao.dict.DictSetting;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.parser.NoteSyncReturnedXMLHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DictNotesSyncServer extends Thread {
    /**
     * This class sends LOGIN_ERROR, LOGIN_SUCCESS, SEND_REQUEST_ERROR and SYNC_FINISHED as
     * Message.what. sendRequest also sends 0 for any status other than a first 401. The *_STATE
     * values share numbers with these codes; for example, LOGIN_ERROR and SEND_REQUEST_STATE are
     * both 1.
     */
    public static final int LOGIN_STATE = 0;
    public static final int SEND_REQUEST_STATE =1; 
    public static final int SYNC_FINISHED_STATE =2; 
    public static final int PARSER_FINISHED =3;
    public static final int LOGIN_ERROR = 1;
    public static final int SEND_REQUEST_ERROR =2;
    public static final int LOGIN_SUCCESS = 4;
    public static final int SEND_REQUEST_SUCCESS = 5;
    public static final int SYNC_FINISHED =6;
    
    /**
     * Values of syncSuccess and of the SYNC_FINISHED message's arg1. UNKNOWN is what initialState
     * resets to before any reply arrives.
     */
    public static final int SYNC_SUCCESS_FLAG = 1;
    public static final int SYNC_FAILED_FLAG = 0;
    public static final int SYNC_UNKNOWN_FLAG = 2;
    
    /**
     * Request kinds for sendRequest. MODIFY uploads local changes, while REFRESH sends only the
     * stored sync times.
     */
    public static final int MODIFY = 0;
    public static final int REFRESH = 1;
    
    /**
     * Time stamps from the last parsed reply. run passes them to the second modify request and
     * stores them through updateUser.
     */
    private String serverTimeStamp = "";
    private String remServerTimeStamp = "";
    private String userid = "";
    private String password = "";
    /**
     * True when the normalised id differs from preUser; run then merges the previous account's
     * words.
     */
    private boolean isNewUser = true;
    private String preUser; //上一次同步的用户
    private int syncSuccess = SYNC_UNKNOWN_FLAG;
    /**
     * Set by LoginError and cleared by LoginSuccess. If it is set after login, run skips the whole
     * sync. sendRequest reports a 401 only while it is clear.
     */
    private boolean syncLoginErrorReported = false;
    
    private HttpClientUtils.HttpApnSetting apnSetting;

    /**
     * Created anew in each run, after a login that reported no error. The generate methods, the
     * parser and updateUser all depend on it.
     */
    DictNoteSyncServerDataBaseOperator dbOper = null;
    /*using handler to pass the sync state to Activity thread to
     * display. Here is the handler*/
    private Handler handler;
    private Context mainContext;  // using to get database path
    
    /**
     * The handler receives every status message. The context supplies preferences, the parser's
     * context and the APN setting applied to each HttpClient.
     */
    public DictNotesSyncServer(Handler handler, Context context) {
        super();
        this.handler = handler;
        mainContext = context;
        apnSetting = new HttpClientUtils.HttpApnSetting(context);
    }
    
    /**
     * The id is lower-cased, and a fixed mail domain is appended when it has no '@'. For example,
     * "Alice" becomes "alice" followed by "@" and that domain. An empty id is left as is.
     */
    public void setUseridAndpassword(String userid, String password){
        this.userid = userid;
        if (!TextUtils.isEmpty(this.userid)){
            this.userid = this.userid.toLowerCase();
            this.userid = this.userid.contains("@")?this.userid:this.userid + "@163.com";
        }
        this.password = password;
        // The comparison is made after normalisation and is case-sensitive, so the stored id
        // counts as the same user only in the same lower-cased, domain-qualified form.
        preUser = mainContext.getSharedPreferences("DictNotesListPRE", Context.MODE_PRIVATE).getString("preUser", "");
        isNewUser = !this.userid.equals(preUser);
    }
    
    
    /* login the sync server and get the cookie
     * store in the InputSource */
    public String login( ) {   
        // The result can be empty (no id or a failed request), null (a reply shorter than four
        // lines) or the raw fourth line if it has 7 characters or fewer. run checks
        // syncLoginErrorReported rather than this value.
        String cookie = "";
        
        try{
            HttpClient httpClient = new DefaultHttpClient();
            if(!TextUtils.isEmpty(userid)){
                try{
                    String postURL = DictSetting.buildLoginUrl(userid, password);
                    HttpPost httpPost = new HttpPost(postURL);
                    apnSetting.setApn(httpClient);
                    HttpResponse response = httpClient.execute(httpPost);
                    InputStream inputStream  = response.getEntity().getContent();
                    try{
                    java.io.BufferedReader br = new java.io.BufferedReader(new InputStreamReader(inputStream));
                    for (int i = 0; i < 4;i++)
                        cookie = br.readLine(); // the fourth line holds the cookie
                    // Each readLine overwrites cookie, so only the fourth line is left. Its first
                    // seven characters are replaced by a fixed cookie name and '='; for example, a
                    // 10-character line keeps its last 3 characters after that prefix.
                    if (!TextUtils.isEmpty(cookie) && cookie.length() > 7){
                        cookie = "NTES_SESS=" + cookie.substring(7);
                        //cookie is NTES_SESS instead of cookie
                        LoginSuccess();
                    }else{
                        LoginError();
                    }
                    }finally{
                        inputStream.close();
                    }

                }catch(IllegalArgumentException e){
                    LoginError();
                }
            }else{
                LoginError();
            }
        }catch(MalformedURLException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
            LoginError();
        }
        return cookie;
    }
    
    public InputSource sendRequestOnceMore(String cookie, String servertimestamp, String remServerTimeStamp){
        return sendRequest(cookie, MODIFY, servertimestamp, remServerTimeStamp);
    }
    
    
    /**
     * Posts the request XML as one form field together with the cookie, then returns the whole
     * reply body as an in-memory InputSource, gunzipped when the response is gzip. On any
     * exception it returns null after setting syncSuccess to failed and sending
     * SEND_REQUEST_ERROR.
     */
    public InputSource sendRequest(String cookie, int requestCode, String servertimestamp, String remServerTimeStamp){
        InputSource returnedXml = null;
        
        try{
            HttpClient httpClient = new DefaultHttpClient();
            String requestXml = "";
            // Any other requestCode leaves the XML empty, and the body is just "data=".
            switch(requestCode ){
            case MODIFY:{ // modify 
                requestXml = generateModify(servertimestamp, remServerTimeStamp);
                break;
            }case REFRESH:{ // refresh
                requestXml = generateRefresh();
                break;}
            }
            // The entity length is the byte count after encoding. For example, 10 plain ASCII
            // letters of XML give 5 + 10 = 15 bytes.
            byte[] data = ("data=" + URLEncoder.encode(requestXml, "utf-8")).getBytes("utf-8");
        
            int len = data.length;
            InputStream is = new ByteArrayInputStream(data);
            HttpPost httpPost = new HttpPost(DictSetting.buildSyncNoteUrl());
            InputStreamEntity inputStreamEntity = new InputStreamEntity(is,len);
            httpPost.setEntity(inputStreamEntity);
            httpPost.setHeader("cookie",cookie);
            httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
            httpPost.setHeader("Host", "dict.youdao.com");
            httpPost.setHeader("Accept-Encoding", "gzip");
            httpPost.setHeader("User-Agent", Env.agent().userAgent());
            
            apnSetting.setApn(httpClient);
            HttpResponse response = httpClient.execute(httpPost);
            int responsecode = response.getStatusLine().getStatusCode();
            
            // A message goes out for every response: what is LOGIN_ERROR for a 401 when no login
            // error was reported, and 0 otherwise. Only a 200 sets success; other codes leave
            // syncSuccess as it was.
            Message msg=new Message();
            if (responsecode == 401 && !syncLoginErrorReported){ //cookie error
                msg.what = LOGIN_ERROR;
            }
            if (responsecode == 200){
                syncSuccess = SYNC_SUCCESS_FLAG;
            }
            handler.sendMessage(msg);
            InputStream returnedStream  = response.getEntity().getContent();
            
            try{
            if (Util.isGZipStream(response)){
                returnedStream = new GZIPInputStream(returnedStream);
            }
            // The body is read fully here so the connection manager can be shut down in finally,
            // and the returned source no longer needs the network.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = returnedStream.read(buf)) != -1){
                out.write(buf, 0, n);
            }
            returnedXml = new InputSource(new ByteArrayInputStream(out.toByteArray()));
            }finally{
                returnedStream.close();
                httpClient.getConnectionManager().shutdown();
            }
        }catch (Exception e){
            e.printStackTrace();
            syncSuccess = SYNC_FAILED_FLAG;
            Message msg=new Message();
            msg.what = SEND_REQUEST_ERROR;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
        return returnedXml;
    }
    
    
    /**
     * NoteSyncReturnedXMLHandler writes the reply into the database through dbOper; after that,
     * its two time stamps are copied out for run.
     */
    public void parseReturnedXml(InputSource returnedXml){
        try{
            javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
            javax.xml.parsers.SAXParser parser = factory.newSAXParser();
            org.xml.sax.XMLReader reader = parser.getXMLReader();
            // external entities are never loaded
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            NoteSyncReturnedXMLHandler returnXmlHandler = new NoteSyncReturnedXMLHandler(mainContext, userid, dbOper);
            reader.setContentHandler(returnXmlHandler);
            reader.parse(returnedXml);
            // These fields are updated only after a parse that did not throw; after a failure they
            // keep their earlier values.
            serverTimeStamp = returnXmlHandler.getServerTimeStamp();
            remServerTimeStamp = returnXmlHandler.getRemServerTimeStamp();
        }catch(Exception e){
            // An EOFException does not mark the sync failed, so syncSuccess keeps whatever
            // sendRequest set.
            if(!(e instanceof EOFException)){
                e.printStackTrace();
                syncSuccess = SYNC_FAILED_FLAG;        	
            }
            e.printStackTrace();
        }
        
    }
    
    @Override
    public void run(){
        // Resetting both flags keeps an earlier outcome on this object from steering this run.
        initialState();
        InputSource returnedXml = null;
        String cookie = login();
        
        // After a failed login, run ends without a SYNC_FINISHED message; LoginError has already
        // sent LOGIN_ERROR.
        if (!syncLoginErrorReported){

            dbOper = new DictNoteSyncServerDataBaseOperator();  
            // The review plan operator is set to preUser, the previously stored id, not the new
            // one.
            DictApplication.getInstance().getReviewPlanDataBaseOperator().setUser(preUser);
            if (isNewUser){// replace pre-account
                dbOper.addWordsFromPreAccount();
            }
            
            // With no unsynced words, only a refresh is sent. Null time stamps make generateModify
            // fall back to the stored sync times.
            int num = dbOper.getNumberOfWordsUnSynced();
            if (num == 0){
                returnedXml = sendRequest(cookie, REFRESH, null, null);
            }else{
                returnedXml = sendRequest(cookie, MODIFY, null, null);
            }
            
            // In test builds the reply is joined into one string (readLine drops line breaks) and
            // appended to a file on external storage. It is then rewrapped, because that read used
            // up the byte stream.
            if (DictSetting.ON_TEST && returnedXml != null){
                java.io.InputStream is = returnedXml.getByteStream();
                java.io.BufferedReader in = new java.io.BufferedReader( new InputStreamReader(is));
                StringBuffer buffer = new StringBuffer();
                String inputLine;  
                try {
                    while((inputLine = in.readLine()) != null)  
                        buffer.append(inputLine);
                } catch (IOException e) {
                    e.printStackTrace();
                }  
                String serverMsg = buffer.toString();
                // to analyse the return message from server
                returnedXml = new InputSource(new StringReader(serverMsg));
                try {
                    FileWriter fw = new FileWriter("/sdcard/note.txt",true);
                    fw.append(serverMsg);
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
            }
            parseReturnedXml(returnedXml);
            Message msg;

            // A second modify request runs only after a successful first reply and only if the
            // database asks for it. It carries the time stamps just parsed instead of the stored
            // ones.
            if (syncSuccess == SYNC_SUCCESS_FLAG){
                if (dbOper.isNeedSecondSync()){
                    returnedXml = sendRequestOnceMore(cookie, serverTimeStamp, remServerTimeStamp);
                    parseReturnedXml(returnedXml);
                }
                msg=new Message();
                msg.what = SYNC_FINISHED;
                // This is checked again because the second request or parse can set the failure
                // flag. Only full success stores the new time stamps and puts credentials in the
                // finish message.
                if (syncSuccess == SYNC_SUCCESS_FLAG){
                    msg.arg1 = SYNC_SUCCESS_FLAG;//1:represent sucessful;0 represent unsuccessful
                    Bundle bundle = new Bundle();
                    bundle.putString("username", userid);
                    bundle.putString("password", password);
                    bundle.putString("time", serverTimeStamp);
                    msg.setData(bundle);
                    updateUser(serverTimeStamp, remServerTimeStamp);
                }
                else
                    msg.arg1 = SYNC_FAILED_FLAG;//1:represent sucessful;0 represent unsuccessful
                handler.sendMessage(msg);
            }else{
                msg=new Message();
                msg.what = SYNC_FINISHED;
                msg.arg1 = SYNC_FAILED_FLAG;//1:represent sucessful;0 represent unsuccessful
                handler.sendMessage(msg);
            }
        }
        
        
    }
    
    private void initialState(){
       
        syncLoginErrorReported = false;
        syncSuccess = SYNC_UNKNOWN_FLAG;        
        
    }
    
    private void LoginError(){

        Message msg=new Message();
        msg.what = LOGIN_ERROR;
        handler.sendMessage(msg);
        
        syncLoginErrorReported = true;

    }
    
    private void LoginSuccess(){
        Message msg=new Message();
        msg.what = LOGIN_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString("username", userid);
        bundle.putString("password", password);
        msg.setData(bundle);
        handler.sendMessage(msg);
        
        syncLoginErrorReported = false;

    }
    
    private void updateUser(String lastSyncTime,String remLastSyncTime){
        dbOper.updateUser(password,lastSyncTime, remLastSyncTime);
    }
    
    /**
     * Returns the time column of the first user row as a string, or "0" when there is no row.
     */
    private String getLastSyncTime(){
        Cursor cursor = dbOper.queryUser();
        long updatatime;
        updatatime = 0;
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            updatatime = cursor.getLong(cursor.getColumnIndex("time"));
        }
        if (cursor != null){
            cursor.close();
        }
        return String.valueOf(updatatime);
    }
    
    /**
     * Does the same lookup for rem_time, and also turns a null or empty stored value into "0".
     */
    private String getLastRemSyncTime(){
        Cursor cursor = dbOper.queryUser();
        String updatatime = "0";
        
        if (cursor != null){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                updatatime = cursor.getString(cursor.getColumnIndex("rem_time"));
            }
            cursor.close();
        }
        updatatime =TextUtils.isEmpty(updatatime)?"0":updatatime;
        return updatatime;
    }
    
    /**
     * Builds a request that carries only the two stored times and the third argument 0; no word
     * actions are added.
     */
    private String generateRefresh(){
        
        String syncTime = getLastSyncTime();
        String syncRemTime = getLastRemSyncTime();
        DictNoteSyncServerRequest syncRequest = new DictNoteSyncServerRequest(syncTime, syncRemTime, 0);
        return syncRequest.toString();
    }
    
    /**
     * Explicit time stamps take precedence over stored ones: run's first call passes null and so
     * uses the database values, while sendRequestOnceMore passes the times from the first reply.
     * Added, deleted and rem-status-changed words are then appended in that order.
     */
    private String generateModify(String timestamp, String remTimeStamp){
        String syncTime = TextUtils.isEmpty(timestamp)?getLastSyncTime():timestamp;
        String syncRemTime = TextUtils.isEmpty(remTimeStamp)?getLastRemSyncTime():remTimeStamp;
                
        DictNoteSyncServerRequest syncRequest = new DictNoteSyncServerRequest(syncTime, syncRemTime, 1);
        
        Cursor cursor = dbOper.queryWordsNeedToAdd();
        String msg;
        syncRequest.insertAddActionsByCursor(cursor);
        
        cursor = dbOper.queryWordsNeedToDelete();
        syncRequest.insertDeleteActionsByCusor(cursor);
       
        cursor = dbOper.queryRemStatusChangedWords();
        syncRequest.insertRemActionsByCursor(cursor);
        
        msg = syncRequest.toString();

        return msg;

        
    }  
}
