// Stand-in for android.net.http.AndroidHttpClient (left out of the Android jars the build serves): an Apache
// HttpClient 4.5 DefaultHttpClient with the given User-Agent and Android's 60 s timeouts.
package android.net.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends DefaultHttpClient {

    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_OPERATION_TIMEOUT);
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    /** The context serves Android's SSL session cache, which this client does without. */
    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        return newInstance(userAgent);
    }

    private AndroidHttpClient() {
    }
}
