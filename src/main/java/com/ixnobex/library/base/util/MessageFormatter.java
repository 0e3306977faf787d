package com.ixnobex.library.base.util;

import com.lanreza.starhalo.db.FMessage;

/**
 * The item_name a push message is reported under: title and text joined by '^'.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    public static String format(FMessage message) {
        return message.getTitle() + "^" + message.getText();
    }
}
