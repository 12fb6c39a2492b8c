/*
 * Posts one push through FcmSender to a local FcmReceiver and checks the JSON fields and the key=
 * authorization header it arrives with; try-with-resources restores fcm.endpoint afterwards.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FcmSenderTest {

    // The push reaches the fcm.endpoint receiver with token, title, body, code and a server key header
    @Test
    public void pushReachesEndpointWithTokenNotificationCodeAndKey() throws Exception {
        try (FcmReceiver receiver = FcmReceiver.start()) {
            // The sender is created after start(), so it posts to the receiver; next() waits up to
            // 10 s for the background thread.
            new FcmSender().FcmSend("token1", "Registration complete", "POEA OFFICE Notice", "2");
            JSONObject push = receiver.next();
            assertEquals("token1", push.getString("to"));
            assertEquals("POEA OFFICE Notice", push.getJSONObject("notification").getString("title"));
            assertEquals("Registration complete", push.getJSONObject("notification").getString("body"));
            assertEquals("2", push.getJSONObject("data").getString("code"));
            assertTrue(push.getString("authorization").startsWith("key="));
        }
    }
}
