// Stand-in for the Yixin SDK (im.yixin.sdk.api.YXMessage, not served by any registry): a shared message.
package im.yixin.sdk.api;

public class YXMessage {
    public interface YXMessageData {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public YXMessageData messageData;

    public YXMessage(YXMessageData messageData) {
        this.messageData = messageData;
    }
}
