/*
 * Builds an FCM JSON message (the target token, a notification with title and body, and a data
 * block carrying a code) and posts it from a new background thread, so a caller on the main thread
 * never waits on the network. The endpoint and key come from system properties, which lets tests
 * send the post to a local receiver. Any failure is only logged, and the caller gets no result or
 * callback.
 */
package com.calrator.selancs.mobileepsapplication;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one push notice to one device token through FCM's HTTP send endpoint. The endpoint and the
 * server key come from the system properties fcm.endpoint and fcm.serverKey.
 */
public class FcmSender {

    private static final String TAG = "FcmSender: ";
    /**
     * Read when the instance is constructed, so fcm.endpoint must be set before the sender is
     * created.
     */
    private final String mEndpoint = System.getProperty("fcm.endpoint", "https://fcm.googleapis.com/fcm/send");
    private final String mServerKey = System.getProperty("fcm.serverKey", "");

    // 푸시 전송 (메인 스레드 밖에서)
    public void FcmSend(final String token, final String text, final String title, final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject notification = new JSONObject();
                    notification.put("title", title);
                    notification.put("body", text);
                    JSONObject data = new JSONObject();
                    data.put("code", code);
                    JSONObject root = new JSONObject();
                    root.put("to", token);
                    root.put("notification", notification);
                    root.put("data", data);

                    HttpURLConnection conn = (HttpURLConnection) new URL(mEndpoint).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // Sent as a key= header whatever the property holds; FcmReceiver records this
                    // header so a test can check it.
                    conn.setRequestProperty("Authorization", "key=" + mServerKey);
                    OutputStream os = conn.getOutputStream();
                    os.write(root.toString().getBytes("UTF-8"));
                    os.close();

                    // Reading the body completes the exchange; getInputStream throws on an HTTP
                    // error status, and that ends up in the catch below.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    StringBuilder answer = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        answer.append(line);
                    }
                    reader.close();
                    Log.d(TAG, conn.getResponseCode() + " " + answer);
                } catch (Exception e) {
                    Log.w(TAG, "send failed", e);
                }
            }
        }).start();
    }
}
