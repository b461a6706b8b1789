// Stand-in for the ad SDK's list adapter that places ads between a list's items (com.youdao.sdk.nativeads,
// not served by any registry). The stand-in places no ads, so a position stays what it was.
package com.youdao.sdk.nativeads;

public class YouDaoAdAdapter {
    public int getOriginalPosition(int position) {
        return position;
    }
}
