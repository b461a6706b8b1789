/*
 * Runs a worker thread with its own Looper that performs update checks and file downloads in the
 * order they were queued. Callers post requests through tryToUpdate, tryToUploadStatData or
 * downloadFile. The worker's Handler either parses a remote XML document with UpdateHandler or
 * copies a URL to a file, then calls the request's UpdateListener on the worker thread. The static
 * mContext is set by the constructor and later read by every UpdateHandler, so a SyncUpdator must
 * be built before any check runs. start() must run before requests are posted, because handler
 * stays null until run creates it.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import com.youdao.bisheng.utils.HttpClientUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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

/**
 * 更新管理类。
 */
public class SyncUpdator extends Thread {
    /** 更新查询动作 **/
    protected static final int UPDATE_MESSAGE = 1;
    /**
     * DOWNLOAD_MESSAGE and UPLOAD_STAT are the other values of Message.what that run's handler
     * switches on; any other value goes to the default Handler handling.
     */
    protected static final int DOWNLOAD_MESSAGE = 2;
    protected static final int UPLOAD_STAT = 3;
    public static final String TAG = "SyncUpdator";
    /**
     * 消息处理器
     */
    protected Handler handler;
    
    /** 更新监听 **/
    public interface UpdateListener {
        /**
         * Called on the updater thread. version and downloadSource are null when the parsed
         * document lacked the matching element path.
         */
        void checkSuccess(String version, String downloadSource, boolean isUserOption);

        void downloadSuccess(String filePath);

        void checkFailed();

        void downloadFailed();
    }

    /**
     * 更新检测处理器。通过解析xml返回的结果，获取最新的版本信息和下载地址
     */
    public static class UpdateHandler extends BaseXmlHandler {
        /** 下载地址 **/
        public String downloadSource;
        /** 最新版本 **/
        public String version;
        /** 元素分隔 **/
        protected static final String ELEMENT_SEPARATOR = "/";
        /** 记录当前路径 **/
        protected StringBuffer path = new StringBuffer();
        /** 标志版本元素位置 **/
        protected String versionElement;
        /** 标志下载地址元素 **/
        protected String downloadElement;

        /** apn网络设置 **/
        private HttpClientUtils.HttpApnSetting apnSetting;

        /**
         * Reads the static mContext, so it depends on a SyncUpdator having been constructed first.
         */
        public UpdateHandler(String versionElement, String downloadElement) {
            this.versionElement = versionElement;
            this.downloadElement = downloadElement;
            apnSetting = new HttpClientUtils.HttpApnSetting(mContext);
        }

