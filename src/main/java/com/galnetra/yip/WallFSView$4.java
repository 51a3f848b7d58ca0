package com.galnetra.yip;

import android.widget.Toast;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.comments.ContactPickerDialog;
import com.galnetra.yip.ui.contacts.ContactEntry;

import java.util.Date;
import java.util.List;

/**
 * Forward dialog. It sends a link to the item to the first selected contact only.
 */
class WallFSView$4 extends ContactPickerDialog
{
	final WallFSView this$0;
	private final String urlKey;
	private final int mediaType;
	private final String itemId;

	WallFSView$4(WallFSView paramWallFSView, String paramString, int paramInt, String 
			paramString1){
		super();
		this.this$0 = paramWallFSView;
		this.urlKey = paramString;
		this.mediaType = paramInt;
		this.itemId = paramString1;
	}
	@Override
	public void onCancelled() {
		System.out.println(" no clicked ");
	}
	@Override
	public void onContactsSelected(List<ContactEntry> paramArrayOfContactEntry) {
		// A null or empty selection sends nothing and shows no toast.
		if ((paramArrayOfContactEntry != null) && (!paramArrayOfContactEntry.isEmpty())) {
			MessageItem si = new MessageItem("lURL" + this.urlKey, true);
			// The first contact's address is kept as the receiverId and later read back as the
			// recipient.
			si.setReceiverId(paramArrayOfContactEntry.get(0).getAddress());
			si.setMessageTime(new Date().getTime());
			if (this.mediaType == 1) {
				si.setMessageType("VIDEO");
			} else if (this.mediaType == 2) {
				si.setMessageType("IMAGE") ;
			}
			// Type 1 sends "rURLV" plus itemId, and type 2 sends "rURL" plus itemId, e.g.
			// "rURLa.jpg". Other types send nothing and show no toast.
			if (this.mediaType == 1) {
				MConnManager.sendMessage(si.getReceiverId(), "rURLV" + this.itemId, -1L);
			} else if (this.mediaType == 2) {
				MConnManager.sendMessage(si.getReceiverId(), "rURL" + this.itemId, -1L);
			} else {
				return;
			}
			// 1 is Toast.LENGTH_LONG.
			Toast.makeText(getActivity().getApplicationContext(), "message has been forwarded", 1).show();
		}
	}
}
