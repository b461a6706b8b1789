// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android.exception.InvalidChunkSizeException, not
// served by any registry).
package com.netease.cloud.nos.android.exception;

public class InvalidChunkSizeException extends Exception {
}
