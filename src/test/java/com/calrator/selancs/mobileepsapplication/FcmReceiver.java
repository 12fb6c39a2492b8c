/*
 * Runs a JDK HttpServer on a free loopback port and points the fcm.endpoint property at it, so
 * FcmSender instances created afterwards post there. Each request body is parsed as JSON, tagged
 * with its Authorization header and queued. next() takes from that queue with a timeout, and
 * close() stops the server and restores the earlier property.
 */
package com.calrator.selancs.mobileepsapplication;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Receives FcmSender's posts on 127.0.0.1 for a test: start() points the fcm.endpoint setting at
 * it, next() waits for the next push.
 */
public class FcmReceiver implements AutoCloseable {

    private final HttpServer mServer;
    private final LinkedBlockingQueue<JSONObject> mPushes = new LinkedBlockingQueue<>();
    /**
     * Captured when the object is built, before start() overwrites the property, so close() can
     * put the old value back or clear it.
     */
    private final String mPreviousEndpoint = System.getProperty("fcm.endpoint");

    private FcmReceiver() throws IOException {
        // Port 0 lets the OS choose a free port; start() reads the one it chose.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/fcm/send", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            try {
                JSONObject push = new JSONObject(body.toString("UTF-8"));
                push.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
                mPushes.add(push);
            } catch (Exception e) {
                // A body that is not valid JSON still queues an empty object, so next() returns at
                // once instead of waiting out its timeout.
                mPushes.add(new JSONObject());
            }
            byte[] answer = "{\"success\":1}".getBytes("UTF-8");
            // Always answers 200 with a small JSON body, so the sender's read of the response
            // succeeds.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
    }

    public static FcmReceiver start() throws IOException {
        FcmReceiver receiver = new FcmReceiver();
        System.setProperty("fcm.endpoint", "http://127.0.0.1:" + receiver.mServer.getAddress().getPort() + "/fcm/send");
        return receiver;
    }

    /** The next push received within 10 s, or null. */
    public JSONObject next() throws InterruptedException {
        return mPushes.poll(10, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        mServer.stop(0);
        if (mPreviousEndpoint == null) {
            System.clearProperty("fcm.endpoint");
        } else {
            System.setProperty("fcm.endpoint", mPreviousEndpoint);
        }
    }
}
