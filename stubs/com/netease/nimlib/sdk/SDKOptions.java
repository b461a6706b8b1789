// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.SDKOptions, not served by any registry): start options.
package com.netease.nimlib.sdk;

public class SDKOptions {
}
