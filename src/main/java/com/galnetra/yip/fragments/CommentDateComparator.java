/*
 * Orders comments by date, newest first, for the sort in CommentsResponseListener.
 */
package com.galnetra.yip.fragments;

import com.galnetra.yip.data.wall.WallComment;

import java.util.Comparator;

class CommentDateComparator implements Comparator<WallComment>{

	final CommentsResponseListener owner;
	CommentDateComparator(CommentsResponseListener owner){
		this.owner=owner;
	}
	@Override
	public int compare(WallComment lhs, WallComment rhs) {
		return compareByDate(lhs,rhs);
	}
	public int compareByDate(WallComment lhs, WallComment rhs){

		// The arguments are swapped to reverse the order. An older lhs against a newer rhs gives a
		// positive result, so lhs sorts after.
		return rhs.getDate().compareTo(lhs.getDate());

	}

}
