/*
 * Starts a ContactLoadTask either for all device contacts or for those matching one phone number.
 * app.loading serves as a guard: each method sets it before executing the task, and a call made
 * while it is already true does nothing rather than queueing.
 */
package com.galnetra.yip.utils;

import android.content.ContentResolver;
import android.provider.ContactsContract;

import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.ContactManager;

public class ContactLoader {
    private static final String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME };

    public static void loadContacts(ContactManager store, ContentResolver resolver, YipApp app) {

        if (!app.loading) {
            app.loading = true;
            new ContactLoadTask(new ContactLoader(), store, resolver, app).execute();
        }
    }

    public static void loadContact(ContactManager store, ContentResolver resolver, YipApp app, String phoneNumber) {

        if (!app.loading) {
            app.loading = true;
            new ContactLoadTask(new ContactLoader(), store, resolver, app, phoneNumber).execute();
        }
    }
}
