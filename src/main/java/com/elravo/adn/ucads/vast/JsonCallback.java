package com.elravo.adn.ucads.vast;

import org.json.JSONObject;

/**
 * Receives a result as a parsed JSON object.
 */
public interface JsonCallback<T> {

    /**
     * Json返回数据
     *
     * @param result 返回数据
     */
    void onResult(JSONObject result);

}
