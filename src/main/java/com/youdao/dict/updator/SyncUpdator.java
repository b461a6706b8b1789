/*
 * A worker thread with its own Looper that handles, one at a time, two kinds of request posted by
 * other threads: checking for updates and downloading a file. An update check POSTs to a URL,
 * SAX-parses the XML reply, and keeps the text of two elements picked by slash-joined path. A
 * download streams a URL into a file. tryToUpdate and downloadFile only wrap their arguments in
 * Messages for the Handler that run creates, so requests made before run has started are dropped.
 * Results come back through UpdateListener callbacks, which run on this worker thread.
 */
package com.youdao.dict.updator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.youdao.common.log.YLog;
import com.youdao.dict.common.utils.BaseXmlHandler;
import com.youdao.bisheng.utils.HttpClientUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SyncUpdator extends Thread {
    /**
     * Static and shared by every instance: each constructor call overwrites it, and every
     * UpdateHandler reads it, so a SyncUpdator must be built before any parse.
     */
    public static Context mContext;
    public static final String TAG = "SyncUpdator";
    /**
     * Message codes for the handler; UPLOAD_STAT is handled exactly like UPDATE_MESSAGE.
     */
    protected static final int UPDATE_MESSAGE = 1;
    protected static final int UPLOAD_STAT = 3;
    protected static final int DOWNLOAD_MESSAGE = 2;

    /**
     * Assigned on the worker thread inside run but read from caller threads in tryToUpdate,
     * downloadFile and quit, so volatile makes the new Handler visible to them.
     */
    protected volatile Handler handler;

    /**
     * Tracks the path of open elements as local names joined by "/", with no leading slash. When
     * an element closes, it compares that path with the two configured paths. For example, with
     * versionElement "update/version", the reply <update><version> 2 </version></update> sets
     * version to "2" when </version> is reached.
     */
    public static class UpdateHandler extends BaseXmlHandler {
        protected static final String ELEMENT_SEPARATOR = "/";
        protected StringBuffer path = new StringBuffer();
        protected String versionElement;
        protected String downloadElement;

        public UpdateHandler(String versionElement, String downloadElement) {
            this.versionElement = versionElement;
            this.downloadElement = downloadElement;
            // Reads the static context set by the SyncUpdator constructor; it must be non-null
            // here.
            apnSetting = new HttpClientUtils.HttpApnSetting(mContext);
        }

        public String version;
        public String downloadSource;

        /**
         * Returns true only when the request and the whole parse finished without any exception;
         * any failure is swallowed and gives false. A true result can still leave version or
         * downloadSource null if the reply lacks those elements.
         */
        public boolean parseUpdate(String path) {
            boolean result = false;
            HttpClient client = new DefaultHttpClient();
            InputStream content = null;
            try {
                apnSetting.setApn(client);
                YLog.d(TAG, path);
                HttpPost httpPost = new HttpPost(path);
                HttpResponse response = client.execute(httpPost);
                content = response.getEntity().getContent();
                SAXParserFactory parseFactory = SAXParserFactory.newInstance();
                SAXParser parser = parseFactory.newSAXParser();
                XMLReader xmlReader = parser.getXMLReader();
                try {
                    // Turns off external entity resolution; a parser that rejects these features
                    // is still used with its defaults.
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    // parser does not support these features
                }
                xmlReader.setContentHandler(this);
                xmlReader.parse(new InputSource(content));
                result = true;
            } catch (Exception ex) {
                // do nothing
            } finally {
                // Runs on success and failure alike, so the response stream and the client's
                // connections are always released.
                IOUtils.closeQuietly(content);
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Compared before removeLastElement, while the path still ends with the element being
            // closed; the value is the trimmed text held in the inherited buffer.
            if(path.toString().equals(versionElement)) {
                version = trimBuffer(buffer);
            } else if(path.toString().equals(downloadElement)) {
                downloadSource = trimBuffer(buffer);
            }
            removeLastElement();
            super.endElement(uri, localName, qName);
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            // Extends the path before the base class handles the start tag, so the path matches
            // the element whose text follows.
            appendElement(localName);
            super.startElement(uri, localName, qName, attributes);
        }

        private HttpClientUtils.HttpApnSetting apnSetting;
        
        /**
         * The separator goes in only when the path is non-empty, so the root element gives
         * "update" and not "/update".
         */
        protected void appendElement(String element) {
            if(path.length() > 0) {
                path.append(ELEMENT_SEPARATOR);
            }
            path.append(element);
        }

        /**
         * Cuts the path back to its last "/": "update/version" becomes "update". A path with no
         * separator, such as "update", becomes empty.
         */
        protected void removeLastElement() {
            int pos = path.lastIndexOf(ELEMENT_SEPARATOR);
            if(pos == -1) {
                path.setLength(0);
            } else {
                path.setLength(pos);
            }
        }
    }

    public SyncUpdator(Context context) {
        mContext = context;
    }

    /**
     * Carries the tryToUpdate arguments from the caller's thread to the worker thread inside
     * Message.obj.
     */
    public static class YDUpdateMessage {
        public String path;
        public String versionElement;
        public String downloadElement;
        public UpdateListener listener;
        public boolean isUserOption;
        public boolean isBackend;

        public YDUpdateMessage(String path, String ve, String de,
                UpdateListener ul, boolean isUserOption, boolean isBackend) {
            this.path = path;
            this.versionElement = ve;
            this.downloadElement = de;
            this.listener = ul;
            this.isUserOption = isUserOption;
            this.isBackend = isBackend;
        }
    }

    /*
     * Update interface for component try to update
     */
    public void tryToUpdate(String path, String versionElement, String downloadElement,
            UpdateListener listener, boolean isUserOption, boolean isBackend) {
        // The handler exists only after run has begun on the worker thread; until then the request
        // is silently dropped and no listener callback fires.
        if (handler == null) {
            return;
        }

        Message message = new Message();
        message.what = UPDATE_MESSAGE;
        message.obj = new YDUpdateMessage(path, versionElement, downloadElement, listener,
                isUserOption, isBackend);
        // Queued behind any earlier requests; the worker handles them one by one, so a slow check
        // delays later downloads.
        handler.sendMessage(message);
    }
    
    
    public static class YDDownloadMessage {
        public String source;
        public String target;
        public UpdateListener listener;

        public YDDownloadMessage(String source, String target, UpdateListener listener) {
            this.source = source;
            this.target = target;
            this.listener = listener;
        }
    }

    /*
     * Update interface for download service of components
     */
    public void downloadFile(String source, String target, UpdateListener listener) {
        // Same rule as tryToUpdate: with no handler yet, nothing is queued and the listener is
        // never called.
        if (handler == null) {
            return;
        }

        Message msg = new Message();
        msg.what = DOWNLOAD_MESSAGE;
        msg.obj = new YDDownloadMessage(source, target, listener);

        handler.sendMessage(msg);
    };
    
    /**
     * Every method is called on the SyncUpdator thread. Exactly one of checkSuccess or checkFailed
     * fires per queued check, and one of downloadSuccess or downloadFailed per queued download.
     */
    public interface UpdateListener {
        public void checkSuccess(String version, String downloadSource, boolean isUserOption, boolean isBackend);
        public void checkFailed();

        public void downloadSuccess(String path);
        public void downloadFailed();
    }

    /**
     * Looper.prepare must come before the Handler is built, because a Handler made without a
     * Looper argument binds to the calling thread's Looper. Looper.loop then blocks and dispatches
     * messages until quit.
     */
    public void run() {
        // create a new request queue
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case UPDATE_MESSAGE:
                    YDUpdateMessage message = (YDUpdateMessage) msg.obj;
                    // A new parser per request, so version and path state never carry over between
                    // checks.
                    UpdateHandler updateParser = new UpdateHandler(
                            message.versionElement, message.downloadElement);
                    if (updateParser.parseUpdate(message.path)) {
                        YLog.d(TAG, "checkSuceess will be called");
                        // The listener is dereferenced without a check, so callers must pass a
                        // non-null one.
                        message.listener.checkSuccess(updateParser.version,
                                updateParser.downloadSource, message.isUserOption, message.isBackend);
                    } else {
                        YLog.d(TAG, "checkFailed will be called");
                        message.listener.checkFailed();
                    }
                    break;
                case DOWNLOAD_MESSAGE:
                    YDDownloadMessage downMsg = (YDDownloadMessage) msg.obj;
                    // The download runs on this worker thread; on success the listener gets the
                    // final target path, not the temporary file.
                    if (doDownloadFile(downMsg.source, downMsg.target)) {
                        downMsg.listener.downloadSuccess(downMsg.target);
                    } else {
                        downMsg.listener.downloadFailed();
                    }
                    break;
                case UPLOAD_STAT:
                    // Reads a YDUpdateMessage and follows the same check-and-notify flow as
                    // UPDATE_MESSAGE.
                    YDUpdateMessage Uploadmessage = (YDUpdateMessage) msg.obj;
                    UpdateHandler UploadHandler = new UpdateHandler(
                            Uploadmessage.versionElement,
                            Uploadmessage.downloadElement);
                    if (UploadHandler.parseUpdate(Uploadmessage.path)) {
                        YLog.d(TAG, "checkSuceess will be called");
                        Uploadmessage.listener.checkSuccess(UploadHandler.version,
                                UploadHandler.downloadSource, Uploadmessage.isUserOption, Uploadmessage.isBackend);
                    } else {
                        YLog.d(TAG, "checkFailed will be called");
                        Uploadmessage.listener.checkFailed();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                }
            }
            
        };
        Looper.loop();
    }

    /**
     * Needs run to have already set the handler. Quitting the Looper makes loop return, so run
     * ends and the thread finishes.
     */
    public void quit() {
        handler.getLooper().quit();
    }
    
    
    /**
     * Streams the URL into target + ".tmp" and then renames it to target, so the target path only
     * appears once the body has been fully written. It returns true only if the rename succeeds;
     * any exception is printed and gives false. Because it is public, a direct call runs on the
     * caller's thread.
     */
    public boolean doDownloadFile(String source, String target) {
        boolean result = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(source);
            URLConnection conn = url.openConnection();

            is = conn.getInputStream();
            File targetFile = new File(target + ".tmp");
            fos = new FileOutputStream(targetFile);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte buf[] = new byte[1024];
            int read = is.read(buf);
            while (read != -1) {
                fos.write(buf, 0, read);
                read = is.read(buf);
            }
            fos.flush();
            // Closed before the rename so all bytes are on disk first; the second close in finally
            // is quiet and does nothing harmful.
            fos.close();
            // rename
            if (targetFile.renameTo(new File(target))) {
                targetFile.delete();
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }
        return result;
    }

}
