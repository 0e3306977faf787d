// Stand-in for Play services' SmsRetrieverClient: starting the retriever always succeeds; messages
// arrive as the SMS_RETRIEVED_ACTION broadcast, sent by whatever plays the phone's SMS inbox.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
