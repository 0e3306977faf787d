/*
 * Parcelable routing event: the raw data string plus scheme, host, path, event id, type and sub
 * type, each supplied by the caller, and a Uri parsed from data once in the constructor. getParams
 * reads query parameters from that parsed Uri. Parceling writes the seven strings and then the
 * Uri, and the Parcel constructor reads them back in the same order.
 */
package com.lanreza.starhalo.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class DispatchEvent implements Parcelable{
    private String data;
    private String scheme;
    private String host;
    private String path;
    private String eventId;
    private String eventType;
    private String eventSubType;
    /**
     * Parsed once from data; later changes to data do not refresh it, so getParams keeps reading
     * the Uri set at construction or through setmDataUri.
     */
    private Uri mDataUri;



    /**
     * The scheme, host and path arguments are stored as given and are not compared with what
     * Uri.parse(data) yields.
     */
    public DispatchEvent(String data, String scheme, String host, String path, String eventId, String eventType,String eventSubType) {
        this.data = data;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.eventId = eventId;
        this.eventType = eventType;
        this.eventSubType = eventSubType;
        this.mDataUri = Uri.parse(data);
    }

    protected DispatchEvent(Parcel in) {
        data = in.readString();
        scheme = in.readString();
        host = in.readString();
        path = in.readString();
        eventId = in.readString();
        eventType = in.readString();
        eventSubType = in.readString();
        // The Uri is read last with its own class loader, matching the writeParcelable call at the
        // end of writeToParcel.
        mDataUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public String getData() {
        return data;
    }

    /**
     * Changes only the string; mDataUri keeps the earlier parse.
     */
    public void setData(String data) {
        this.data = data;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventSubType() {
        return eventSubType;
    }

    public void setEventSubType(String eventSubType) {
        this.eventSubType = eventSubType;
    }

    public String getParams(String key){
        String value = "";
        if(mDataUri!=null){
            value = mDataUri.getQueryParameter(key);
        }
        return value;
    }

    public Uri getmDataUri() {
        return mDataUri;
    }

    public void setmDataUri(Uri mDataUri) {
        this.mDataUri = mDataUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeString(scheme);
        dest.writeString(host);
        dest.writeString(path);
        dest.writeString(eventId);
        dest.writeString(eventType);
        dest.writeString(eventSubType);
        dest.writeParcelable(mDataUri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DispatchEvent> CREATOR = new Creator<DispatchEvent>() {
        @Override
        public DispatchEvent createFromParcel(Parcel in) {
            return new DispatchEvent(in);
        }

        @Override
        public DispatchEvent[] newArray(int size) {
            return new DispatchEvent[size];
        }
    };
}
