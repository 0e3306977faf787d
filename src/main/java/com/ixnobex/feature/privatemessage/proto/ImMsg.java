package com.ixnobex.feature.privatemessage.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class ImMsg {
  private ImMsg() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  public interface SyncOrBuilder extends
      MessageLiteOrBuilder {

    
    long getSeqId();
  }
  
  
  public static final class Sync extends
      GeneratedMessageLite<
          Sync, Sync.Builder> implements
      SyncOrBuilder {
    private Sync() {
    }
    public static final int SEQID_FIELD_NUMBER = 2;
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

    public static Sync parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Sync parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Sync parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Sync parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Sync parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Sync parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Sync parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Sync parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Sync parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Sync parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Sync parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Sync parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Sync prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Sync();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "seqId_",
              
            };
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0002\u0002\u0001\u0000\u0000\u0000\u0002\u0003", objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<Sync> parser = PARSER;
          if (parser == null) {
            synchronized (Sync.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Sync>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          Sync, Builder> implements
        SyncOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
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

    private static final Sync DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Sync();
      GeneratedMessageLite.registerDefaultInstance(
          Sync.class, DEFAULT_INSTANCE);
    }

    public static Sync getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<Sync> PARSER;

    public static Parser<Sync> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface SyncDataOrBuilder extends
      MessageLiteOrBuilder {

    
    long getSeqId();

    
    java.util.List<SyncData.DataEntry> 
        getDataList();
    
    SyncData.DataEntry getData(int index);
    
    int getDataCount();
  }
  
  
  public static final class SyncData extends
      GeneratedMessageLite<
          SyncData, SyncData.Builder> implements
      SyncDataOrBuilder {
    private SyncData() {
      data_ = emptyProtobufList();
    }
    public interface DataEntryOrBuilder extends
        MessageLiteOrBuilder {

      
      DataEntry.MessageTypeCase getMessageTypeCase();

      
      DataEntry.BodyCase getBodyCase();

      
      boolean hasHeader();
      
      MessageHeader getHeader();

      
      boolean getIsFcm();

      
      int getChannelValue();
      
      ChannelType getChannel();

      
      int getImMsgTypeValue();
      
      IMMsgType getImMsgType();

      
      int getCommandTypeValue();
      
      CommandMsgType getCommandType();

      
      int getSystemMsgTypeValue();
      
      SystemMsgType getSystemMsgType();

      
      boolean hasTextMessage();
      
      TextMessage getTextMessage();

      
      boolean hasImageMessage();
      
      ImageMessage getImageMessage();

      
      boolean hasNoticeMessage();
      
      NoticeMessage getNoticeMessage();

      
      boolean hasCommandMessage();
      
      CommandMessage getCommandMessage();

      
      boolean hasCommentMessage();
      
      CommentMessage getCommentMessage();
    }
    
    public static final class DataEntry extends
        GeneratedMessageLite<
            DataEntry, DataEntry.Builder> implements
        DataEntryOrBuilder {
      private DataEntry() {
      }
      private int messageTypeCase_ = 0;
      private Object messageType_;
      public enum MessageTypeCase {
        IMMSGTYPE(5),
        COMMANDTYPE(6),
        SYSTEMMSGTYPE(7),
        MESSAGETYPE_NOT_SET(0);
        private final int value;
        private MessageTypeCase(int value) {
          this.value = value;
        }
        
        @Deprecated
        public static MessageTypeCase valueOf(int value) {
          return forNumber(value);
        }

        public static MessageTypeCase forNumber(int value) {
          switch (value) {
            case 5: return IMMSGTYPE;
            case 6: return COMMANDTYPE;
            case 7: return SYSTEMMSGTYPE;
            case 0: return MESSAGETYPE_NOT_SET;
            default: return null;
          }
        }
        public int getNumber() {
          return this.value;
        }
      };

      @Override
      public MessageTypeCase
      getMessageTypeCase() {
        return MessageTypeCase.forNumber(
            messageTypeCase_);
      }

      private void clearMessageType() {
        messageTypeCase_ = 0;
        messageType_ = null;
      }

      private int bodyCase_ = 0;
      private Object body_;
      public enum BodyCase {
        TEXTMESSAGE(8),
        IMAGEMESSAGE(9),
        NOTICEMESSAGE(10),
        COMMANDMESSAGE(11),
        COMMENTMESSAGE(12),
        BODY_NOT_SET(0);
        private final int value;
        private BodyCase(int value) {
          this.value = value;
        }
        
        @Deprecated
        public static BodyCase valueOf(int value) {
          return forNumber(value);
        }

        public static BodyCase forNumber(int value) {
          switch (value) {
            case 8: return TEXTMESSAGE;
            case 9: return IMAGEMESSAGE;
            case 10: return NOTICEMESSAGE;
            case 11: return COMMANDMESSAGE;
            case 12: return COMMENTMESSAGE;
            case 0: return BODY_NOT_SET;
            default: return null;
          }
        }
        public int getNumber() {
          return this.value;
        }
      };

      @Override
      public BodyCase
      getBodyCase() {
        return BodyCase.forNumber(
            bodyCase_);
      }

      private void clearBody() {
        bodyCase_ = 0;
        body_ = null;
      }

      public static final int HEADER_FIELD_NUMBER = 1;
      private MessageHeader header_;
      
      @Override
      public boolean hasHeader() {
        return header_ != null;
      }
      
      @Override
      public MessageHeader getHeader() {
        return header_ == null ? MessageHeader.getDefaultInstance() : header_;
      }
      
      private void setHeader(MessageHeader value) {
        if (value == null) {
          throw new NullPointerException();
        }
        header_ = value;
        
      }
      
      private void setHeader(
          MessageHeader.Builder builderForValue) {
        header_ = builderForValue.build();
        
      }
      
      private void mergeHeader(MessageHeader value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (header_ != null &&
            header_ != MessageHeader.getDefaultInstance()) {
          header_ =
            MessageHeader.newBuilder(header_).mergeFrom(value).buildPartial();
        } else {
          header_ = value;
        }
        
      }
      
      private void clearHeader() {  header_ = null;
        
      }

      public static final int ISFCM_FIELD_NUMBER = 14;
      private boolean isFcm_;
      
      @Override
      public boolean getIsFcm() {
        return isFcm_;
      }
      
      private void setIsFcm(boolean value) {
        
        isFcm_ = value;
      }
      
      private void clearIsFcm() {
        
        isFcm_ = false;
      }

      public static final int CHANNEL_FIELD_NUMBER = 4;
      private int channel_;
      
      @Override
      public int getChannelValue() {
        return channel_;
      }
      
      @Override
      public ChannelType getChannel() {
        ChannelType result = ChannelType.forNumber(channel_);
        return result == null ? ChannelType.UNRECOGNIZED : result;
      }
      
      private void setChannelValue(int value) {
        channel_ = value;
        
      }
      
      private void setChannel(ChannelType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        
        channel_ = value.getNumber();
        
      }
      
      private void clearChannel() {
        
        channel_ = 0;
        
      }

      public static final int IMMSGTYPE_FIELD_NUMBER = 5;
      
      @Override
      public int getImMsgTypeValue() {
        if (messageTypeCase_ == 5) {
          return (Integer) messageType_;
        }
        return 0;
      }
      
      @Override
      public IMMsgType getImMsgType() {
        if (messageTypeCase_ == 5) {
          IMMsgType result = IMMsgType.forNumber(
              (Integer) messageType_);
          return result == null ? IMMsgType.UNRECOGNIZED : result;
        }
        return IMMsgType.Text;
      }
      
      private void setImMsgTypeValue(int value) {
        messageTypeCase_ = 5;
        messageType_ = value;
      }
      
      private void setImMsgType(IMMsgType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        messageTypeCase_ = 5;
        messageType_ = value.getNumber();
        
      }
      
      private void clearImMsgType() {
        if (messageTypeCase_ == 5) {
          messageTypeCase_ = 0;
          messageType_ = null;
        }
      }

      public static final int COMMANDTYPE_FIELD_NUMBER = 6;
      
      @Override
      public int getCommandTypeValue() {
        if (messageTypeCase_ == 6) {
          return (Integer) messageType_;
        }
        return 0;
      }
      
      @Override
      public CommandMsgType getCommandType() {
        if (messageTypeCase_ == 6) {
          CommandMsgType result = CommandMsgType.forNumber(
              (Integer) messageType_);
          return result == null ? CommandMsgType.UNRECOGNIZED : result;
        }
        return CommandMsgType.Read;
      }
      
      private void setCommandTypeValue(int value) {
        messageTypeCase_ = 6;
        messageType_ = value;
      }
      
      private void setCommandType(CommandMsgType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        messageTypeCase_ = 6;
        messageType_ = value.getNumber();
        
      }
      
      private void clearCommandType() {
        if (messageTypeCase_ == 6) {
          messageTypeCase_ = 0;
          messageType_ = null;
        }
      }

      public static final int SYSTEMMSGTYPE_FIELD_NUMBER = 7;
      
      @Override
      public int getSystemMsgTypeValue() {
        if (messageTypeCase_ == 7) {
          return (Integer) messageType_;
        }
        return 0;
      }
      
      @Override
      public SystemMsgType getSystemMsgType() {
        if (messageTypeCase_ == 7) {
          SystemMsgType result = SystemMsgType.forNumber(
              (Integer) messageType_);
          return result == null ? SystemMsgType.UNRECOGNIZED : result;
        }
        return SystemMsgType.CommentUp;
      }
      
      private void setSystemMsgTypeValue(int value) {
        messageTypeCase_ = 7;
        messageType_ = value;
      }
      
      private void setSystemMsgType(SystemMsgType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        messageTypeCase_ = 7;
        messageType_ = value.getNumber();
        
      }
      
      private void clearSystemMsgType() {
        if (messageTypeCase_ == 7) {
          messageTypeCase_ = 0;
          messageType_ = null;
        }
      }

      public static final int TEXTMESSAGE_FIELD_NUMBER = 8;
      
      @Override
      public boolean hasTextMessage() {
        return bodyCase_ == 8;
      }
      
      @Override
      public TextMessage getTextMessage() {
        if (bodyCase_ == 8) {
           return (TextMessage) body_;
        }
        return TextMessage.getDefaultInstance();
      }
      
      private void setTextMessage(TextMessage value) {
        if (value == null) {
          throw new NullPointerException();
        }
        body_ = value;
        bodyCase_ = 8;
      }
      
      private void setTextMessage(
          TextMessage.Builder builderForValue) {
        body_ = builderForValue.build();
        bodyCase_ = 8;
      }
      
      private void mergeTextMessage(TextMessage value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (bodyCase_ == 8 &&
            body_ != TextMessage.getDefaultInstance()) {
          body_ = TextMessage.newBuilder((TextMessage) body_)
              .mergeFrom(value).buildPartial();
        } else {
          body_ = value;
        }
        bodyCase_ = 8;
      }
      
      private void clearTextMessage() {
        if (bodyCase_ == 8) {
          bodyCase_ = 0;
          body_ = null;
        }
      }

      public static final int IMAGEMESSAGE_FIELD_NUMBER = 9;
      
      @Override
      public boolean hasImageMessage() {
        return bodyCase_ == 9;
      }
      
      @Override
      public ImageMessage getImageMessage() {
        if (bodyCase_ == 9) {
           return (ImageMessage) body_;
        }
        return ImageMessage.getDefaultInstance();
      }
      
      private void setImageMessage(ImageMessage value) {
        if (value == null) {
          throw new NullPointerException();
        }
        body_ = value;
        bodyCase_ = 9;
      }
      
      private void setImageMessage(
          ImageMessage.Builder builderForValue) {
        body_ = builderForValue.build();
        bodyCase_ = 9;
      }
      
      private void mergeImageMessage(ImageMessage value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (bodyCase_ == 9 &&
            body_ != ImageMessage.getDefaultInstance()) {
          body_ = ImageMessage.newBuilder((ImageMessage) body_)
              .mergeFrom(value).buildPartial();
        } else {
          body_ = value;
        }
        bodyCase_ = 9;
      }
      
      private void clearImageMessage() {
        if (bodyCase_ == 9) {
          bodyCase_ = 0;
          body_ = null;
        }
      }

      public static final int NOTICEMESSAGE_FIELD_NUMBER = 10;
      
      @Override
      public boolean hasNoticeMessage() {
        return bodyCase_ == 10;
      }
      
      @Override
      public NoticeMessage getNoticeMessage() {
        if (bodyCase_ == 10) {
           return (NoticeMessage) body_;
        }
        return NoticeMessage.getDefaultInstance();
      }
      
      private void setNoticeMessage(NoticeMessage value) {
        if (value == null) {
          throw new NullPointerException();
        }
        body_ = value;
        bodyCase_ = 10;
      }
      
      private void setNoticeMessage(
          NoticeMessage.Builder builderForValue) {
        body_ = builderForValue.build();
        bodyCase_ = 10;
      }
      
      private void mergeNoticeMessage(NoticeMessage value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (bodyCase_ == 10 &&
            body_ != NoticeMessage.getDefaultInstance()) {
          body_ = NoticeMessage.newBuilder((NoticeMessage) body_)
              .mergeFrom(value).buildPartial();
        } else {
          body_ = value;
        }
        bodyCase_ = 10;
      }
      
      private void clearNoticeMessage() {
        if (bodyCase_ == 10) {
          bodyCase_ = 0;
          body_ = null;
        }
      }

      public static final int COMMANDMESSAGE_FIELD_NUMBER = 11;
      
      @Override
      public boolean hasCommandMessage() {
        return bodyCase_ == 11;
      }
      
      @Override
      public CommandMessage getCommandMessage() {
        if (bodyCase_ == 11) {
           return (CommandMessage) body_;
        }
        return CommandMessage.getDefaultInstance();
      }
      
      private void setCommandMessage(CommandMessage value) {
        if (value == null) {
          throw new NullPointerException();
        }
        body_ = value;
        bodyCase_ = 11;
      }
      
      private void setCommandMessage(
          CommandMessage.Builder builderForValue) {
        body_ = builderForValue.build();
        bodyCase_ = 11;
      }
      
      private void mergeCommandMessage(CommandMessage value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (bodyCase_ == 11 &&
            body_ != CommandMessage.getDefaultInstance()) {
          body_ = CommandMessage.newBuilder((CommandMessage) body_)
              .mergeFrom(value).buildPartial();
        } else {
          body_ = value;
        }
        bodyCase_ = 11;
      }
      
      private void clearCommandMessage() {
        if (bodyCase_ == 11) {
          bodyCase_ = 0;
          body_ = null;
        }
      }

      public static final int COMMENTMESSAGE_FIELD_NUMBER = 12;
      
      @Override
      public boolean hasCommentMessage() {
        return bodyCase_ == 12;
      }
      
      @Override
      public CommentMessage getCommentMessage() {
        if (bodyCase_ == 12) {
           return (CommentMessage) body_;
        }
        return CommentMessage.getDefaultInstance();
      }
      
      private void setCommentMessage(CommentMessage value) {
        if (value == null) {
          throw new NullPointerException();
        }
        body_ = value;
        bodyCase_ = 12;
      }
      
      private void setCommentMessage(
          CommentMessage.Builder builderForValue) {
        body_ = builderForValue.build();
        bodyCase_ = 12;
      }
      
      private void mergeCommentMessage(CommentMessage value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (bodyCase_ == 12 &&
            body_ != CommentMessage.getDefaultInstance()) {
          body_ = CommentMessage.newBuilder((CommentMessage) body_)
              .mergeFrom(value).buildPartial();
        } else {
          body_ = value;
        }
        bodyCase_ = 12;
      }
      
      private void clearCommentMessage() {
        if (bodyCase_ == 12) {
          bodyCase_ = 0;
          body_ = null;
        }
      }

      public static DataEntry parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static DataEntry parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static DataEntry parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static DataEntry parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
         return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static DataEntry parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static DataEntry parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static DataEntry parseFrom(InputStream input)
          throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }
      public static DataEntry parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static DataEntry parseDelimitedFrom(InputStream input)
          throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }
      public static DataEntry parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static DataEntry parseFrom(
          CodedInputStream input)
          throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }
      public static DataEntry parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
      }
      public static Builder newBuilder(DataEntry prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
      }

      

      @Override
      protected final Object dynamicMethod(
          MethodToInvoke method,
          Object arg0, Object arg1) {
        switch (method) {
          case NEW_MUTABLE_INSTANCE: {
            return new DataEntry();
          }
          case NEW_BUILDER: {
            return new Builder(); 
          }
          case BUILD_MESSAGE_INFO: {
              Object[] objects = new Object[] {
                "messageType_",
                "messageTypeCase_",
                "body_",
                "bodyCase_",
                "header_",
                "channel_",
                
                TextMessage.class,
                ImageMessage.class,
                NoticeMessage.class,
                CommandMessage.class,
                CommentMessage.class,
                "isFcm_",
              };
              return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u000b\u0002\u0000\u0001\u000e\u000b\u0000\u0000\u0000\u0001\t\u0004\f\u0005?\u0000\u0006?\u0000\u0007?\u0000\b<\u0001\t<\u0001\n<\u0001\u000b<\u0001\f<\u0001\u000e\u0007", objects);
          }
          case GET_DEFAULT_INSTANCE: {
            return DEFAULT_INSTANCE;
          }
          case GET_PARSER: {
            Parser<DataEntry> parser = PARSER;
            if (parser == null) {
              synchronized (DataEntry.class) {
                parser = PARSER;
                if (parser == null) {
                  parser =
                      new DefaultInstanceBasedParser<DataEntry>(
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



      public static final class Builder extends
          GeneratedMessageLite.Builder<
            DataEntry, Builder> implements
          DataEntryOrBuilder {
        private Builder() {
          super(DEFAULT_INSTANCE);
        }

        @Override
      public MessageTypeCase
          getMessageTypeCase() {
          return instance.getMessageTypeCase();
        }
        public Builder clearMessageType() {
          copyOnWrite();
          instance.clearMessageType();
          return this;
         }


        @Override
      public BodyCase
          getBodyCase() {
          return instance.getBodyCase();
        }
        public Builder clearBody() {
          copyOnWrite();
          instance.clearBody();
          return this;
         }


        @Override
        public boolean hasHeader() {
          return instance.hasHeader();
        }
        @Override
        public MessageHeader getHeader() {
          return instance.getHeader();
        }
        public Builder setHeader(MessageHeader value) {
          copyOnWrite();
          instance.setHeader(value);
          return this;
        }
        public Builder setHeader(
            MessageHeader.Builder builderForValue) {
          copyOnWrite();
          instance.setHeader(builderForValue);
          return this;
        }
        public Builder mergeHeader(MessageHeader value) {
          copyOnWrite();
          instance.mergeHeader(value);
          return this;
        }
        public Builder clearHeader() {  copyOnWrite();
          instance.clearHeader();
          return this;
        }


        @Override
        public boolean getIsFcm() {
          return instance.getIsFcm();
        }
        public Builder setIsFcm(boolean value) {
          copyOnWrite();
          instance.setIsFcm(value);
          return this;
        }
        public Builder clearIsFcm() {
          copyOnWrite();
          instance.clearIsFcm();
          return this;
        }


        @Override
        public int getChannelValue() {
          return instance.getChannelValue();
        }
        public Builder setChannelValue(int value) {
          copyOnWrite();
          instance.setChannelValue(value);
          return this;
        }

        @Override
        public ChannelType getChannel() {
          return instance.getChannel();
        }
        public Builder setChannel(ChannelType value) {
          copyOnWrite();
          instance.setChannel(value);
          return this;
        }
        public Builder clearChannel() {
          copyOnWrite();
          instance.clearChannel();
          return this;
        }


        @Override
        public int getImMsgTypeValue() {
          return instance.getImMsgTypeValue();
        }
        public Builder setImMsgTypeValue(int value) {
          copyOnWrite();
          instance.setImMsgTypeValue(value);
          return this;
        }

        @Override
        public IMMsgType getImMsgType() {
          return instance.getImMsgType();
        }
        public Builder setImMsgType(IMMsgType value) {
          copyOnWrite();
          instance.setImMsgType(value);
          return this;
        }
        public Builder clearImMsgType() {
          copyOnWrite();
          instance.clearImMsgType();
          return this;
        }


        @Override
        public int getCommandTypeValue() {
          return instance.getCommandTypeValue();
        }
        public Builder setCommandTypeValue(int value) {
          copyOnWrite();
          instance.setCommandTypeValue(value);
          return this;
        }

        @Override
        public CommandMsgType getCommandType() {
          return instance.getCommandType();
        }
        public Builder setCommandType(CommandMsgType value) {
          copyOnWrite();
          instance.setCommandType(value);
          return this;
        }
        public Builder clearCommandType() {
          copyOnWrite();
          instance.clearCommandType();
          return this;
        }


        @Override
        public int getSystemMsgTypeValue() {
          return instance.getSystemMsgTypeValue();
        }
        public Builder setSystemMsgTypeValue(int value) {
          copyOnWrite();
          instance.setSystemMsgTypeValue(value);
          return this;
        }

        @Override
        public SystemMsgType getSystemMsgType() {
          return instance.getSystemMsgType();
        }
        public Builder setSystemMsgType(SystemMsgType value) {
          copyOnWrite();
          instance.setSystemMsgType(value);
          return this;
        }
        public Builder clearSystemMsgType() {
          copyOnWrite();
          instance.clearSystemMsgType();
          return this;
        }


        @Override
        public boolean hasTextMessage() {
          return instance.hasTextMessage();
        }
        @Override
        public TextMessage getTextMessage() {
          return instance.getTextMessage();
        }
        public Builder setTextMessage(TextMessage value) {
          copyOnWrite();
          instance.setTextMessage(value);
          return this;
        }
        public Builder setTextMessage(
            TextMessage.Builder builderForValue) {
          copyOnWrite();
          instance.setTextMessage(builderForValue);
          return this;
        }
        public Builder mergeTextMessage(TextMessage value) {
          copyOnWrite();
          instance.mergeTextMessage(value);
          return this;
        }
        public Builder clearTextMessage() {  copyOnWrite();
          instance.clearTextMessage();
          return this;
        }


        @Override
        public boolean hasImageMessage() {
          return instance.hasImageMessage();
        }
        @Override
        public ImageMessage getImageMessage() {
          return instance.getImageMessage();
        }
        public Builder setImageMessage(ImageMessage value) {
          copyOnWrite();
          instance.setImageMessage(value);
          return this;
        }
        public Builder setImageMessage(
            ImageMessage.Builder builderForValue) {
          copyOnWrite();
          instance.setImageMessage(builderForValue);
          return this;
        }
        public Builder mergeImageMessage(ImageMessage value) {
          copyOnWrite();
          instance.mergeImageMessage(value);
          return this;
        }
        public Builder clearImageMessage() {  copyOnWrite();
          instance.clearImageMessage();
          return this;
        }


        @Override
        public boolean hasNoticeMessage() {
          return instance.hasNoticeMessage();
        }
        @Override
        public NoticeMessage getNoticeMessage() {
          return instance.getNoticeMessage();
        }
        public Builder setNoticeMessage(NoticeMessage value) {
          copyOnWrite();
          instance.setNoticeMessage(value);
          return this;
        }
        public Builder setNoticeMessage(
            NoticeMessage.Builder builderForValue) {
          copyOnWrite();
          instance.setNoticeMessage(builderForValue);
          return this;
        }
        public Builder mergeNoticeMessage(NoticeMessage value) {
          copyOnWrite();
          instance.mergeNoticeMessage(value);
          return this;
        }
        public Builder clearNoticeMessage() {  copyOnWrite();
          instance.clearNoticeMessage();
          return this;
        }


        @Override
        public boolean hasCommandMessage() {
          return instance.hasCommandMessage();
        }
        @Override
        public CommandMessage getCommandMessage() {
          return instance.getCommandMessage();
        }
        public Builder setCommandMessage(CommandMessage value) {
          copyOnWrite();
          instance.setCommandMessage(value);
          return this;
        }
        public Builder setCommandMessage(
            CommandMessage.Builder builderForValue) {
          copyOnWrite();
          instance.setCommandMessage(builderForValue);
          return this;
        }
        public Builder mergeCommandMessage(CommandMessage value) {
          copyOnWrite();
          instance.mergeCommandMessage(value);
          return this;
        }
        public Builder clearCommandMessage() {  copyOnWrite();
          instance.clearCommandMessage();
          return this;
        }


        @Override
        public boolean hasCommentMessage() {
          return instance.hasCommentMessage();
        }
        @Override
        public CommentMessage getCommentMessage() {
          return instance.getCommentMessage();
        }
        public Builder setCommentMessage(CommentMessage value) {
          copyOnWrite();
          instance.setCommentMessage(value);
          return this;
        }
        public Builder setCommentMessage(
            CommentMessage.Builder builderForValue) {
          copyOnWrite();
          instance.setCommentMessage(builderForValue);
          return this;
        }
        public Builder mergeCommentMessage(CommentMessage value) {
          copyOnWrite();
          instance.mergeCommentMessage(value);
          return this;
        }
        public Builder clearCommentMessage() {  copyOnWrite();
          instance.clearCommentMessage();
          return this;
        }

      }

      private static final DataEntry DEFAULT_INSTANCE;
      static {
        DEFAULT_INSTANCE = new DataEntry();
        GeneratedMessageLite.registerDefaultInstance(
            DataEntry.class, DEFAULT_INSTANCE);
      }

      public static DataEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      private static volatile Parser<DataEntry> PARSER;

      public static Parser<DataEntry> parser() {
        return DEFAULT_INSTANCE.getParserForType();
      }
    }

    public static final int SEQID_FIELD_NUMBER = 2;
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

    public static final int DATA_FIELD_NUMBER = 3;
    private Internal.ProtobufList<DataEntry> data_;
    
    @Override
    public List<DataEntry> getDataList() {
      return data_;
    }
    
    public List<? extends DataEntryOrBuilder>
        getDataOrBuilderList() {
      return data_;
    }
    
    @Override
    public int getDataCount() {
      return data_.size();
    }
    
    @Override
    public DataEntry getData(int index) {
      return data_.get(index);
    }
    
    public DataEntryOrBuilder getDataOrBuilder(
        int index) {
      return data_.get(index);
    }
    private void ensureDataIsMutable() {
      if (!data_.isModifiable()) {
        data_ =
            GeneratedMessageLite.mutableCopy(data_);
       }
    }
    
    private void setData(
        int index, DataEntry value) {
      if (value == null) { throw new NullPointerException(); }
      ensureDataIsMutable();
      data_.set(index, value);
    }
    
    private void setData(
        int index, DataEntry.Builder builderForValue) {
      ensureDataIsMutable();
      data_.set(index, builderForValue.build());
    }
    
    private void addData(DataEntry value) {
      if (value == null) { throw new NullPointerException(); }
      ensureDataIsMutable();
      data_.add(value);
    }
    
    private void addData(
        int index, DataEntry value) {
      if (value == null) { throw new NullPointerException(); }
      ensureDataIsMutable();
      data_.add(index, value);
    }
    
    private void addData(
        DataEntry.Builder builderForValue) {
      ensureDataIsMutable();
      data_.add(builderForValue.build());
    }
    
    private void addData(
        int index, DataEntry.Builder builderForValue) {
      ensureDataIsMutable();
      data_.add(index, builderForValue.build());
    }
    
    private void addAllData(
        Iterable<? extends DataEntry> values) {
      ensureDataIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, data_);
    }
    
    private void clearData() {
      data_ = emptyProtobufList();
    }
    
    private void removeData(int index) {
      ensureDataIsMutable();
      data_.remove(index);
    }

    public static SyncData parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncData parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncData parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncData parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncData parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncData parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncData parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncData parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static SyncData parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncData parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static SyncData parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncData parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(SyncData prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new SyncData();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "seqId_",
              "data_",
              DataEntry.class,
            };
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0002\u0003\u0002\u0000\u0001\u0000\u0002\u0003\u0003\u001b", objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<SyncData> parser = PARSER;
          if (parser == null) {
            synchronized (SyncData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<SyncData>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          SyncData, Builder> implements
        SyncDataOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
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


      @Override
      public List<DataEntry> getDataList() {
        return Collections.unmodifiableList(
            instance.getDataList());
      }
      @Override
      public int getDataCount() {
        return instance.getDataCount();
      }
      @Override
      public DataEntry getData(int index) {
        return instance.getData(index);
      }
      public Builder setData(
          int index, DataEntry value) {
        copyOnWrite();
        instance.setData(index, value);
        return this;
      }
      public Builder setData(
          int index, DataEntry.Builder builderForValue) {
        copyOnWrite();
        instance.setData(index, builderForValue);
        return this;
      }
      public Builder addData(DataEntry value) {
        copyOnWrite();
        instance.addData(value);
        return this;
      }
      public Builder addData(
          int index, DataEntry value) {
        copyOnWrite();
        instance.addData(index, value);
        return this;
      }
      public Builder addData(
          DataEntry.Builder builderForValue) {
        copyOnWrite();
        instance.addData(builderForValue);
        return this;
      }
      public Builder addData(
          int index, DataEntry.Builder builderForValue) {
        copyOnWrite();
        instance.addData(index, builderForValue);
        return this;
      }
      public Builder addAllData(
          Iterable<? extends DataEntry> values) {
        copyOnWrite();
        instance.addAllData(values);
        return this;
      }
      public Builder clearData() {
        copyOnWrite();
        instance.clearData();
        return this;
      }
      public Builder removeData(int index) {
        copyOnWrite();
        instance.removeData(index);
        return this;
      }

    }

    private static final SyncData DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new SyncData();
      GeneratedMessageLite.registerDefaultInstance(
          SyncData.class, DEFAULT_INSTANCE);
    }

    public static SyncData getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<SyncData> PARSER;

    public static Parser<SyncData> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface SyncDataResultOrBuilder extends
      MessageLiteOrBuilder {

    
    long getSeqId();

    
    int getErrorCode();

    
    long getCreateTime();
  }
  
  
  public static final class SyncDataResult extends
      GeneratedMessageLite<
          SyncDataResult, SyncDataResult.Builder> implements
      SyncDataResultOrBuilder {
    private SyncDataResult() {
    }
    public static final int SEQID_FIELD_NUMBER = 1;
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

    public static final int CREATETIME_FIELD_NUMBER = 3;
    private long createTime_;
    
    @Override
    public long getCreateTime() {
      return createTime_;
    }
    
    private void setCreateTime(long value) {
      
      createTime_ = value;
    }
    
    private void clearCreateTime() {
      
      createTime_ = 0L;
    }

    public static SyncDataResult parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncDataResult parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncDataResult parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncDataResult parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncDataResult parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncDataResult parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncDataResult parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncDataResult parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static SyncDataResult parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncDataResult parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static SyncDataResult parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncDataResult parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(SyncDataResult prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new SyncDataResult();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "seqId_",
              "errorCode_",
              "createTime_",
            };
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0003\u0002\u0004\u0003\u0002", objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<SyncDataResult> parser = PARSER;
          if (parser == null) {
            synchronized (SyncDataResult.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<SyncDataResult>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          SyncDataResult, Builder> implements
        SyncDataResultOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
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
      public long getCreateTime() {
        return instance.getCreateTime();
      }
      public Builder setCreateTime(long value) {
        copyOnWrite();
        instance.setCreateTime(value);
        return this;
      }
      public Builder clearCreateTime() {
        copyOnWrite();
        instance.clearCreateTime();
        return this;
      }

    }

    private static final SyncDataResult DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new SyncDataResult();
      GeneratedMessageLite.registerDefaultInstance(
          SyncDataResult.class, DEFAULT_INSTANCE);
    }

    public static SyncDataResult getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<SyncDataResult> PARSER;

    public static Parser<SyncDataResult> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface SyncDataFinOrBuilder extends
      MessageLiteOrBuilder {

    
    java.util.List<SyncDataResult> 
        getSyncDataResultList();
    
    SyncDataResult getSyncDataResult(int index);
    
    int getSyncDataResultCount();
  }
  
  
  public static final class SyncDataFin extends
      GeneratedMessageLite<
          SyncDataFin, SyncDataFin.Builder> implements
      SyncDataFinOrBuilder {
    private SyncDataFin() {
      syncDataResult_ = emptyProtobufList();
    }
    public static final int SYNCDATARESULT_FIELD_NUMBER = 1;
    private Internal.ProtobufList<SyncDataResult> syncDataResult_;
    
    @Override
    public java.util.List<SyncDataResult> getSyncDataResultList() {
      return syncDataResult_;
    }
    
    public java.util.List<? extends SyncDataResultOrBuilder>
        getSyncDataResultOrBuilderList() {
      return syncDataResult_;
    }
    
    @Override
    public int getSyncDataResultCount() {
      return syncDataResult_.size();
    }
    
    @Override
    public SyncDataResult getSyncDataResult(int index) {
      return syncDataResult_.get(index);
    }
    
    public SyncDataResultOrBuilder getSyncDataResultOrBuilder(
        int index) {
      return syncDataResult_.get(index);
    }
    private void ensureSyncDataResultIsMutable() {
      if (!syncDataResult_.isModifiable()) {
        syncDataResult_ =
            GeneratedMessageLite.mutableCopy(syncDataResult_);
       }
    }
    
    private void setSyncDataResult(
        int index, SyncDataResult value) {
      if (value == null) { throw new NullPointerException(); }
      ensureSyncDataResultIsMutable();
      syncDataResult_.set(index, value);
    }
    
    private void setSyncDataResult(
        int index, SyncDataResult.Builder builderForValue) {
      ensureSyncDataResultIsMutable();
      syncDataResult_.set(index, builderForValue.build());
    }
    
    private void addSyncDataResult(SyncDataResult value) {
      if (value == null) { throw new NullPointerException(); }
      ensureSyncDataResultIsMutable();
      syncDataResult_.add(value);
    }
    
    private void addSyncDataResult(
        int index, SyncDataResult value) {
      if (value == null) { throw new NullPointerException(); }
      ensureSyncDataResultIsMutable();
      syncDataResult_.add(index, value);
    }
    
    private void addSyncDataResult(
        SyncDataResult.Builder builderForValue) {
      ensureSyncDataResultIsMutable();
      syncDataResult_.add(builderForValue.build());
    }
    
    private void addSyncDataResult(
        int index, SyncDataResult.Builder builderForValue) {
      ensureSyncDataResultIsMutable();
      syncDataResult_.add(index, builderForValue.build());
    }
    
    private void addAllSyncDataResult(
        Iterable<? extends SyncDataResult> values) {
      ensureSyncDataResultIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, syncDataResult_);
    }
    
    private void clearSyncDataResult() {
      syncDataResult_ = emptyProtobufList();
    }
    
    private void removeSyncDataResult(int index) {
      ensureSyncDataResultIsMutable();
      syncDataResult_.remove(index);
    }

    public static SyncDataFin parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncDataFin parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncDataFin parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncDataFin parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncDataFin parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncDataFin parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncDataFin parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncDataFin parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static SyncDataFin parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncDataFin parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static SyncDataFin parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncDataFin parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(SyncDataFin prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new SyncDataFin();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "syncDataResult_",
              SyncDataResult.class,
            };
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<SyncDataFin> parser = PARSER;
          if (parser == null) {
            synchronized (SyncDataFin.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<SyncDataFin>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          SyncDataFin, Builder> implements
        SyncDataFinOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public java.util.List<SyncDataResult> getSyncDataResultList() {
        return Collections.unmodifiableList(
            instance.getSyncDataResultList());
      }
      @Override
      public int getSyncDataResultCount() {
        return instance.getSyncDataResultCount();
      }
      @Override
      public SyncDataResult getSyncDataResult(int index) {
        return instance.getSyncDataResult(index);
      }
      public Builder setSyncDataResult(
          int index, SyncDataResult value) {
        copyOnWrite();
        instance.setSyncDataResult(index, value);
        return this;
      }
      public Builder setSyncDataResult(
          int index, SyncDataResult.Builder builderForValue) {
        copyOnWrite();
        instance.setSyncDataResult(index, builderForValue);
        return this;
      }
      public Builder addSyncDataResult(SyncDataResult value) {
        copyOnWrite();
        instance.addSyncDataResult(value);
        return this;
      }
      public Builder addSyncDataResult(
          int index, SyncDataResult value) {
        copyOnWrite();
        instance.addSyncDataResult(index, value);
        return this;
      }
      public Builder addSyncDataResult(
          SyncDataResult.Builder builderForValue) {
        copyOnWrite();
        instance.addSyncDataResult(builderForValue);
        return this;
      }
      public Builder addSyncDataResult(
          int index, SyncDataResult.Builder builderForValue) {
        copyOnWrite();
        instance.addSyncDataResult(index, builderForValue);
        return this;
      }
      public Builder addAllSyncDataResult(
          Iterable<? extends SyncDataResult> values) {
        copyOnWrite();
        instance.addAllSyncDataResult(values);
        return this;
      }
      public Builder clearSyncDataResult() {
        copyOnWrite();
        instance.clearSyncDataResult();
        return this;
      }
      public Builder removeSyncDataResult(int index) {
        copyOnWrite();
        instance.removeSyncDataResult(index);
        return this;
      }

    }

    private static final SyncDataFin DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new SyncDataFin();
      GeneratedMessageLite.registerDefaultInstance(
          SyncDataFin.class, DEFAULT_INSTANCE);
    }

    public static SyncDataFin getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<SyncDataFin> PARSER;

    public static Parser<SyncDataFin> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface SyncDataFinAckOrBuilder extends
      MessageLiteOrBuilder {

  }
  
  
  public static final class SyncDataFinAck extends
      GeneratedMessageLite<
          SyncDataFinAck, SyncDataFinAck.Builder> implements
      SyncDataFinAckOrBuilder {
    private SyncDataFinAck() {
    }
    public static SyncDataFinAck parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncDataFinAck parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncDataFinAck parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncDataFinAck parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncDataFinAck parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SyncDataFinAck parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SyncDataFinAck parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncDataFinAck parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static SyncDataFinAck parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncDataFinAck parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static SyncDataFinAck parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SyncDataFinAck parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(SyncDataFinAck prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new SyncDataFinAck();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<SyncDataFinAck> parser = PARSER;
          if (parser == null) {
            synchronized (SyncDataFinAck.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<SyncDataFinAck>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          SyncDataFinAck, Builder> implements
        SyncDataFinAckOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

    }

    private static final SyncDataFinAck DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new SyncDataFinAck();
      GeneratedMessageLite.registerDefaultInstance(
          SyncDataFinAck.class, DEFAULT_INSTANCE);
    }

    public static SyncDataFinAck getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<SyncDataFinAck> PARSER;

    public static Parser<SyncDataFinAck> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface NotifyOrBuilder extends
      MessageLiteOrBuilder {

    
    long getSeqId();
  }
  
  
  public static final class Notify extends
      GeneratedMessageLite<
          Notify, Notify.Builder> implements
      NotifyOrBuilder {
    private Notify() {
    }
    public static final int SEQID_FIELD_NUMBER = 1;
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

    public static Notify parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Notify parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Notify parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Notify parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Notify parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Notify parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Notify parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Notify parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Notify parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Notify parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Notify parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Notify parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Notify prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Notify();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "seqId_",
            };
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0003", objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<Notify> parser = PARSER;
          if (parser == null) {
            synchronized (Notify.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Notify>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          Notify, Builder> implements
        NotifyOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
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

    private static final Notify DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Notify();
      GeneratedMessageLite.registerDefaultInstance(
          Notify.class, DEFAULT_INSTANCE);
    }

    public static Notify getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<Notify> PARSER;

    public static Parser<Notify> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface NotifyFinOrBuilder extends
      MessageLiteOrBuilder {

  }
  
  
  public static final class NotifyFin extends
      GeneratedMessageLite<
          NotifyFin, NotifyFin.Builder> implements
      NotifyFinOrBuilder {
    private NotifyFin() {
    }
    public static NotifyFin parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotifyFin parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotifyFin parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotifyFin parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotifyFin parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotifyFin parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotifyFin parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NotifyFin parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotifyFin parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NotifyFin parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotifyFin parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NotifyFin parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NotifyFin prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new NotifyFin();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<NotifyFin> parser = PARSER;
          if (parser == null) {
            synchronized (NotifyFin.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<NotifyFin>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          NotifyFin, Builder> implements
        NotifyFinOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

    }

    private static final NotifyFin DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new NotifyFin();
      GeneratedMessageLite.registerDefaultInstance(
          NotifyFin.class, DEFAULT_INSTANCE);
    }

    public static NotifyFin getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NotifyFin> PARSER;

    public static Parser<NotifyFin> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface NotifyFinAckOrBuilder extends
      MessageLiteOrBuilder {

  }
  
  
  public static final class NotifyFinAck extends
      GeneratedMessageLite<
          NotifyFinAck, NotifyFinAck.Builder> implements
      NotifyFinAckOrBuilder {
    private NotifyFinAck() {
    }
    public static NotifyFinAck parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotifyFinAck parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotifyFinAck parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotifyFinAck parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotifyFinAck parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotifyFinAck parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotifyFinAck parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NotifyFinAck parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotifyFinAck parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NotifyFinAck parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotifyFinAck parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NotifyFinAck parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NotifyFinAck prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new NotifyFinAck();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<NotifyFinAck> parser = PARSER;
          if (parser == null) {
            synchronized (NotifyFinAck.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<NotifyFinAck>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          NotifyFinAck, Builder> implements
        NotifyFinAckOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

    }

    private static final NotifyFinAck DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new NotifyFinAck();
      GeneratedMessageLite.registerDefaultInstance(
          NotifyFinAck.class, DEFAULT_INSTANCE);
    }

    public static NotifyFinAck getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NotifyFinAck> PARSER;

    public static Parser<NotifyFinAck> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface TextMessageOrBuilder extends
      MessageLiteOrBuilder {

    
    String getText();
    
    ByteString
        getTextBytes();
  }
  
  
  public static final class TextMessage extends
      GeneratedMessageLite<
          TextMessage, TextMessage.Builder> implements
      TextMessageOrBuilder {
    private TextMessage() {
      text_ = "";
    }
    public static final int TEXT_FIELD_NUMBER = 2;
    private String text_;
    
    @Override
    public String getText() {
      return text_;
    }
    
    @Override
    public ByteString
        getTextBytes() {
      return ByteString.copyFromUtf8(text_);
    }
    
    private void setText(String value) {
      if (value == null) { throw new NullPointerException(); }
      
      text_ = value;
    }
    
    private void clearText() {
      
      text_ = getDefaultInstance().getText();
    }
    
    private void setTextBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      text_ = value.toStringUtf8();

    }

    public static TextMessage parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static TextMessage parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static TextMessage parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static TextMessage parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static TextMessage parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static TextMessage parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static TextMessage parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static TextMessage parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static TextMessage parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static TextMessage parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static TextMessage parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static TextMessage parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(TextMessage prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new TextMessage();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "text_",
            };
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0002\u0002\u0001\u0000\u0000\u0000\u0002\u0208", objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<TextMessage> parser = PARSER;
          if (parser == null) {
            synchronized (TextMessage.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<TextMessage>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          TextMessage, Builder> implements
        TextMessageOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public String getText() {
        return instance.getText();
      }
      
      @Override
      public ByteString
          getTextBytes() {
        return instance.getTextBytes();
      }
      public Builder setText(
          String value) {
        copyOnWrite();
        instance.setText(value);
        return this;
      }
      public Builder clearText() {
        copyOnWrite();
        instance.clearText();
        return this;
      }
       public Builder setTextBytes(
          ByteString value) {
        copyOnWrite();
        instance.setTextBytes(value);
        return this;
      }

    }

    private static final TextMessage DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new TextMessage();
      GeneratedMessageLite.registerDefaultInstance(
          TextMessage.class, DEFAULT_INSTANCE);
    }

    public static TextMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<TextMessage> PARSER;

    public static Parser<TextMessage> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface ImageMessageOrBuilder extends
      MessageLiteOrBuilder {

    
    String getCoverUrl();
    
    ByteString
        getCoverUrlBytes();

    
    String getImageUrl();
    
    ByteString
        getImageUrlBytes();

    
    int getHeight();

    
    int getWidth();
  }
  
  
  public static final class ImageMessage extends
      GeneratedMessageLite<
          ImageMessage, ImageMessage.Builder> implements
      ImageMessageOrBuilder {
    private ImageMessage() {
      coverUrl_ = "";
      imageUrl_ = "";
    }
    public static final int COVERURL_FIELD_NUMBER = 2;
    private String coverUrl_;
    
    @Override
    public String getCoverUrl() {
      return coverUrl_;
    }
    
    @Override
    public ByteString
        getCoverUrlBytes() {
      return ByteString.copyFromUtf8(coverUrl_);
    }
    
    private void setCoverUrl(String value) {
      if (value == null) { throw new NullPointerException(); }
      
      coverUrl_ = value;
    }
    
    private void clearCoverUrl() {
      
      coverUrl_ = getDefaultInstance().getCoverUrl();
    }
    
    private void setCoverUrlBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      coverUrl_ = value.toStringUtf8();

    }

    public static final int IMAGEURL_FIELD_NUMBER = 3;
    private String imageUrl_;
    
    @Override
    public String getImageUrl() {
      return imageUrl_;
    }
    
    @Override
    public ByteString
        getImageUrlBytes() {
      return ByteString.copyFromUtf8(imageUrl_);
    }
    
    private void setImageUrl(String value) {
      if (value == null) { throw new NullPointerException(); }
      
      imageUrl_ = value;
    }
    
    private void clearImageUrl() {
      
      imageUrl_ = getDefaultInstance().getImageUrl();
    }
    
    private void setImageUrlBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      imageUrl_ = value.toStringUtf8();

    }

    public static final int HEIGHT_FIELD_NUMBER = 4;
    private int height_;
    
    @Override
    public int getHeight() {
      return height_;
    }
    
    private void setHeight(int value) {
      
      height_ = value;
    }
    
    private void clearHeight() {
      
      height_ = 0;
    }

    public static final int WIDTH_FIELD_NUMBER = 5;
    private int width_;
    
    @Override
    public int getWidth() {
      return width_;
    }
    
    private void setWidth(int value) {
      
      width_ = value;
    }
    
    private void clearWidth() {
      
      width_ = 0;
    }

    public static ImageMessage parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ImageMessage parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ImageMessage parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ImageMessage parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ImageMessage parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ImageMessage parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ImageMessage parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ImageMessage parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ImageMessage parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ImageMessage parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ImageMessage parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ImageMessage parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ImageMessage prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ImageMessage();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "coverUrl_",
              "imageUrl_",
              "height_",
              "width_",
            };
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0002\u0005\u0004\u0000\u0000\u0000\u0002\u0208\u0003\u0208\u0004\u000b\u0005\u000b", objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<ImageMessage> parser = PARSER;
          if (parser == null) {
            synchronized (ImageMessage.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ImageMessage>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          ImageMessage, Builder> implements
        ImageMessageOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public String getCoverUrl() {
        return instance.getCoverUrl();
      }
      
      @Override
      public ByteString
          getCoverUrlBytes() {
        return instance.getCoverUrlBytes();
      }
      public Builder setCoverUrl(
          String value) {
        copyOnWrite();
        instance.setCoverUrl(value);
        return this;
      }
      public Builder clearCoverUrl() {
        copyOnWrite();
        instance.clearCoverUrl();
        return this;
      }
       public Builder setCoverUrlBytes(
          ByteString value) {
        copyOnWrite();
        instance.setCoverUrlBytes(value);
        return this;
      }


      @Override
      public String getImageUrl() {
        return instance.getImageUrl();
      }
      
      @Override
      public ByteString
          getImageUrlBytes() {
        return instance.getImageUrlBytes();
      }
      public Builder setImageUrl(
          String value) {
        copyOnWrite();
        instance.setImageUrl(value);
        return this;
      }
      public Builder clearImageUrl() {
        copyOnWrite();
        instance.clearImageUrl();
        return this;
      }
       public Builder setImageUrlBytes(
          ByteString value) {
        copyOnWrite();
        instance.setImageUrlBytes(value);
        return this;
      }


      @Override
      public int getHeight() {
        return instance.getHeight();
      }
      public Builder setHeight(int value) {
        copyOnWrite();
        instance.setHeight(value);
        return this;
      }
      public Builder clearHeight() {
        copyOnWrite();
        instance.clearHeight();
        return this;
      }


      @Override
      public int getWidth() {
        return instance.getWidth();
      }
      public Builder setWidth(int value) {
        copyOnWrite();
        instance.setWidth(value);
        return this;
      }
      public Builder clearWidth() {
        copyOnWrite();
        instance.clearWidth();
        return this;
      }

    }

    private static final ImageMessage DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new ImageMessage();
      GeneratedMessageLite.registerDefaultInstance(
          ImageMessage.class, DEFAULT_INSTANCE);
    }

    public static ImageMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ImageMessage> PARSER;

    public static Parser<ImageMessage> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface NoticeMessageOrBuilder extends
      MessageLiteOrBuilder {

    
    String getData();
    
    ByteString
        getDataBytes();

    
    String getNoticeId();
    
    ByteString
        getNoticeIdBytes();
  }
  
  
  public static final class NoticeMessage extends
      GeneratedMessageLite<
          NoticeMessage, NoticeMessage.Builder> implements
      NoticeMessageOrBuilder {
    private NoticeMessage() {
      data_ = "";
      noticeId_ = "";
    }
    public static final int DATA_FIELD_NUMBER = 2;
    private String data_;
    
    @Override
    public String getData() {
      return data_;
    }
    
    @Override
    public ByteString
        getDataBytes() {
      return ByteString.copyFromUtf8(data_);
    }
    
    private void setData(String value) {
      if (value == null) { throw new NullPointerException(); }
      
      data_ = value;
    }
    
    private void clearData() {
      
      data_ = getDefaultInstance().getData();
    }
    
    private void setDataBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      data_ = value.toStringUtf8();

    }

    public static final int NOTICEID_FIELD_NUMBER = 3;
    private String noticeId_;
    
    @Override
    public String getNoticeId() {
      return noticeId_;
    }
    
    @Override
    public ByteString
        getNoticeIdBytes() {
      return ByteString.copyFromUtf8(noticeId_);
    }
    
    private void setNoticeId(String value) {
      if (value == null) { throw new NullPointerException(); }
      
      noticeId_ = value;
    }
    
    private void clearNoticeId() {
      
      noticeId_ = getDefaultInstance().getNoticeId();
    }
    
    private void setNoticeIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      noticeId_ = value.toStringUtf8();

    }

    public static NoticeMessage parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NoticeMessage parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NoticeMessage parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NoticeMessage parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NoticeMessage parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NoticeMessage parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NoticeMessage parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NoticeMessage parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NoticeMessage parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NoticeMessage parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NoticeMessage parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NoticeMessage parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NoticeMessage prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new NoticeMessage();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "data_",
              "noticeId_",
            };
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0002\u0003\u0002\u0000\u0000\u0000\u0002\u0208\u0003\u0208", objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<NoticeMessage> parser = PARSER;
          if (parser == null) {
            synchronized (NoticeMessage.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<NoticeMessage>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          NoticeMessage, Builder> implements
        NoticeMessageOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public String getData() {
        return instance.getData();
      }
      
      @Override
      public ByteString
          getDataBytes() {
        return instance.getDataBytes();
      }
      public Builder setData(
          String value) {
        copyOnWrite();
        instance.setData(value);
        return this;
      }
      public Builder clearData() {
        copyOnWrite();
        instance.clearData();
        return this;
      }
       public Builder setDataBytes(
          ByteString value) {
        copyOnWrite();
        instance.setDataBytes(value);
        return this;
      }


      @Override
      public String getNoticeId() {
        return instance.getNoticeId();
      }
      
      @Override
      public ByteString
          getNoticeIdBytes() {
        return instance.getNoticeIdBytes();
      }
      public Builder setNoticeId(
          String value) {
        copyOnWrite();
        instance.setNoticeId(value);
        return this;
      }
      public Builder clearNoticeId() {
        copyOnWrite();
        instance.clearNoticeId();
        return this;
      }
       public Builder setNoticeIdBytes(
          ByteString value) {
        copyOnWrite();
        instance.setNoticeIdBytes(value);
        return this;
      }

    }

    private static final NoticeMessage DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new NoticeMessage();
      GeneratedMessageLite.registerDefaultInstance(
          NoticeMessage.class, DEFAULT_INSTANCE);
    }

    public static NoticeMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NoticeMessage> PARSER;

    public static Parser<NoticeMessage> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface CommandMessageOrBuilder extends
      MessageLiteOrBuilder {

    
    long getMsgSourceId();

    
    long getMsgTargetId();

    
    int getGroupValue();
    
    MsgGroup getGroup();
  }
  
  
  public static final class CommandMessage extends
      GeneratedMessageLite<
          CommandMessage, CommandMessage.Builder> implements
      CommandMessageOrBuilder {
    private CommandMessage() {
    }
    public static final int MSGSOURCEID_FIELD_NUMBER = 2;
    private long msgSourceId_;
    
    @Override
    public long getMsgSourceId() {
      return msgSourceId_;
    }
    
    private void setMsgSourceId(long value) {
      
      msgSourceId_ = value;
    }
    
    private void clearMsgSourceId() {
      
      msgSourceId_ = 0L;
    }

    public static final int MSGTARGETID_FIELD_NUMBER = 3;
    private long msgTargetId_;
    
    @Override
    public long getMsgTargetId() {
      return msgTargetId_;
    }
    
    private void setMsgTargetId(long value) {
      
      msgTargetId_ = value;
    }
    
    private void clearMsgTargetId() {
      
      msgTargetId_ = 0L;
    }

    public static final int GROUP_FIELD_NUMBER = 4;
    private int group_;
    
    @Override
    public int getGroupValue() {
      return group_;
    }
    
    @Override
    public MsgGroup getGroup() {
      MsgGroup result = MsgGroup.forNumber(group_);
      return result == null ? MsgGroup.UNRECOGNIZED : result;
    }
    
    private void setGroupValue(int value) {
      group_ = value;
      
    }
    
    private void setGroup(MsgGroup value) {
      if (value == null) {
        throw new NullPointerException();
      }
      
      group_ = value.getNumber();
      
    }
    
    private void clearGroup() {
      
      group_ = 0;
      
    }

    public static CommandMessage parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static CommandMessage parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CommandMessage parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static CommandMessage parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CommandMessage parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static CommandMessage parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CommandMessage parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static CommandMessage parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static CommandMessage parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static CommandMessage parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static CommandMessage parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static CommandMessage parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(CommandMessage prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new CommandMessage();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "msgSourceId_",
              "msgTargetId_",
              "group_",
            };
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0002\u0004\u0003\u0000\u0000\u0000\u0002\u0003\u0003\u0003\u0004\f", objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<CommandMessage> parser = PARSER;
          if (parser == null) {
            synchronized (CommandMessage.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<CommandMessage>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          CommandMessage, Builder> implements
        CommandMessageOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public long getMsgSourceId() {
        return instance.getMsgSourceId();
      }
      public Builder setMsgSourceId(long value) {
        copyOnWrite();
        instance.setMsgSourceId(value);
        return this;
      }
      public Builder clearMsgSourceId() {
        copyOnWrite();
        instance.clearMsgSourceId();
        return this;
      }


      @Override
      public long getMsgTargetId() {
        return instance.getMsgTargetId();
      }
      public Builder setMsgTargetId(long value) {
        copyOnWrite();
        instance.setMsgTargetId(value);
        return this;
      }
      public Builder clearMsgTargetId() {
        copyOnWrite();
        instance.clearMsgTargetId();
        return this;
      }


      @Override
      public int getGroupValue() {
        return instance.getGroupValue();
      }
      public Builder setGroupValue(int value) {
        copyOnWrite();
        instance.setGroupValue(value);
        return this;
      }
      @Override
      public MsgGroup getGroup() {
        return instance.getGroup();
      }
      public Builder setGroup(MsgGroup value) {
        copyOnWrite();
        instance.setGroup(value);
        return this;
      }
      public Builder clearGroup() {
        copyOnWrite();
        instance.clearGroup();
        return this;
      }

    }

    private static final CommandMessage DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new CommandMessage();
      GeneratedMessageLite.registerDefaultInstance(
          CommandMessage.class, DEFAULT_INSTANCE);
    }

    public static CommandMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<CommandMessage> PARSER;

    public static Parser<CommandMessage> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface CommentMessageOrBuilder extends
      MessageLiteOrBuilder {

    
    String getData();
    
    ByteString
        getDataBytes();

    
    String getNoticeId();
    
    ByteString
        getNoticeIdBytes();
  }
  
  
  public static final class CommentMessage extends
      GeneratedMessageLite<
          CommentMessage, CommentMessage.Builder> implements
      CommentMessageOrBuilder {
    private CommentMessage() {
      data_ = "";
      noticeId_ = "";
    }
    public static final int DATA_FIELD_NUMBER = 2;
    private String data_;
    
    @Override
    public String getData() {
      return data_;
    }
    
    @Override
    public ByteString
        getDataBytes() {
      return ByteString.copyFromUtf8(data_);
    }
    
    private void setData(String value) {
      if (value == null) { throw new NullPointerException(); }
      
      data_ = value;
    }
    
    private void clearData() {
      
      data_ = getDefaultInstance().getData();
    }
    
    private void setDataBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      data_ = value.toStringUtf8();

    }

    public static final int NOTICEID_FIELD_NUMBER = 3;
    private String noticeId_;
    
    @Override
    public String getNoticeId() {
      return noticeId_;
    }
    
    @Override
    public ByteString
        getNoticeIdBytes() {
      return ByteString.copyFromUtf8(noticeId_);
    }
    
    private void setNoticeId(String value) {
      if (value == null) { throw new NullPointerException(); }
      
      noticeId_ = value;
    }
    
    private void clearNoticeId() {
      
      noticeId_ = getDefaultInstance().getNoticeId();
    }
    
    private void setNoticeIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      noticeId_ = value.toStringUtf8();

    }

    public static CommentMessage parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static CommentMessage parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CommentMessage parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static CommentMessage parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CommentMessage parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static CommentMessage parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CommentMessage parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static CommentMessage parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static CommentMessage parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static CommentMessage parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static CommentMessage parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static CommentMessage parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(CommentMessage prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new CommentMessage();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "data_",
              "noticeId_",
            };
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0002\u0003\u0002\u0000\u0000\u0000\u0002\u0208\u0003\u0208", objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<CommentMessage> parser = PARSER;
          if (parser == null) {
            synchronized (CommentMessage.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<CommentMessage>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          CommentMessage, Builder> implements
        CommentMessageOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public String getData() {
        return instance.getData();
      }
      
      @Override
      public ByteString
          getDataBytes() {
        return instance.getDataBytes();
      }
      public Builder setData(
          String value) {
        copyOnWrite();
        instance.setData(value);
        return this;
      }
      public Builder clearData() {
        copyOnWrite();
        instance.clearData();
        return this;
      }
       public Builder setDataBytes(
          ByteString value) {
        copyOnWrite();
        instance.setDataBytes(value);
        return this;
      }


      @Override
      public String getNoticeId() {
        return instance.getNoticeId();
      }
      
      @Override
      public ByteString
          getNoticeIdBytes() {
        return instance.getNoticeIdBytes();
      }
      public Builder setNoticeId(
          String value) {
        copyOnWrite();
        instance.setNoticeId(value);
        return this;
      }
      public Builder clearNoticeId() {
        copyOnWrite();
        instance.clearNoticeId();
        return this;
      }
       public Builder setNoticeIdBytes(
          ByteString value) {
        copyOnWrite();
        instance.setNoticeIdBytes(value);
        return this;
      }

    }

    private static final CommentMessage DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new CommentMessage();
      GeneratedMessageLite.registerDefaultInstance(
          CommentMessage.class, DEFAULT_INSTANCE);
    }

    public static CommentMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<CommentMessage> PARSER;

    public static Parser<CommentMessage> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface MessageHeaderOrBuilder extends
      MessageLiteOrBuilder {

    
    long getSeqId();

    
    String getFrom();
    
    ByteString
        getFromBytes();

    
    String getTo();
    
    ByteString
        getToBytes();

    
    long getCreateTime();

    
    long getSourceId();
  }
  
  
  public static final class MessageHeader extends
      GeneratedMessageLite<
          MessageHeader, MessageHeader.Builder> implements
      MessageHeaderOrBuilder {
    private MessageHeader() {
      from_ = "";
      to_ = "";
    }
    public static final int SEQID_FIELD_NUMBER = 1;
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

    public static final int FROM_FIELD_NUMBER = 2;
    private String from_;
    
    @Override
    public String getFrom() {
      return from_;
    }
    
    @Override
    public ByteString
        getFromBytes() {
      return ByteString.copyFromUtf8(from_);
    }
    
    private void setFrom(String value) {
      if (value == null) { throw new NullPointerException(); }
      
      from_ = value;
    }
    
    private void clearFrom() {
      
      from_ = getDefaultInstance().getFrom();
    }
    
    private void setFromBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      from_ = value.toStringUtf8();

    }

    public static final int TO_FIELD_NUMBER = 3;
    private String to_;
    
    @Override
    public String getTo() {
      return to_;
    }
    
    @Override
    public ByteString
        getToBytes() {
      return ByteString.copyFromUtf8(to_);
    }
    
    private void setTo(String value) {
      if (value == null) { throw new NullPointerException(); }
      
      to_ = value;
    }
    
    private void clearTo() {
      
      to_ = getDefaultInstance().getTo();
    }
    
    private void setToBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      to_ = value.toStringUtf8();

    }

    public static final int CREATETIME_FIELD_NUMBER = 4;
    private long createTime_;
    
    @Override
    public long getCreateTime() {
      return createTime_;
    }
    
    private void setCreateTime(long value) {
      
      createTime_ = value;
    }
    
    private void clearCreateTime() {
      
      createTime_ = 0L;
    }

    public static final int SOURCEID_FIELD_NUMBER = 5;
    private long sourceId_;
    
    @Override
    public long getSourceId() {
      return sourceId_;
    }
    
    private void setSourceId(long value) {
      
      sourceId_ = value;
    }
    
    private void clearSourceId() {
      
      sourceId_ = 0L;
    }

    public static MessageHeader parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static MessageHeader parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MessageHeader parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static MessageHeader parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MessageHeader parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static MessageHeader parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MessageHeader parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static MessageHeader parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MessageHeader parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static MessageHeader parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MessageHeader parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static MessageHeader parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(MessageHeader prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    

    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new MessageHeader();
        }
        case NEW_BUILDER: {
          return new Builder(); 
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "seqId_",
              "from_",
              "to_",
              "createTime_",
              "sourceId_",
            };
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0003\u0002\u0208\u0003\u0208\u0004\u0002\u0005\u0003", objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<MessageHeader> parser = PARSER;
          if (parser == null) {
            synchronized (MessageHeader.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<MessageHeader>(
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



    public static final class Builder extends
        GeneratedMessageLite.Builder<
          MessageHeader, Builder> implements
        MessageHeaderOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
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


      @Override
      public String getFrom() {
        return instance.getFrom();
      }
      
      @Override
      public ByteString
          getFromBytes() {
        return instance.getFromBytes();
      }
      public Builder setFrom(
          String value) {
        copyOnWrite();
        instance.setFrom(value);
        return this;
      }
      public Builder clearFrom() {
        copyOnWrite();
        instance.clearFrom();
        return this;
      }
       public Builder setFromBytes(
          ByteString value) {
        copyOnWrite();
        instance.setFromBytes(value);
        return this;
      }


      @Override
      public String getTo() {
        return instance.getTo();
      }
      
      @Override
      public ByteString
          getToBytes() {
        return instance.getToBytes();
      }
      public Builder setTo(
          String value) {
        copyOnWrite();
        instance.setTo(value);
        return this;
      }
      public Builder clearTo() {
        copyOnWrite();
        instance.clearTo();
        return this;
      }
       public Builder setToBytes(
          ByteString value) {
        copyOnWrite();
        instance.setToBytes(value);
        return this;
      }


      @Override
      public long getCreateTime() {
        return instance.getCreateTime();
      }
      public Builder setCreateTime(long value) {
        copyOnWrite();
        instance.setCreateTime(value);
        return this;
      }
      public Builder clearCreateTime() {
        copyOnWrite();
        instance.clearCreateTime();
        return this;
      }


      @Override
      public long getSourceId() {
        return instance.getSourceId();
      }
      public Builder setSourceId(long value) {
        copyOnWrite();
        instance.setSourceId(value);
        return this;
      }
      public Builder clearSourceId() {
        copyOnWrite();
        instance.clearSourceId();
        return this;
      }

    }

    private static final MessageHeader DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new MessageHeader();
      GeneratedMessageLite.registerDefaultInstance(
          MessageHeader.class, DEFAULT_INSTANCE);
    }

    public static MessageHeader getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<MessageHeader> PARSER;

    public static Parser<MessageHeader> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  
  public enum ChannelType
      implements Internal.EnumLite {
    
    IMMsg(0),
    
    CommandMsg(1),
    
    SystemMsg(2),
    UNRECOGNIZED(-1),
    ;

    
    public static final int IMMsg_VALUE = 0;
    
    public static final int CommandMsg_VALUE = 1;
    
    public static final int SystemMsg_VALUE = 2;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    
    @Deprecated
    public static ChannelType valueOf(int value) {
      return forNumber(value);
    }

    public static ChannelType forNumber(int value) {
      switch (value) {
        case 0: return IMMsg;
        case 1: return CommandMsg;
        case 2: return SystemMsg;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<ChannelType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        ChannelType> internalValueMap =
          new Internal.EnumLiteMap<ChannelType>() {
            public ChannelType findValueByNumber(int number) {
              return ChannelType.forNumber(number);
            }
          };

    public static Internal.EnumVerifier 
        internalGetVerifier() {
      return ChannelTypeVerifier.INSTANCE;
    }

    private static final class ChannelTypeVerifier implements 
         Internal.EnumVerifier {
      static final Internal.EnumVerifier
          INSTANCE = new ChannelTypeVerifier();
      @Override
      public boolean isInRange(int number) {
        return ChannelType.forNumber(number) != null;
      }
    };

    private final int value;

    private ChannelType(int value) {
      this.value = value;
    }
  }

  
  public enum IMMsgType
      implements Internal.EnumLite {
    
    Text(0),
    
    Audio(1),
    
    Video(2),
    
    Image(3),
    UNRECOGNIZED(-1),
    ;

    
    public static final int Text_VALUE = 0;
    
    public static final int Audio_VALUE = 1;
    
    public static final int Video_VALUE = 2;
    
    public static final int Image_VALUE = 3;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    
    @Deprecated
    public static IMMsgType valueOf(int value) {
      return forNumber(value);
    }

    public static IMMsgType forNumber(int value) {
      switch (value) {
        case 0: return Text;
        case 1: return Audio;
        case 2: return Video;
        case 3: return Image;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<IMMsgType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        IMMsgType> internalValueMap =
          new Internal.EnumLiteMap<IMMsgType>() {
            public IMMsgType findValueByNumber(int number) {
              return IMMsgType.forNumber(number);
            }
          };

    public static Internal.EnumVerifier 
        internalGetVerifier() {
      return IMMsgTypeVerifier.INSTANCE;
    }

    private static final class IMMsgTypeVerifier implements 
         Internal.EnumVerifier {
      static final Internal.EnumVerifier
          INSTANCE = new IMMsgTypeVerifier();
      @Override
      public boolean isInRange(int number) {
        return IMMsgType.forNumber(number) != null;
      }
    };

    private final int value;

    private IMMsgType(int value) {
      this.value = value;
    }
  }

  
  public enum CommandMsgType
      implements Internal.EnumLite {
    
    Read(0),
    
    Received(1),
    
    Cancel(2),
    
    Deleted(3),
    UNRECOGNIZED(-1),
    ;

    
    public static final int Read_VALUE = 0;
    
    public static final int Received_VALUE = 1;
    
    public static final int Cancel_VALUE = 2;
    
    public static final int Deleted_VALUE = 3;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    
    @Deprecated
    public static CommandMsgType valueOf(int value) {
      return forNumber(value);
    }

    public static CommandMsgType forNumber(int value) {
      switch (value) {
        case 0: return Read;
        case 1: return Received;
        case 2: return Cancel;
        case 3: return Deleted;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<CommandMsgType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        CommandMsgType> internalValueMap =
          new Internal.EnumLiteMap<CommandMsgType>() {
            public CommandMsgType findValueByNumber(int number) {
              return CommandMsgType.forNumber(number);
            }
          };

    public static Internal.EnumVerifier 
        internalGetVerifier() {
      return CommandMsgTypeVerifier.INSTANCE;
    }

    private static final class CommandMsgTypeVerifier implements 
         Internal.EnumVerifier {
      static final Internal.EnumVerifier
          INSTANCE = new CommandMsgTypeVerifier();
      @Override
      public boolean isInRange(int number) {
        return CommandMsgType.forNumber(number) != null;
      }
    };

    private final int value;

    private CommandMsgType(int value) {
      this.value = value;
    }
  }

  
  public enum SystemMsgType
      implements Internal.EnumLite {
    
    CommentUp(0),
    
    CommentReply(1),
    
    ContentComment(2),
    
    ContentUp(3),
    
    ContentReview(4),
    
    Followed(5),
    
    NoticeInfo(6),
    UNRECOGNIZED(-1),
    ;

    
    public static final int CommentUp_VALUE = 0;
    
    public static final int CommentReply_VALUE = 1;
    
    public static final int ContentComment_VALUE = 2;
    
    public static final int ContentUp_VALUE = 3;
    
    public static final int ContentReview_VALUE = 4;
    
    public static final int Followed_VALUE = 5;
    
    public static final int NoticeInfo_VALUE = 6;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    
    @Deprecated
    public static SystemMsgType valueOf(int value) {
      return forNumber(value);
    }

    public static SystemMsgType forNumber(int value) {
      switch (value) {
        case 0: return CommentUp;
        case 1: return CommentReply;
        case 2: return ContentComment;
        case 3: return ContentUp;
        case 4: return ContentReview;
        case 5: return Followed;
        case 6: return NoticeInfo;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<SystemMsgType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        SystemMsgType> internalValueMap =
          new Internal.EnumLiteMap<SystemMsgType>() {
            public SystemMsgType findValueByNumber(int number) {
              return SystemMsgType.forNumber(number);
            }
          };

    public static Internal.EnumVerifier 
        internalGetVerifier() {
      return SystemMsgTypeVerifier.INSTANCE;
    }

    private static final class SystemMsgTypeVerifier implements 
         Internal.EnumVerifier {
      static final Internal.EnumVerifier
          INSTANCE = new SystemMsgTypeVerifier();
      @Override
      public boolean isInRange(int number) {
        return SystemMsgType.forNumber(number) != null;
      }
    };

    private final int value;

    private SystemMsgType(int value) {
      this.value = value;
    }
  }

  
  public enum MsgGroup
      implements Internal.EnumLite {
    
    IM(0),
    
    Comment(1),
    
    Up(2),
    
    Follow(3),
    
    Review(4),
    UNRECOGNIZED(-1),
    ;

    
    public static final int IM_VALUE = 0;
    
    public static final int Comment_VALUE = 1;
    
    public static final int Up_VALUE = 2;
    
    public static final int Follow_VALUE = 3;
    
    public static final int Review_VALUE = 4;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    
    @Deprecated
    public static MsgGroup valueOf(int value) {
      return forNumber(value);
    }

    public static MsgGroup forNumber(int value) {
      switch (value) {
        case 0: return IM;
        case 1: return Comment;
        case 2: return Up;
        case 3: return Follow;
        case 4: return Review;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<MsgGroup>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        MsgGroup> internalValueMap =
          new Internal.EnumLiteMap<MsgGroup>() {
            public MsgGroup findValueByNumber(int number) {
              return MsgGroup.forNumber(number);
            }
          };

    public static Internal.EnumVerifier 
        internalGetVerifier() {
      return MsgGroupVerifier.INSTANCE;
    }

    private static final class MsgGroupVerifier implements 
         Internal.EnumVerifier {
      static final Internal.EnumVerifier
          INSTANCE = new MsgGroupVerifier();
      @Override
      public boolean isInRange(int number) {
        return MsgGroup.forNumber(number) != null;
      }
    };

    private final int value;

    private MsgGroup(int value) {
      this.value = value;
    }
  }
}
