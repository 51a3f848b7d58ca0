/*
 * Turns text submitted in the article dialog into an outgoing message in the open chat. The text
 * is trimmed, and when anything is left it becomes a MessageItem addressed to
 * MConnManager.currentChatId, stamped with the current time in milliseconds and saved through
 * MConnManager.saveMessage. Cancel only prints a line.
 */
package com.galnetra.yip.fragments;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.ui.ArticleDialog;

import java.util.Date;

class ChatArticleDialog extends
        ArticleDialog {
    final InsertOptionClickListener listener;

    ChatArticleDialog(final InsertOptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onArticleSubmitted(final EmojiconEditText article) {
        final String totalComment = article.getText().toString().trim();
        if (!totalComment.equalsIgnoreCase("")) {
            final MessageItem mi = new MessageItem(totalComment, true);
            mi.setReceiverId(MConnManager.currentChatId);
            final long currTime = new Date().getTime();
            mi.setMessageTime(currTime);
            MConnManager.saveMessage(mi, true);

        }
    }

    @Override
    public void onCancelled() {
        System.out.println(" no clicked ");
    }

}
