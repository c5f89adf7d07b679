/*
 * Pairs a thumbnail resource id with a locked flag, exposed through plain getters and setters and
 * described by toString.
 */
package com.elberel.youbook.model;

public class MetaAsset {

	private int thumbnailResourceId;
	private boolean locked;
	
	/**
	 * Stores the id argument as the thumbnail resource id.
	 */
	public MetaAsset(int id, boolean locked) {
		super();
		this.thumbnailResourceId = id;
		this.locked = locked;
	}

	public int getThumbnailResourceId() {
		return thumbnailResourceId;
	}

	public void setThumbnailResourceId(int thumbnailResourceId) {
		this.thumbnailResourceId = thumbnailResourceId;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public String toString() {
		return "Goody [thumbnailResourceId=" + thumbnailResourceId
				+ ", locked=" + locked + "]";
	}

}
