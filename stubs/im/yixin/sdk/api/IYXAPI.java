// Stand-in for the Yixin SDK (im.yixin.sdk.api.IYXAPI, not served by any registry).
package im.yixin.sdk.api;

public interface IYXAPI {
    boolean registerApp();

    boolean isYXAppInstalled();

    boolean sendRequest(SendMessageToYX.Req req);
}
