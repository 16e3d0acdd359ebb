package com.torretro.android.core.model;

import java.io.Serializable;

/**
 * Holds a media timestamp (seek position).
 * 
 */
public class MediaMetaData implements Serializable {

	private static final long serialVersionUID = 1L;
	private long mTimestamp;

	public MediaMetaData() {
		mTimestamp = 0;
	}

	/**
	 * @param timeStamp
	 */
	public void setMediaTimestamp(long timeStamp) {
		mTimestamp = timeStamp;
	}

	/**
	 * @return media timestamp
	 */
	public long getMediaTimestamp() {
		return mTimestamp;
	}

}
