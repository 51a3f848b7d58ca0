/*
 * Same publishing path as PutOnWallListener but with an empty subject. It moves the shared message
 * cursor to the stored position and builds a WallItem from the message text through
 * MessageBuilder. It then adds the content id and size from MessageStore media info, sets the
 * type, publishes through WallDao and closes the dialog.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.net.Uri;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.MessageBuilder;

import java.util.Map;

class PutOnWallWithoutCaptionListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment fragment;
    private final int position;

    PutOnWallWithoutCaptionListener(final ChatFragment fragment, final int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // Relies on MConnManager.mainActivity.messageCursor still listing rows in the order the
        // position was taken from.
        MConnManager.mainActivity.messageCursor.moveToPosition(position);
        final String displayMessage = MConnManager.mainActivity.messageCursor.getString(MessageStore.columnList.indexOf(("message")));
        final String messageType = MConnManager.mainActivity.messageCursor.getString(MessageStore.columnList.indexOf("messagetype"));

        final MessageBuilder builder = new MessageBuilder();
        final String filePath = displayMessage;
        final WallItem wallItem = builder.createMessage(Uri.parse(displayMessage), (YipApp) fragment.getActivity()
                .getApplicationContext());

        // The subject is always empty here; the description starts as the raw message text.
        wallItem.setSubject("");
        wallItem.setDescription(filePath);

        // VIDEO or IMAGE clears the description; a null messageType skips the check and keeps the
        // text.
        if (messageType != null && (messageType.equals("VIDEO") || messageType.equals("IMAGE"))) {
            wallItem.setDescription("");
        }
        final String mongoId = MConnManager.mainActivity.messageCursor.getString(MessageStore.columnList.indexOf(("_id")));
        Map<String, Object> messageInfo;
        messageInfo = MessageStore.getInstance().getMediaInfo(mongoId);

        // A missing mongoid or size key leaves that field unset instead of storing a string.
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
