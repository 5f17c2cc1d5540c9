/*
 * Protocol buffer lite message, built on Tink's shaded runtime, holding a version number, a nested
 * DialogCommonKt params message and a key value as bytes, at field numbers 1, 2 and 3. A single
 * default instance is created and registered in the static initializer. It backs parsing, building
 * and the runtime's operation dispatch in i. Static setters change a given message directly, while
 * parseFrom delegates decoding to GeneratedMessageLite using that default instance.
 */
package keyset;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;
import com.google.crypto.tink.shaded.protobuf.Parser;
import com.google.crypto.tink.shaded.protobuf.RawMessageInfo;

public final class TinkKeyMessage extends GeneratedMessageLite<TinkKeyMessage, TinkKeyMessage.Builder> implements MessageLiteOrBuilder {
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;
    public static final int PARAMS_FIELD_NUMBER = 2;
    private DialogCommonKt params_;
    public static final int KEY_VALUE_FIELD_NUMBER = 3;
    /**
     * Starts as the empty byte string, so getKeyValue never returns null for a fresh message.
     */
    private ByteString keyValue_ = ByteString.EMPTY;
    private static final TinkKeyMessage DEFAULT_INSTANCE;
    private static volatile Parser<TinkKeyMessage> PARSER;

    public final int getVersion() {
        return this.version_;
    }

    public static void clearVersion(TinkKeyMessage message) {
        message.version_ = 0;
    }

    /**
     * An unset params field reads as the DialogCommonKt default instance rather than null.
     */
    public final DialogCommonKt getParams() {
        DialogCommonKt params = this.params_;
        if ( params == null ) {
            params = DialogCommonKt.getDefaultInstance();
        }

        return params;
    }

    public static void setParams(TinkKeyMessage message, DialogCommonKt value) {
        // Calling getClass throws NullPointerException on a null value before the field is
        // touched.
        value.getClass();
        message.params_ = value;
    }

    public final ByteString getKeyValue() {
        return this.keyValue_;
    }

    public static void setKeyValue(TinkKeyMessage message, ByteString.f value) {
        message.keyValue_ = value;
    }

    @Override
    public final Object i(GeneratedMessageLite.MethodToInvoke method) {
        // Dispatches on the ordinal of the requested operation.
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2: {
                // The runtime matches these names to the declared private fields, so renaming a
                // field without updating this array breaks serialization.
                Object[] fields = new Object[]{"version_", "params_", "keyValue_"};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", fields);
            }
            case 3:
                return new TinkKeyMessage();
            case 4:
                return new TinkKeyMessage.Builder();
            case 5:
                return DEFAULT_INSTANCE;
            case 6: {
                // Double-checked locking on the volatile PARSER field creates the parser at most
                // once, even when threads race.
                Parser<TinkKeyMessage> parser = PARSER;
                if ( parser == null ) {
                    synchronized (TinkKeyMessage.class) {
                        parser = PARSER;
                        if ( parser == null ) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>();
                            PARSER = parser;
                        }
                    }
                }

                return parser;
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static TinkKeyMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static TinkKeyMessage defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TinkKeyMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TinkKeyMessage.Builder newBuilder() {
        return (TinkKeyMessage.Builder) DEFAULT_INSTANCE.h();
    }

    static {
        // Registering the default instance lets the runtime find it by class; it must exist before
        // i, parseFrom or newBuilder use it.
        TinkKeyMessage instance = new TinkKeyMessage();
        DEFAULT_INSTANCE = instance;
        registerDefaultInstance(TinkKeyMessage.class, DEFAULT_INSTANCE);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<TinkKeyMessage, TinkKeyMessage.Builder> implements MessageLiteOrBuilder {
        public Builder() {
            // Every builder starts from the shared default instance.
            super(TinkKeyMessage.defaultInstance());
        }
    }
}
