// Stand-in for the Yixin SDK (im.yixin.sdk.api.SendMessageToYX, not served by any registry): a share request.
package im.yixin.sdk.api;

public class SendMessageToYX {
    public static class Req {
        public String transaction;
        public int scene;
        public YXMessage message;
    }
}