        /**
         * 解析xml文件
         * 
         * @param path
         *            更新xml地址
         * @return <br>
         *         true---解析成功<br>
         *         false---失败
         */
        public boolean parseUpdate(String path) {
            HttpClient client = null;
            InputStream is = null;
            try {
                // A new client per call, shut down in finally, so no connection state carries over
                // between checks.
                client =  new DefaultHttpClient();
                
                apnSetting.setApn(client);

                L.d(TAG, path);
                HttpPost post = new HttpPost(path);
                // The update document is fetched with a POST, not a GET, and the response body is
                // streamed straight into the SAX parser.
                HttpResponse resp = client.execute(post);

                is = resp.getEntity().getContent();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // 禁止解析外部实体
                try {
                    // If the factory rejects a feature, the exception is ignored and parsing goes
                    // on with the parser's defaults.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                } catch (Exception e) {
                }
                try {
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                }
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // Registering this object makes startElement and endElement maintain path and
                // capture the two target values during parse.
                reader.setContentHandler(this);

                reader.parse(new InputSource(is));
                // True only means the stream parsed without an exception; elements that were not
                // found leave version or downloadSource null.
                return true;
            } catch (Exception e) {
                // 下载出错或没有文件，则返回失败
                return false;
            } finally {
                // Runs on success and failure alike, so the stream and the client's connections
                // are released even when execute or parse throws.
                IOUtils.closeQuietly(is);
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                throws SAXException {
            // The element is pushed before delegating, so path already names the current element
            // while its content is read.
            appendElement(localName);
            super.startElement(namespaceURI, localName, qName, atts);
        }

        /**
         * Matching happens before the element is popped. With versionElement "zxs/version",
         * closing <version> inside <zxs> sees path "zxs/version" and stores its trimmed text in
         * version. If both names are equal, only version is set.
         */
        @Override
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
            // 如果匹配版本路径
            if (path.toString().equals(versionElement)) {
                version = trimBuffer(buffer);
            }
            // 如果匹配下载地址路径
            else if (path.toString().equals(downloadElement)) {
                downloadSource = trimBuffer(buffer);
            }
            // Popping here keeps path in step with nesting depth, so sibling elements are matched
            // correctly.
            removeLastElement();

            super.endElement(namespaceURI, localName, qName);
        }

        /** 在当前元素集合中添加元素 **/
        protected void appendElement(String elmName) {
            if (path.length() > 0) {
                path.append(ELEMENT_SEPARATOR);
            }
            path.append(elmName);
        }

        /** 去掉最后一个元素 **/
        protected void removeLastElement() {
            // "zxs/version" has its last "/" at index 3 and is cut back to "zxs". "zxs" has no
            // separator, so the path is cleared.
            int index = path.lastIndexOf(ELEMENT_SEPARATOR);
            if (index == -1) {
                path.setLength(0);
            } else {
                path.setLength(index);
            }
        }
    }

    /**
     * 更新消息结构体
     */
    public static class YDUpdateMessage {
        /**
         * Carries the arguments of tryToUpdate or tryToUploadStatData across threads in
         * Message.obj. The two element fields are slash-separated paths.
         */
        public String path;
        public String versionElement;
        public String downloadElement;
        public UpdateListener listener;
        public boolean isUserOption;

        public YDUpdateMessage(String path, String versionElement, String downloadElement, UpdateListener listener,
                boolean isUserOption) {
            this.path = path;
            this.versionElement = versionElement;
            this.downloadElement = downloadElement;
            this.listener = listener;
            this.isUserOption = isUserOption;
        }
    }

    /**
     * 下载消息结构体
     */
    public static class YDDownloadMessage {
        /**
         * source is the remote URL. target is the final file path, and the download is first
         * written to target plus ".tmp".
         */
        public String source;
        public String target;
        public UpdateListener listener;

        public YDDownloadMessage(String source, String target, UpdateListener listener) {
            super();
            this.source = source;
            this.target = target;
            this.listener = listener;
        }
    }

    /** 外部程序上下文 **/
    public static Context mContext;


    /**
     * Overwrites the static context shared by all instances and read by every UpdateHandler.
     */
    public SyncUpdator(Context context) {
        mContext = context;
    }

    /**
     * 尝试更新某一个数据请求
     * 
     * @param path
     *            xml更新文件地址
     * @param versionElement
     *            元素的选择公式，用/分隔元素，获取相关元素的文本内容<br>
     *            如zxs/version表示&lt;zxs&gt;&lt;version&gt;content&lt;/version&gt;&lt;/zxs
     *            &gt;
     * @param downloadElement
     *            元素的选择公式，用/分隔元素，获取相关元素的文本内容
     * @param listener
     *            更新监听
     * @param isUserOption
     *            是否由用户主动产生的更新查询
     */
    public void tryToUpdate(String path, final String versionElement, final String downloadElement,
            UpdateListener listener, boolean isUserOption) {
        // Before run has created handler, the request is silently dropped and no listener is
        // called.
        if (handler != null) {
            Message nmsg = new Message();
            nmsg.what = UPDATE_MESSAGE;
            nmsg.obj = new YDUpdateMessage(path, versionElement, downloadElement, listener, isUserOption);
            handler.sendMessage(nmsg);
        }
    }
	
