/*
 * Appends the next page of stored wall items once the list is scrolled to its end. It is posted on
 * the fragment's handler, reads and writes the fragment's paging state, and clears loading at the
 * end on both paths.
 */
package com.galnetra.yip.fragments;

import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;

import java.util.List;

class LoadMoreRunnable implements Runnable {
	final WallFragment wall;

	LoadMoreRunnable(WallFragment wall){
		this.wall=wall;
	}

	@Override
	public void run() {

		// The current row count is the offset, so a list of 20 rows asks for items from position
		// 20 on.
		int offset=wall.adapter.getCount();
		List<WallItem> items=WallDao.getInstance().getItemsPage(offset);
		if(items!=null&&!items.isEmpty()){
			wall.lastLoadCount=items.size();
			for(int i=0;i<items.size();i++){
				wall.adapter.addItem(items.get(i));			
			}
			wall.wallList.removeFooterView(wall.loadingView);				
		}else{
			wall.lastLoadCount=-1;
			wall.wallList.removeFooterView(wall.loadingView);
		}
		wall.loading=false;

	}

}
