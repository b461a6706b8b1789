package com.youdao.bisheng.database;

/**
 * 收藏的一本书：用户、书、同步状态和修改时间
 */
public class FavorItem {

	public enum SyncStatus {
		FAVOR_SYNC, FAVOR_NEED_SYNC, UNFAVOR_NEED_SYNC
	}

	private String userId;
	private String bookId;
	private SyncStatus status;
	private long timestamp;

	public FavorItem() {
	}

	public FavorItem(String userId, String bookId, SyncStatus status, long timestamp) {
		this.userId = userId;
		this.bookId = bookId;
		this.status = status;
		this.timestamp = timestamp;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public SyncStatus getStatus() {
		return status;
	}

	public void setStatus(SyncStatus status) {
		this.status = status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
