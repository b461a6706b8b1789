/*
 * Keeps a cursor into a list of queue items for next and previous lookups that wrap around at both
 * ends. getNext and getPre do not move the cursor; only setCurrentItem does. The list is held by
 * reference, not copied.
 */
package com.youdao.dict.player.audio;

import com.youdao.dict.player.model.QueueItem;

import java.util.ArrayList;

public class MusicListManager {

	private ArrayList<QueueItem> musicList;
	private int currentIndex;

	/**
	 * The index is not range-checked, so getCurrentItem throws later if it is out of bounds.
	 */
	public MusicListManager(ArrayList<QueueItem> mediaItemList, int index) {
		musicList = mediaItemList;
		currentIndex = index;
	}

	public MusicListManager(ArrayList<QueueItem> mediaItemList) {
		this(mediaItemList, 0);
	}

	public void setCurrentItem(int index) {
		currentIndex = index;
	}

	/**
	 * Wraps to the start. With 3 items and currentIndex 2, index 3 is not less than 3, so item 0
	 * is returned. An empty list throws.
	 */
	public QueueItem getNext() {
		int index = currentIndex + 1;
		if (index >= musicList.size()) {
			return musicList.get(0);
		} else {
			return musicList.get(index);
		}
	}

	/**
	 * Wraps to the end. With 3 items and currentIndex 0, index -1 fails the check, so item 2 is
	 * returned.
	 */
	public QueueItem getPre() {
		int index = currentIndex - 1;
		if (index >= 0) {
			return musicList.get(index);
		} else {
			return musicList.get(musicList.size() - 1);
		}
	}

	public QueueItem getCurrentItem() {
		return musicList.get(currentIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Returns -1 when isContainMedia rejects the argument or when no item matches. Otherwise it
	 * returns the position of the first item that isEqualMedia accepts, as found by indexOf.
	 */
	public int indexOfMedia(QueueItem mediaItem) {
		if (QueueItem.isContainMedia(mediaItem)) {
			for (QueueItem item : musicList) {
				if (QueueItem.isEqualMedia(mediaItem, item)) {
					return musicList.indexOf(item);
				}
			}
		}

		return -1;
	}
}
