/*
 * Stand-in for Google Play services' SMS Retriever (play-services-auth-api-phone): the real one
 * reads the device's incoming SMS through the Play services app, which Robolectric lacks. The
 * constants are the real ones; the client (SmsRetrieverClient) delivers the SMS that the stand-in
 * server "sent" (its SMS outbox) as the SMS_RETRIEVED broadcast.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
