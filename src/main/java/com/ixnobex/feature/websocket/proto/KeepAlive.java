package com.ixnobex.feature.websocket.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class KeepAlive {
  private KeepAlive() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite extensionRegistry) {
  }
  public interface ConfigReqOrBuilder extends
      MessageLiteOrBuilder {

    
    String getUid();
    
    ByteString
        getUidBytes();

    
    String getSid();
    
    ByteString
        getSidBytes();

    
    String getAppver();
    
    ByteString
        getAppverBytes();

    
    String getToken();
    
    ByteString
        getTokenBytes();

    
    String getAppid();
    
    ByteString
        getAppidBytes();

    
    String getDid();
    
    ByteString
        getDidBytes();

    
    int getProtover();

    
    String getLogInfo();
    
    ByteString
        getLogInfoBytes();
  }
  
  public static final class ConfigReq extends
      GeneratedMessageLite<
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
    public ByteString
        getUidBytes() {
      return ByteString.copyFromUtf8(uid_);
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
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      uid_ = value.toStringUtf8();
    }

    public static final int SID_FIELD_NUMBER = 2;
    private String sid_;
    
    @Override
    public String getSid() {
      return sid_;
    }
    
    @Override
    public ByteString
        getSidBytes() {
      return ByteString.copyFromUtf8(sid_);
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
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      sid_ = value.toStringUtf8();
    }

    public static final int APPVER_FIELD_NUMBER = 3;
    private String appver_;
    
    @Override
    public String getAppver() {
      return appver_;
    }
    
    @Override
    public ByteString
        getAppverBytes() {
      return ByteString.copyFromUtf8(appver_);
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
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      appver_ = value.toStringUtf8();
    }

    public static final int TOKEN_FIELD_NUMBER = 4;
    private String token_;
    
    @Override
    public String getToken() {
      return token_;
    }
    
    @Override
    public ByteString
        getTokenBytes() {
      return ByteString.copyFromUtf8(token_);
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
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      token_ = value.toStringUtf8();
    }

    public static final int APPID_FIELD_NUMBER = 5;
    private String appid_;
    
    @Override
    public String getAppid() {
      return appid_;
    }
    
    @Override
    public ByteString
        getAppidBytes() {
      return ByteString.copyFromUtf8(appid_);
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
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      appid_ = value.toStringUtf8();
    }

    public static final int DID_FIELD_NUMBER = 6;
    private String did_;
    
    @Override
    public String getDid() {
      return did_;
    }
    
    @Override
    public ByteString
        getDidBytes() {
      return ByteString.copyFromUtf8(did_);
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
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      did_ = value.toStringUtf8();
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
    public ByteString
        getLogInfoBytes() {
      return ByteString.copyFromUtf8(logInfo_);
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
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      logInfo_ = value.toStringUtf8();
    }

    public static ConfigReq parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigReq parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigReq parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigReq parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigReq parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigReq parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigReq parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ConfigReq parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigReq parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigReq parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigReq parseFrom(CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigReq parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ConfigReq prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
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
      public ByteString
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
          ByteString value) {
        copyOnWrite();
        instance.setUidBytes(value);
        return this;
      }

      @Override
      public String getSid() {
        return instance.getSid();
      }
      
      @Override
      public ByteString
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
          ByteString value) {
        copyOnWrite();
        instance.setSidBytes(value);
        return this;
      }

      @Override
      public String getAppver() {
        return instance.getAppver();
      }
      
      @Override
      public ByteString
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
          ByteString value) {
        copyOnWrite();
        instance.setAppverBytes(value);
        return this;
      }

      @Override
      public String getToken() {
        return instance.getToken();
      }
      
      @Override
      public ByteString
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
          ByteString value) {
        copyOnWrite();
        instance.setTokenBytes(value);
        return this;
      }

      @Override
      public String getAppid() {
        return instance.getAppid();
      }
      
      @Override
      public ByteString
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
          ByteString value) {
        copyOnWrite();
        instance.setAppidBytes(value);
        return this;
      }

      @Override
      public String getDid() {
        return instance.getDid();
      }
      
      @Override
      public ByteString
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
          ByteString value) {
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
      public ByteString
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
          ByteString value) {
        copyOnWrite();
        instance.setLogInfoBytes(value);
        return this;
      }

      
    }
    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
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
          Parser<ConfigReq> parser = PARSER;
          if (parser == null) {
            synchronized (ConfigReq.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ConfigReq>(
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
      GeneratedMessageLite.registerDefaultInstance(
        ConfigReq.class, defaultInstance);
    }

    public static ConfigReq getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ConfigReq> PARSER;

    public static Parser<ConfigReq> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface ConfigRespOrBuilder extends
      MessageLiteOrBuilder {

    
    String getChannelAes();
    
    ByteString
        getChannelAesBytes();

    
    int getErrorCode();

    
    long getSeqId();
  }
  
  public static final class ConfigResp extends
      GeneratedMessageLite<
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
    public ByteString
        getChannelAesBytes() {
      return ByteString.copyFromUtf8(channelAes_);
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
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      channelAes_ = value.toStringUtf8();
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
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigResp parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigResp parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigResp parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigResp parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigResp parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigResp parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ConfigResp parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigResp parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigResp parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigResp parseFrom(CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigResp parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ConfigResp prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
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
      public ByteString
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
          ByteString value) {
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
        GeneratedMessageLite.MethodToInvoke method,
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
          Parser<ConfigResp> parser = PARSER;
          if (parser == null) {
            synchronized (ConfigResp.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ConfigResp>(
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
      GeneratedMessageLite.registerDefaultInstance(
        ConfigResp.class, defaultInstance);
    }

    public static ConfigResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ConfigResp> PARSER;

    public static Parser<ConfigResp> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface ConfigAckOrBuilder extends
      MessageLiteOrBuilder {
  }
  
  public static final class ConfigAck extends
      GeneratedMessageLite<
          ConfigAck, ConfigAck.Builder> implements
      ConfigAckOrBuilder {
    private ConfigAck() {
    }

    public static ConfigAck parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigAck parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigAck parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigAck parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigAck parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ConfigAck parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ConfigAck parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ConfigAck parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigAck parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigAck parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConfigAck parseFrom(CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ConfigAck parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ConfigAck prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
            ConfigAck, Builder> implements
        ConfigAckOrBuilder {
      
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      
    }
    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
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
          Parser<ConfigAck> parser = PARSER;
          if (parser == null) {
            synchronized (ConfigAck.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ConfigAck>(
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
      GeneratedMessageLite.registerDefaultInstance(
        ConfigAck.class, defaultInstance);
    }

    public static ConfigAck getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ConfigAck> PARSER;

    public static Parser<ConfigAck> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


}
