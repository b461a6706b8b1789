// Stand-in for the Yixin SDK (im.yixin.sdk.api.YXImageMessageData, not served by any registry): a shared image.
package im.yixin.sdk.api;

public class YXImageMessageData implements YXMessage.YXMessageData {
    public String imagePath;
}
