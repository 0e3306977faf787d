package com.ixnobex.feature.websocket.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ar;
import com.google.protobuf.ba;
import com.google.protobuf.i;
import com.google.protobuf.j;
import com.google.protobuf.p;
import com.google.protobuf.y;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class KeepAlive {
  private KeepAlive() {}
  public static void registerAllExtensions(
      p extensionRegistry) {
  }
  public interface ConfigReqOrBuilder extends
      ar {

    
    String getUid();
    
    i
        getUidBytes();

    
    String getSid();
    
    i
        getSidBytes();

    
    String getAppver();
    
    i
        getAppverBytes();

    
    String getToken();
    
    i
        getTokenBytes();

    
    String getAppid();
    
    i
        getAppidBytes();

    
    String getDid();
    
    i
        getDidBytes();

    
    int getProtover();

    
    String getLogInfo();
    
    i
        getLogInfoBytes();
  }
  
  public static final class ConfigReq extends
      y<
          ConfigReq, ConfigReq.Builder> implements
      ConfigReqOrBuilder {
    private ConfigReq() {
      uid_ = "";
      sid_ = "";
      appver_ = "";
      token_ = "";
      appid_ = "";
      did_ = "";
      logInfo_ = "";
    }
    public static final int UID_FIELD_NUMBER = 1;
    private String uid_;
    
    @Override
    public String getUid() {
      return uid_;
    }
    
    @Override
    public i
        getUidBytes() {
      return i.a(uid_);
    }
    
    private void setUid(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      uid_ = value;
    }
    
    private void clearUid() {

      uid_ = getDefaultInstance().getUid();
    }
    
    private void setUidBytes(
        i value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      uid_ = value.f();
    }

    public static final int SID_FIELD_NUMBER = 2;
    private String sid_;
    
    @Override
    public String getSid() {
      return sid_;
    }
    
    @Override
    public i
        getSidBytes() {
      return i.a(sid_);
    }
    
    private void setSid(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      sid_ = value;
    }
    
    private void clearSid() {

      sid_ = getDefaultInstance().getSid();
    }
    
    private void setSidBytes(
        i value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      sid_ = value.f();
    }

    public static final int APPVER_FIELD_NUMBER = 3;
    private String appver_;
    
    @Override
    public String getAppver() {
      return appver_;
    }
    
    @Override
    public i
        getAppverBytes() {
      return i.a(appver_);
    }
    
    private void setAppver(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      appver_ = value;
    }
    
    private void clearAppver() {

      appver_ = getDefaultInstance().getAppver();
    }
    
    private void setAppverBytes(
        i value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      appver_ = value.f();
    }

    public static final int TOKEN_FIELD_NUMBER = 4;
    private String token_;
    
    @Override
    public String getToken() {
      return token_;
    }
    
    @Override
    public i
        getTokenBytes() {
      return i.a(token_);
    }
    
    private void setToken(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      token_ = value;
    }
    
    private void clearToken() {

      token_ = getDefaultInstance().getToken();
    }
    
    private void setTokenBytes(
        i value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      token_ = value.f();
    }

    public static final int APPID_FIELD_NUMBER = 5;
    private String appid_;
    
    @Override
    public String getAppid() {
      return appid_;
    }
    
    @Override
    public i
        getAppidBytes() {
      return i.a(appid_);
    }
    
    private void setAppid(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      appid_ = value;
    }
    
    private void clearAppid() {

      appid_ = getDefaultInstance().getAppid();
    }
    
    private void setAppidBytes(
        i value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      appid_ = value.f();
    }

    public static final int DID_FIELD_NUMBER = 6;
    private String did_;
    
    @Override
    public String getDid() {
      return did_;
    }
    
    @Override
    public i
        getDidBytes() {
      return i.a(did_);
    }
    
    private void setDid(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      did_ = value;
    }
    
    private void clearDid() {

      did_ = getDefaultInstance().getDid();
    }
    
    private void setDidBytes(
        i value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      did_ = value.f();
    }

    public static final int PROTOVER_FIELD_NUMBER = 7;
    private int protover_;
    
    @Override
    public int getProtover() {
      return protover_;
    }
    
    private void setProtover(int value) {
      
      protover_ = value;
    }
    
    private void clearProtover() {
      
      protover_ = 0;
    }

    public static final int LOGINFO_FIELD_NUMBER = 8;
    private String logInfo_;
    
    @Override
    public String getLogInfo() {
      return logInfo_;
    }
    
    @Override
    public i
        getLogInfoBytes() {
      return i.a(logInfo_);
    }
    
    private void setLogInfo(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      logInfo_ = value;
    }
    
    private void clearLogInfo() {

      logInfo_ = getDefaultInstance().getLogInfo();
    }
    
    private void setLogInfoBytes(
        i value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      logInfo_ = value.f();
    }

    public static ConfigReq parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigReq parseFrom(
        ByteBuffer data,
        p extensionRegistry)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigReq parseFrom(i data)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigReq parseFrom(
        i data,
        p extensionRegistry)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigReq parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigReq parseFrom(
        byte[] data,
        p extensionRegistry)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigReq parseFrom(InputStream input)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ConfigReq parseFrom(
        InputStream input,
        p extensionRegistry)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigReq parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigReq parseDelimitedFrom(
        InputStream input,
        p extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigReq parseFrom(j input)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigReq parseFrom(
        j input,
        p extensionRegistry)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ConfigReq prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    
    public static final class Builder extends
        y.a_2<
            ConfigReq, Builder> implements
        ConfigReqOrBuilder {
      
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @Override
      public String getUid() {
        return instance.getUid();
      }
      
      @Override
      public i
          getUidBytes() {
        return instance.getUidBytes();
      }
      
      public Builder setUid(
          String value) {
        copyOnWrite();
        instance.setUid(value);
        return this;
      }
      
      public Builder clearUid() {
        copyOnWrite();
        instance.clearUid();
        return this;
      }
      
      public Builder setUidBytes(
          i value) {
        copyOnWrite();
        instance.setUidBytes(value);
        return this;
      }

      @Override
      public String getSid() {
        return instance.getSid();
      }
      
      @Override
      public i
          getSidBytes() {
        return instance.getSidBytes();
      }
      
      public Builder setSid(
          String value) {
        copyOnWrite();
        instance.setSid(value);
        return this;
      }
      
      public Builder clearSid() {
        copyOnWrite();
        instance.clearSid();
        return this;
      }
      
      public Builder setSidBytes(
          i value) {
        copyOnWrite();
        instance.setSidBytes(value);
        return this;
      }

      @Override
      public String getAppver() {
        return instance.getAppver();
      }
      
      @Override
      public i
          getAppverBytes() {
        return instance.getAppverBytes();
      }
      
      public Builder setAppver(
          String value) {
        copyOnWrite();
        instance.setAppver(value);
        return this;
      }
      
      public Builder clearAppver() {
        copyOnWrite();
        instance.clearAppver();
        return this;
      }
      
      public Builder setAppverBytes(
          i value) {
        copyOnWrite();
        instance.setAppverBytes(value);
        return this;
      }

      @Override
      public String getToken() {
        return instance.getToken();
      }
      
      @Override
      public i
          getTokenBytes() {
        return instance.getTokenBytes();
      }
      
      public Builder setToken(
          String value) {
        copyOnWrite();
        instance.setToken(value);
        return this;
      }
      
      public Builder clearToken() {
        copyOnWrite();
        instance.clearToken();
        return this;
      }
      
      public Builder setTokenBytes(
          i value) {
        copyOnWrite();
        instance.setTokenBytes(value);
        return this;
      }

      @Override
      public String getAppid() {
        return instance.getAppid();
      }
      
      @Override
      public i
          getAppidBytes() {
        return instance.getAppidBytes();
      }
      
      public Builder setAppid(
          String value) {
        copyOnWrite();
        instance.setAppid(value);
        return this;
      }
      
      public Builder clearAppid() {
        copyOnWrite();
        instance.clearAppid();
        return this;
      }
      
      public Builder setAppidBytes(
          i value) {
        copyOnWrite();
        instance.setAppidBytes(value);
        return this;
      }

      @Override
      public String getDid() {
        return instance.getDid();
      }
      
      @Override
      public i
          getDidBytes() {
        return instance.getDidBytes();
      }
      
      public Builder setDid(
          String value) {
        copyOnWrite();
        instance.setDid(value);
        return this;
      }
      
      public Builder clearDid() {
        copyOnWrite();
        instance.clearDid();
        return this;
      }
      
      public Builder setDidBytes(
          i value) {
        copyOnWrite();
        instance.setDidBytes(value);
        return this;
      }

      @Override
      public int getProtover() {
        return instance.getProtover();
      }
      
      public Builder setProtover(int value) {
        copyOnWrite();
        instance.setProtover(value);
        return this;
      }
      
      public Builder clearProtover() {
        copyOnWrite();
        instance.clearProtover();
        return this;
      }

      @Override
      public String getLogInfo() {
        return instance.getLogInfo();
      }
      
      @Override
      public i
          getLogInfoBytes() {
        return instance.getLogInfoBytes();
      }
      
      public Builder setLogInfo(
          String value) {
        copyOnWrite();
        instance.setLogInfo(value);
        return this;
      }
      
      public Builder clearLogInfo() {
        copyOnWrite();
        instance.clearLogInfo();
        return this;
      }
      
      public Builder setLogInfoBytes(
          i value) {
        copyOnWrite();
        instance.setLogInfoBytes(value);
        return this;
      }

      
    }
    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        y.g method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ConfigReq();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
            "uid_",
            "sid_",
            "appver_",
            "token_",
            "appid_",
            "did_",
            "protover_",
            "logInfo_",
          };
          String info =
              "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208" +
              "\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u000b\b\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          ba<ConfigReq> parser = PARSER;
          if (parser == null) {
            synchronized (ConfigReq.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new b<ConfigReq>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    
    private static final ConfigReq DEFAULT_INSTANCE;
    static {
      ConfigReq defaultInstance = new ConfigReq();
      DEFAULT_INSTANCE = defaultInstance;
      y.registerDefaultInstance(
        ConfigReq.class, defaultInstance);
    }

    public static ConfigReq getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile ba<ConfigReq> PARSER;

    public static ba<ConfigReq> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface ConfigRespOrBuilder extends
      ar {

    
    String getChannelAes();
    
    i
        getChannelAesBytes();

    
    int getErrorCode();

    
    long getSeqId();
  }
  
  public static final class ConfigResp extends
      y<
          ConfigResp, ConfigResp.Builder> implements
      ConfigRespOrBuilder {
    private ConfigResp() {
      channelAes_ = "";
    }
    public static final int CHANNELAES_FIELD_NUMBER = 1;
    private String channelAes_;
    
    @Override
    public String getChannelAes() {
      return channelAes_;
    }
    
    @Override
    public i
        getChannelAesBytes() {
      return i.a(channelAes_);
    }
    
    private void setChannelAes(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      channelAes_ = value;
    }
    
    private void clearChannelAes() {

      channelAes_ = getDefaultInstance().getChannelAes();
    }
    
    private void setChannelAesBytes(
        i value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      channelAes_ = value.f();
    }

    public static final int ERRORCODE_FIELD_NUMBER = 2;
    private int errorCode_;
    
    @Override
    public int getErrorCode() {
      return errorCode_;
    }
    
    private void setErrorCode(int value) {
      
      errorCode_ = value;
    }
    
    private void clearErrorCode() {
      
      errorCode_ = 0;
    }

    public static final int SEQID_FIELD_NUMBER = 3;
    private long seqId_;
    
    @Override
    public long getSeqId() {
      return seqId_;
    }
    
    private void setSeqId(long value) {
      
      seqId_ = value;
    }
    
    private void clearSeqId() {
      
      seqId_ = 0L;
    }

    public static ConfigResp parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigResp parseFrom(
        ByteBuffer data,
        p extensionRegistry)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigResp parseFrom(i data)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigResp parseFrom(
        i data,
        p extensionRegistry)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigResp parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigResp parseFrom(
        byte[] data,
        p extensionRegistry)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigResp parseFrom(InputStream input)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ConfigResp parseFrom(
        InputStream input,
        p extensionRegistry)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigResp parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigResp parseDelimitedFrom(
        InputStream input,
        p extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigResp parseFrom(j input)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigResp parseFrom(
        j input,
        p extensionRegistry)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ConfigResp prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    
    public static final class Builder extends
        y.a_2<
            ConfigResp, Builder> implements
        ConfigRespOrBuilder {
      
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @Override
      public String getChannelAes() {
        return instance.getChannelAes();
      }
      
      @Override
      public i
          getChannelAesBytes() {
        return instance.getChannelAesBytes();
      }
      
      public Builder setChannelAes(
          String value) {
        copyOnWrite();
        instance.setChannelAes(value);
        return this;
      }
      
      public Builder clearChannelAes() {
        copyOnWrite();
        instance.clearChannelAes();
        return this;
      }
      
      public Builder setChannelAesBytes(
          i value) {
        copyOnWrite();
        instance.setChannelAesBytes(value);
        return this;
      }

      @Override
      public int getErrorCode() {
        return instance.getErrorCode();
      }
      
      public Builder setErrorCode(int value) {
        copyOnWrite();
        instance.setErrorCode(value);
        return this;
      }
      
      public Builder clearErrorCode() {
        copyOnWrite();
        instance.clearErrorCode();
        return this;
      }

      @Override
      public long getSeqId() {
        return instance.getSeqId();
      }
      
      public Builder setSeqId(long value) {
        copyOnWrite();
        instance.setSeqId(value);
        return this;
      }
      
      public Builder clearSeqId() {
        copyOnWrite();
        instance.clearSeqId();
        return this;
      }

      
    }
    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        y.g method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ConfigResp();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
            "channelAes_",
            "errorCode_",
            "seqId_",
          };
          String info =
              "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u000b" +
              "\u0003\u0003";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          ba<ConfigResp> parser = PARSER;
          if (parser == null) {
            synchronized (ConfigResp.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new b<ConfigResp>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    
    private static final ConfigResp DEFAULT_INSTANCE;
    static {
      ConfigResp defaultInstance = new ConfigResp();
      DEFAULT_INSTANCE = defaultInstance;
      y.registerDefaultInstance(
        ConfigResp.class, defaultInstance);
    }

    public static ConfigResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile ba<ConfigResp> PARSER;

    public static ba<ConfigResp> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface ConfigAckOrBuilder extends
      ar {
  }
  
  public static final class ConfigAck extends
      y<
          ConfigAck, ConfigAck.Builder> implements
      ConfigAckOrBuilder {
    private ConfigAck() {
    }

    public static ConfigAck parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigAck parseFrom(
        ByteBuffer data,
        p extensionRegistry)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigAck parseFrom(i data)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigAck parseFrom(
        i data,
        p extensionRegistry)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigAck parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigAck parseFrom(
        byte[] data,
        p extensionRegistry)
        throws InvalidProtocolBufferException {
      return y.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigAck parseFrom(InputStream input)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ConfigAck parseFrom(
        InputStream input,
        p extensionRegistry)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigAck parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigAck parseDelimitedFrom(
        InputStream input,
        p extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigAck parseFrom(j input)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigAck parseFrom(
        j input,
        p extensionRegistry)
        throws IOException {
      return y.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ConfigAck prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    
    public static final class Builder extends
        y.a_2<
            ConfigAck, Builder> implements
        ConfigAckOrBuilder {
      
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      
    }
    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        y.g method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ConfigAck();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            
          String info =
              "\u0000\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, null);
        }
        
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          ba<ConfigAck> parser = PARSER;
          if (parser == null) {
            synchronized (ConfigAck.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new b<ConfigAck>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    
    private static final ConfigAck DEFAULT_INSTANCE;
    static {
      ConfigAck defaultInstance = new ConfigAck();
      DEFAULT_INSTANCE = defaultInstance;
      y.registerDefaultInstance(
        ConfigAck.class, defaultInstance);
    }

    public static ConfigAck getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile ba<ConfigAck> PARSER;

    public static ba<ConfigAck> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


}
