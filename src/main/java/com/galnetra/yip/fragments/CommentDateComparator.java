package com.galnetra.yip.fragments;

import com.galnetra.yip.data.wall.DownloadRecord;

import java.util.Comparator;

/**
 * Orders comments newest first by comparing rhs to lhs.
 */
class CommentDateComparator implements Comparator<DownloadRecord>{

	final CommentsResponseListener owner;
	CommentDateComparator(CommentsResponseListener owner){
		this.owner=owner;
	}
	@Override
	public int compare(DownloadRecord lhs, DownloadRecord rhs) {
		return compareByDate(lhs,rhs);
	}
	/**
	 * Both dates must be set, since comparing against a null date throws.
	 */
	public int compareByDate(DownloadRecord lhs, DownloadRecord rhs){

		return rhs.getDate().compareTo(lhs.getDate());

	}

}
