package com.ixnobex.feature.contactshare;

import android.text.TextUtils;

import com.ixnobex.feature.contactshare.entity.FriendsEntity;
import com.ixnobex.feature.contactshare.entity.LocalContactEntity;
import com.ixnobex.feature.contactshare.request.FriendsRequest;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.view.ViewContracts.ContentView;
import com.ixnobex.library.base.view.ViewContracts.ListContentView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device contacts, uploads their name and number pairs, and gives the callback either
 * the registered or the not-registered list from the reply.
 */
public class ContactLoader implements ContentView {
    private ListContentView<LocalContactEntity> callback;
    private boolean registeredOnly;

    public ContactLoader(ListContentView<LocalContactEntity> callback, boolean registered) {
        this.callback = callback;
        registeredOnly = registered;
    }

    @Override
    public void setLoading(boolean loading) {
        // The contact queries and the request setup run on a background thread. The callback is
        // checked for null inside the task.
        ExecutorHolder.BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                if(callback == null){
                    return;
                }
                ContactReader contactReader = new ContactReader();
                List<LocalContactEntity> contacts = contactReader.queryContacts(callback.getContext());
                // Stays empty when there are no contacts or the query failed, and then no request
                // is made.
                String contactsJson = "";

                if (contacts != null && contacts.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (LocalContactEntity contact : contacts) {
                        JSONObject json = new JSONObject();
                        // The object is added to the array even if a put fails, possibly without
                        // that field.
                        try {
                            json.put("n", contact.getN());
                            json.put("p", contact.getP());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(json);
                    }
                    // For example, [{"n":"A","p":"1"}].
                    contactsJson = array.toString();
                }

                if (!TextUtils.isEmpty(contactsJson)) {
                    FriendsRequest.newRequest(contactsJson, new NetworkRequest2.ResponseCallback<BaseRequestEntity<FriendsEntity>>() {
                        @Override
                        public void onSuccess(BaseRequestEntity<FriendsEntity> body, Object tag, boolean fromCache) {
                            if (body.isSuccess()) {
                                if (callback != null) {
                                    List list;
                                    // registeredOnly chooses which list from the reply is shown;
                                    // loading is passed through unchanged.
                                    if (registeredOnly) {
                                        list = body.getData().getRegistered();
                                    } else {
                                        list = body.getData().getNot_registered();
                                    }
                                    callback.showListPage(list, loading, true);
                                }
                            } else {
                                callback.showError("");
                            }
                        }

                        @Override
                        public void onError(Exception exception, Object tag) {
                            callback.showError("");
                        }
                    }).execute();
                } else {
                    // With nothing to upload, the callback gets a null list on the UI thread.
                    ExecutorHolder.BackgroundExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List list = null;
                            callback.showListPage(list, loading, true);
                        }
                    });

                }
            }
        });
    }

    @Override
    public void showLoading() {
    }
}
