package com.galnetra.yip;

import android.view.View;

class WallFSView$1 implements View.OnClickListener {
	final WallFSView this$0;

	WallFSView$1(WallFSView paramWallFSView)
	{
		this.this$0 = paramWallFSView;
	}
	@Override
	public void onClick(View paramView)
	{
		// Opens comments by wall item id. "NOTUSED" only fills the rowid slot.
		String str = this.this$0.item.getWallItemId();
      
		WallFSView.access$4300(this.this$0, paramView, str, "NOTUSED");
	}
}
