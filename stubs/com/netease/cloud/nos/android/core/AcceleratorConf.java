// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android.core.AcceleratorConf, not served by any
// registry): upload settings; a size, count or time that is not positive is refused.
package com.netease.cloud.nos.android.core;

import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.exception.InvalidParameterException;

public class AcceleratorConf {
    private int chunkSize = 32 * 1024;
    private int chunkRetryCount = 2;
    private int connectionTimeout = 10 * 1000;
    private int soTimeout = 30 * 1000;
    private int lbsConnectionTimeout = 10 * 1000;
    private int lbsSoTimeout = 10 * 1000;
    private long refreshInterval = 2 * 3600 * 1000;

    public void setChunkSize(int chunkSize) throws InvalidChunkSizeException {
        if (chunkSize <= 0) {
            throw new InvalidChunkSizeException();
        }
        this.chunkSize = chunkSize;
    }

    public void setChunkRetryCount(int chunkRetryCount) throws InvalidParameterException {
        this.chunkRetryCount = positive(chunkRetryCount, "chunkRetryCount");
    }

    public void setConnectionTimeout(int connectionTimeout) throws InvalidParameterException {
        this.connectionTimeout = positive(connectionTimeout, "connectionTimeout");
    }

    public void setSoTimeout(int soTimeout) throws InvalidParameterException {
        this.soTimeout = positive(soTimeout, "soTimeout");
    }

    public void setLbsConnectionTimeout(int lbsConnectionTimeout) throws InvalidParameterException {
        this.lbsConnectionTimeout = positive(lbsConnectionTimeout, "lbsConnectionTimeout");
    }

    public void setLbsSoTimeout(int lbsSoTimeout) throws InvalidParameterException {
        this.lbsSoTimeout = positive(lbsSoTimeout, "lbsSoTimeout");
    }

    public void setRefreshInterval(long refreshInterval) throws InvalidParameterException {
        if (refreshInterval <= 0) {
            throw new InvalidParameterException("refreshInterval must be positive");
        }
        this.refreshInterval = refreshInterval;
    }

    private static int positive(int value, String name) throws InvalidParameterException {
        if (value <= 0) {
            throw new InvalidParameterException(name + " must be positive");
        }
        return value;
    }
}
