// Stand-in for the Yixin SDK (im.yixin.sdk.api.YXWebPageMessageData, not served by any registry): a shared web page.
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
    public String webPageUrl;
}
