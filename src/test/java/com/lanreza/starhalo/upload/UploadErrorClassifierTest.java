/*
 * Checks the labels classifyError gives: a timeout gives overtime, a client error takes the label
 * of its cause, a server error status gives aliOssError, and anything unmatched gives other.
 */
package com.lanreza.starhalo.upload;

import static org.junit.Assert.assertEquals;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.junit.Test;

/** The failure labels an upload reports: a storage client error is labelled by its cause. */
public class UploadErrorClassifierTest {
    @Test
    public void labelsByCauseOfClientErrors() {
        assertEquals("overtime", UploadErrorClassifier.classifyError(new SocketTimeoutException()));
        assertEquals("noInternet", UploadErrorClassifier.classifyError(
                new ClientException("put", new ConnectException("refused"))));
        assertEquals("aliOssError", UploadErrorClassifier.classifyError(new ServiceException(403, "denied")));
        // A client error with no cause has nothing to be labelled by, so it falls to the
        // catch-all.
        assertEquals("other", UploadErrorClassifier.classifyError(new ClientException("put", null)));
    }
}
