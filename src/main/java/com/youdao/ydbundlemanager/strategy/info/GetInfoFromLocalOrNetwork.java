package com.youdao.ydbundlemanager.strategy.info;

import android.content.Context;

import com.youdao.ydbundlemanager.model.BundleAppInfo;

import java.io.IOException;
import java.util.List;

/**
 * The list shipped in the assets when there is one, else the one of the info server.
 */
public class GetInfoFromLocalOrNetwork implements GetInfoStrategy {
    private final GetInfoFromLocal mLocal;
    private final GetInfoFromNetwork mNetwork;

    public GetInfoFromLocalOrNetwork(Context context, String infoServer) {
        mLocal = new GetInfoFromLocal(context);
        mNetwork = new GetInfoFromNetwork(context, infoServer);
    }

    @Override
    public List<BundleAppInfo> getAppsInfo() throws IOException {
        List<BundleAppInfo> infos = mLocal.getAppsInfo();
        if (infos != null && !infos.isEmpty()) {
            return infos;
        }
        return mNetwork.getAppsInfo();
    }
}
