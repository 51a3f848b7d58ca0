package com.galnetra.yip.contacts;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the invite request started by ContactManager.sendInvite: one GET of the url, off the UI
 * thread. The reply body is read to the end and dropped; a failure is only printed.
 */
class InviteSender extends Thread {
  final ContactManager owner;
  private final String url;

  InviteSender(ContactManager owner, String url) {
    this.owner = owner;
    this.url = url;
  }

  @Override
  public void run() {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod("GET");
      InputStream input = connection.getInputStream();
      byte[] buffer = new byte[1024];
      while (input.read(buffer) != -1) {
      }
      input.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
