package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.UserSecPass;

class ChatFragment$27$1 implements DialogInterface.OnClickListener {
    final ChatFragment$27 this$1;

    ChatFragment$27$1(final ChatFragment$27 outer) {
        this$1 = outer;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {

        final EditText etpwd = (EditText) this$1.this$0.secretPasswordView
                .findViewById(R.id.contact_sec_password_field);
        String pwd = etpwd.getText().toString();
        pwd = pwd.trim();
        if (!pwd.equalsIgnoreCase("")) {
            final SecPassStore store = SecPassStore.getInstance();
            final YipApp c = YipApp.getInstance();
            final UserSecPass spass = new UserSecPass();
            spass.setFromUserId(c.getSession().getOyeUserId());
            spass.setHashedPassword(pwd);
            spass.setToUserId(MConnManager.currentChatId);
            store.save(spass, true);
            MConnManager.sendContactAdd(pwd, MConnManager.currentChatId);
            final MessageItem s = (MessageItem) this$1.this$0.secretPasswordView.getTag();

            MConnManager.saveMessage(s, true);

            dialog.dismiss();
        }
    }
}
