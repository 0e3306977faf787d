package com.elravo.sdk.business.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-task slot settings handed in by the caller: extra request parameters by name (e.g. "adnids",
 * and the house ad targeting values read by name below).
 */
public final class SlotConfig {

    private final Map<String, Object> extraParams = new HashMap<>();

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    private String text(String name) {
        Object value = extraParams.get(name);
        return value == null ? "" : String.valueOf(value);
    }

    /** The host page's url, content provider, channel, article id and keyword (house ad targeting). */
    public String getUrl() {
        return text("url");
    }

    public String getCp() {
        return text("cp");
    }

    public String getChannel() {
        return text("channel");
    }

    public String getArticleId() {
        return text("articleId");
    }

    public String getKeyword() {
        return text("keyword");
    }

    /** The house ad request's mode and ad count ("" when the caller gave none). */
    public String getMode() {
        return text("mode");
    }

    public String getCount() {
        return text("count");
    }
}
