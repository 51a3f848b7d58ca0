/*
 * Publishes the chat message at a stored cursor position to the wall, with the typed caption as
 * its subject. The click moves the shared MConnManager.mainActivity.messageCursor to that position
 * and reads the message text, type and _id. It then builds a WallItem through MessageBuilder,
 * fills the content id and size from MessageStore media info, and sets the type. Finally it
 * publishes the item through WallDao and closes the dialog.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.MessageBuilder;

import java.util.Map;

class PutOnWallListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment fragment;
    private final int position;
    private final View captionLayout;

    PutOnWallListener(final ChatFragment fragment, final View captionLayout, final int position) {
        this.fragment = fragment;
        this.captionLayout = captionLayout;
        this.position = position;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // The caption comes from the captiontext field of the layout given at construction;
        // because it is trimmed, blank input gives an empty subject.
        String text = ((EmojiconEditText) captionLayout.findViewById(R.id.captiontext)).getText().toString();
        text = text.trim();

        // This cursor is shared with the chat list, so the position must still point at the row
        // the dialog was opened for, or a different message is published.
        MConnManager.mainActivity.messageCursor.moveToPosition(position);
        final String displayMessage = MConnManager.mainActivity.messageCursor.getString(MessageStore.columnList.indexOf(("message")));
        final String messageType = MConnManager.mainActivity.messageCursor.getString(MessageStore.columnList.indexOf("messagetype"));

        final MessageBuilder builder = new MessageBuilder();
        final String filePath = displayMessage;
        final WallItem wallItem = builder.createMessage(Uri.parse(displayMessage), (YipApp) fragment.getActivity()
                .getApplicationContext());

        wallItem.setSubject(text);
        wallItem.setDescription(filePath);

        // For VIDEO or IMAGE, the description just set is replaced with an empty string; a null or
        // other type keeps the message text.
        if (messageType != null && (messageType.equals("VIDEO") || messageType.equals("IMAGE"))) {
            wallItem.setDescription("");
        }
        final String mongoId = MConnManager.mainActivity.messageCursor.getString(MessageStore.columnList.indexOf(("_id")));
        Map<String, Object> messageInfo;
        messageInfo = MessageStore.getInstance().getMediaInfo(mongoId);

        // A key missing from the media info leaves that field of the item unset.
        if (messageInfo.get("mongoid") != null) {
            wallItem.setContentId(messageInfo.get("mongoid").toString());
        }
        if (messageInfo.get("size") != null) {
            wallItem.setSizeOfMessage(messageInfo.get("size").toString());
        }

        builder.setMessageType(wallItem, messageType);
        WallDao.getInstance().publishItem(wallItem, false, null);
        System.out.println("Put on wall" + position + displayMessage + " " + messageType);
        dialog.dismiss();
    }
}
