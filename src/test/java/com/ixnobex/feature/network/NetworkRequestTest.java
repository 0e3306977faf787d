package com.ixnobex.feature.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnobex.feature.activation.publish.entity.DidEntity;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.utils.RetryCallback;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.ActivationRoutes;
import standin.server.NetLogRoutes;
import standin.server.StandInServer;

/** Common params and sign on the request, decrypted data in the answer, net-log counts uploaded on the tick. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkRequestTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInServer server;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, dir.getRoot());
        InfraTestEnv.setUp();
        InfraTestEnv.setUpNetwork(0, "http://upload.service.example");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedRequestDecryptedAnswerAndNetLogTick() throws Exception {
        request("/api/dev/device/get_did2", 0);
        // The net log stamps its window at the first record and uploads at a later record once more
        // than the interval (here 0 s) has passed; records run on a thread pool. Two answers
        // recorded at once (same millisecond, or both seeing no window yet) never upload, so the
        // second request goes after the first answer is in and recorded.
        InfraTestEnv.await(() -> results.size() == 1);
        Thread.sleep(50);
        request("/api/dev/device/get_did2", 0);
        InfraTestEnv.await(() -> results.size() == 2 && !server.part(NetLogRoutes.class).entries().isEmpty());

        ActivationRoutes.Device device = server.part(ActivationRoutes.class).devices().values().iterator().next();
        BaseRequestEntity<DidEntity> answer = (BaseRequestEntity<DidEntity>) results.get(0);
        assertTrue(answer.isSuccess());
        assertTrue(server.part(ActivationRoutes.class).devices().containsKey(answer.getData().getDid()));
        assertEquals("starhalo", device.lastParams.get("anm"));
        assertEquals("android", device.lastParams.get("pf"));
        // sign = md5 of the other params as sorted "k=v" pairs joined by '&', followed by the secret
        TreeMap<String, String> sent = new TreeMap<>(device.lastParams);
        String sign = sent.remove("sign");
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : sent.entrySet()) {
            data.append(data.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((data + "YOUR_SIGN_SECRET").getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
        assertTrue(server.part(NetLogRoutes.class).entries().toString().contains("get_did2"));
    }

    @Test
    public void failedRequestIsRetriedThenReported() throws Exception {
        request("/api/no/such/path", 2);
        InfraTestEnv.await(() -> results.size() == 1);
        assertTrue(results.get(0) instanceof Exception);
        long tries = server.log().stream().filter(line -> line.contains("/api/no/such/path")).count();
        assertEquals(3, tries);
    }

    @Test
    public void undecryptableDataGivesNoEntity() throws Exception {
        server.route("/api/test/bad_cipher",
                r -> StandInServer.Reply.json("{\"status\":1,\"msg\":\"\",\"data\":\"bm90IGEgY2lwaGVy\"}"));
        request("/api/test/bad_cipher", 0);
        InfraTestEnv.await(() -> results.size() == 1);
        // the envelope still arrives, but no entity is made from text that does not decrypt
        BaseRequestEntity<DidEntity> answer = (BaseRequestEntity<DidEntity>) results.get(0);
        assertTrue(answer.isSuccess());
        assertNull(answer.getData());
    }

    private void request(String path, int retries) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<DidEntity>> builder = new ParamsRequest.RequestBuilder2<>();
        NetworkRequest2.ResponseCallback<BaseRequestEntity<DidEntity>> callback =
                new NetworkRequest2.ResponseCallback<BaseRequestEntity<DidEntity>>() {
                    @Override
                    public void onSuccess(BaseRequestEntity<DidEntity> data, Object request, boolean fromCache) {
                        results.add(data);
                    }

                    @Override
                    public void onError(Exception e, Object request) {
                        results.add(e);
                    }
                };
        builder.setBaseUrl("http://api.service.example").setPath(path).setMethod(2)
                .setParams(new HashMap<>()).setCacheControl(CacheControls.noCacheBuilder());
        builder.setCallback(new RetryCallback<>(retries, callback));
        new DataRequest<BaseRequestEntity<DidEntity>>(builder) {
        }.execute();
    }
}
