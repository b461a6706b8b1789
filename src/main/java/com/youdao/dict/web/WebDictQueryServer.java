package com.youdao.dict.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.DictSetting;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.BaseXmlHandler;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.model.YDWebTranslationEntity;
import com.youdao.dict.parser.WikiDetailHandler;
import com.youdao.dict.parser.WikiListHandler;
import com.youdao.dict.queryserver.QueryServerManager;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

/**
 * The query thread of the older screens. Each async call is queued on this thread; the handler's
 * beforeLoading, gotRenderEvent and endLoading then run on the main thread. Events: 1 local entry,
 * 2 local suggestions (String[]), 3 web dictionary page, 4 web translation, 5 wiki list, 6 wiki
 * entry, 7 local entry for the players. A failed web query renders null.
 */
public class WebDictQueryServer extends Thread {

    public interface QueryEventHandler {
        void beforeLoading(int event);

        void endLoading(int event);

        void gotRenderEvent(int event, Object result);
    }

    public interface QueryServerReadyListener {
        void ready();
    }

    private final Handler mainHandler;
    private Handler queryHandler;
    private QueryServerReadyListener readyListener;
    /** Web pages already fetched, by query. */
    private final HashMap<String, String> webBuffer = new HashMap<String, String>();

    public WebDictQueryServer(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setServerReadyListener(QueryServerReadyListener listener) {
        readyListener = listener;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            queryHandler = new Handler();
            notifyAll();
        }
        if (readyListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    readyListener.ready();
                }
            });
        }
        Looper.loop();
    }

    @Override
    public void interrupt() {
        synchronized (this) {
            if (queryHandler != null) {
                queryHandler.getLooper().quit();
            }
        }
        super.interrupt();
    }

    private interface Query {
        Object run() throws Exception;
    }

    private void post(final int event, final QueryEventHandler handler, final Query query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.beforeLoading(event);
            }
        });
        Handler h;
        synchronized (this) {
            while (queryHandler == null && isAlive()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            h = queryHandler;
        }
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = query.run();
                } catch (Exception e) {
                    result = null;
                }
                final Object render = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.gotRenderEvent(event, render);
                        handler.endLoading(event);
                    }
                });
            }
        });
    }

    public boolean inLocalDict(String word) {
        YDLocalDictEntity entity = QueryServerManager.queryLocalDict(word);
        return entity != null && !entity.isEmpty();
    }

    public String queryWordInBuffer(String query) {
        synchronized (webBuffer) {
            return webBuffer.get(query);
        }
    }

    /** The local entry when the word is in the local dictionary, else the web page. */
    public void asyncQueryDict(String word, QueryEventHandler handler) {
        if (inLocalDict(word)) {
            asyncQueryLocalDict(word, handler);
        } else {
            asyncQueryWebDict(word, handler);
        }
    }

    public void asyncQueryLocalDict(final String word, QueryEventHandler handler) {
        post(1, handler, new Query() {
            @Override
            public Object run() {
                return QueryServerManager.queryLocalDict(word);
            }
        });
    }

    public void asyncQueryLocalDictForPlayer(final String word, QueryEventHandler handler) {
        post(7, handler, new Query() {
            @Override
            public Object run() {
                return QueryServerManager.queryLocalDict(word);
            }
        });
    }

    public void asyncQueryLocalDictSuggest(final String query, QueryEventHandler handler) {
        post(2, handler, new Query() {
            @Override
            public Object run() {
                LocalDictSuggest[] suggests = QueryServerManager.queryLocalSuggest(query);
                if (suggests == null) {
                    return null;
                }
                String[] words = new String[suggests.length];
                for (int i = 0; i < suggests.length; i++) {
                    words[i] = suggests[i] == null ? null : suggests[i].word;
                }
                return words;
            }
        });
    }

    public void asyncQueryWebDict(final String query, QueryEventHandler handler) {
        post(3, handler, new Query() {
            @Override
            public Object run() throws Exception {
                String url = DictSetting.buildDictQueryUrl(query, Env.agent().getCommonInfo()).toString();
                byte[] page = new NetworkTasks.GetBytesTask(url).execute();
                if (page == null) {
                    return null;
                }
                YDDict.YDWebDictEntity entity = new YDDict.YDWebDictEntity();
                entity.input = query;
                entity.result = new String(page, "utf-8");
                synchronized (webBuffer) {
                    webBuffer.put(query, entity.result);
                }
                return entity;
            }
        });
    }

    public void asyncQueryWebTran(final CharSequence input, final String type, final String speech,
            QueryEventHandler handler) {
        post(4, handler, new Query() {
            @Override
            public Object run() throws Exception {
                String url = DictSetting.buildTranQueryUrl(input.toString(), Env.agent().getCommonInfo()).toString();
                if (type != null) {
                    url += "&type=" + URLEncoder.encode(type, "utf-8");
                }
                if (speech != null) {
                    url += "&speech=" + URLEncoder.encode(speech, "utf-8");
                }
                YDWebTranslationEntity entity = new NetworkTasks.TranslateNetworkTask(url).execute();
                if (entity != null && entity.input == null) {
                    entity.input = input.toString();
                }
                return entity;
            }
        });
    }

    public void asyncQueryWikiList(final String query, QueryEventHandler handler) {
        post(5, handler, new Query() {
            @Override
            public Object run() throws Exception {
                WikiListHandler xml = new WikiListHandler();
                return parseWiki(query, xml) ? xml.entity : null;
            }
        });
    }

    public void asyncQueryWikiEntity(final String query, QueryEventHandler handler) {
        post(6, handler, new Query() {
            @Override
            public Object run() throws Exception {
                WikiDetailHandler xml = new WikiDetailHandler();
                return parseWiki(query, xml) ? xml.entity : null;
            }
        });
    }

    private static boolean parseWiki(String query, BaseXmlHandler xml) throws Exception {
        String url = DictSetting.buildWikiQueryUrl(query, Env.agent().getCommonInfo()).toString();
        byte[] page = new NetworkTasks.GetBytesTask(url).execute();
        if (page == null) {
            return false;
        }
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(xml);
        reader.parse(new InputSource(new ByteArrayInputStream(page)));
        return true;
    }
}