    public void tryToUploadStatData(String path, final String versionElement, final String downloadElement) {
		if (handler != null) {
		Message nmsg = new Message();
		nmsg.what = UPLOAD_STAT;
		// Uses a new DictIndexUpdateListener built on this updater, with isUserOption false, so
		// callers supply no listener.
		nmsg.obj = new YDUpdateMessage(path, versionElement, downloadElement, new DictIndexUpdateListener(this), false);
		handler.sendMessage(nmsg);
		}
    }
    
    
    /**
     * 下载文件。
     * 
     * @param source
     *            下载源
     * @param target
     *            存储路径
     * @param listener
     *            下载监听
     */
    public void downloadFile(String source, String target, UpdateListener listener) {
        Message msg = new Message();
        msg.what = DOWNLOAD_MESSAGE;
        msg.obj = new YDDownloadMessage(source, target, listener);
        // This method checks handler for null without guarding it, so it must be called only after
        // run has created handler.
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        // Looper.prepare must come before new Handler() so the handler binds to this thread's
        // queue rather than the caller's.
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case UPDATE_MESSAGE: {
                    YDUpdateMessage message = (YDUpdateMessage) msg.obj;
                    // A new parser per request, because UpdateHandler keeps its path and results
                    // in fields.
                    UpdateHandler handler = new UpdateHandler(message.versionElement, message.downloadElement);
                    if (handler.parseUpdate(message.path)) {
                        L.d(TAG, "checkSuceess will be called");
                        // The listener runs on this worker thread, not the caller's, and the next
                        // queued message waits until it returns.
                        message.listener.checkSuccess(handler.version, handler.downloadSource, message.isUserOption);
                    } else {
                        L.d(TAG, "checkFailed will be called");
                        message.listener.checkFailed();
                    }
                    break;
                }
                case DOWNLOAD_MESSAGE: {
                    YDDownloadMessage message = (YDDownloadMessage) msg.obj;
                    if (doDownloadFile(message.source, message.target)) {
                        message.listener.downloadSuccess(message.target);
                    } else {
                        message.listener.downloadFailed();
                    }
                    break;
                }
                case UPLOAD_STAT: {
                    // Processed exactly like UPDATE_MESSAGE; only the listener chosen when the
                    // message was posted differs.
                    YDUpdateMessage message = (YDUpdateMessage) msg.obj;
                    UpdateHandler handler = new UpdateHandler(message.versionElement, message.downloadElement);
                    if (handler.parseUpdate(message.path)) {
                        L.d(TAG, "checkSuceess will be called");
                        message.listener.checkSuccess(handler.version, handler.downloadSource, message.isUserOption);
                    } else {
                        L.d(TAG, "checkFailed will be called");
                        message.listener.checkFailed();
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
                }
            }
        };
        // Blocks and dispatches messages until quit() stops the looper, and run returns after
        // that.
        Looper.loop();
    }

    /**
     * 退出线程，回收资源
     */
    public void quit() {
        // Stops the looper; messages still queued are not processed. handler must already exist.
        handler.getLooper().quit();
    }

    /**
     * 下载文件。
     * 
     * @param source
     *            远程文件地址
     * @param target
     *            将文件存储在那个地方
     * @return 是否下载完成
     */
    public boolean doDownloadFile(String source, String target) {
        boolean result = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(source);
            URLConnection conn = url.openConnection();
            is = conn.getInputStream();

            // 创建文件，开始下载
            File temp = new File(target + ".tmp");
            // Data goes to a temporary sibling file so a failed transfer never leaves a partial
            // file under target.
            fos = new FileOutputStream(temp);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buf = new byte[1024];
            int index = is.read(buf);
            while (index != -1) {
                fos.write(buf, 0, index);
                index = is.read(buf);
            }
            fos.flush();
            fos.close();

            // 重命名成功后删除临时文件
            if (temp.renameTo(new File(target))) {
                temp.delete();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }
        return result;
    }
}
