/*
 * Gson adapter for the net log counters. It maps JSON null to 0 when reading and writes 0 or null
 * as JSON null, so zero counters drop out of default Gson output.
 */
package com.ixnobex.feature.network.request.netlog;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NetLogIntAdapter extends TypeAdapter {

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readInt(reader);

    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // The cast expects a boxed Integer, which the int counter fields of NetLogHelper.Stats
        // provide.
        writeInt(out, (Integer) value);
    }

    public Integer readInt(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return NetLogHelper.ZERO;
        }
        return Integer.valueOf(jsonReader.nextInt());
    }

    public void writeInt(JsonWriter jsonWriter, Integer value) throws IOException {
        if (value == null || value.equals(NetLogHelper.ZERO)) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.value(value.intValue());
        }
    }
}
