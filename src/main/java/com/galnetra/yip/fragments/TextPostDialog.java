/*
 * Provides the text-only post dialog opened from the share grid. Submitted text becomes the
 * description of a new message item built without media, which is published with no adapter.
 * Cancelling only logs.
 */
package com.galnetra.yip.fragments;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.ui.ArticleDialog;
import com.galnetra.yip.utils.MessageBuilder;

class TextPostDialog extends ArticleDialog{
	
	final ShareOptionsClickListener owner;
	
	TextPostDialog(final ShareOptionsClickListener owner){
		this.owner=owner;
	}

	@Override
	public void onCancelled() {
		System.out.println(" no clicked ");
	}

	@Override
	public void onArticleSubmitted(EmojiconEditText text) {
		
		MessageBuilder builder=new MessageBuilder();
		WallItem item=builder.createMessage(null, (YipApp)getActivity().getApplicationContext());
		item.setDescription(text.getText().toString());
		builder.setMessageType(item, null);
		WallDao.getInstance().publishItem(item, false, null);
		
	}

}
