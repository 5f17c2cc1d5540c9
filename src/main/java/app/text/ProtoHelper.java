/*
 * Collects small adapters and helpers. A Function maps a List through WorkSpec.WORK_INFO_MAPPER,
 * and a Consumer2 forwards each String to InAppMessageStreamManager.onEvent. Static helpers cover
 * proto field tags, string joining and hash mixing.
 */
package app.text;

import androidx.arch.core.util.Function;
import androidx.work.impl.model.WorkSpec;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager;

import functional.Consumer2;

import java.util.List;

public final class ProtoHelper implements Function, Consumer2 {
    @Override
    public Object apply(Object arg) {
        return WorkSpec.WORK_INFO_MAPPER.apply((List) arg);
    }

    @Override
    public void accept(Object arg) {
        InAppMessageStreamManager.onEvent((String) arg);
    }

    public static FieldDescriptor withProtoTag(int tagValue, FieldDescriptor.Builder builder) {
        // Attaches a protobuf tag property, so the field is encoded under tagValue.
        return builder.withProperty(AtProtobuf.builder().tag(tagValue).build()).build();
    }

    public static String joinStrings(StringBuilder stringBuilder, String part1, String part2, String part3) {
        stringBuilder.append(part1);
        stringBuilder.append(part2);
        stringBuilder.append(part3);
        return stringBuilder.toString();
    }

    public static int combineHash(float value, int multiplier, int seed) {
        // Example: 0.0f hashes to 0, so multiplier 3 and seed 31 give (0 + 3) * 31 = 93.
        return (Float.hashCode(value) + multiplier) * seed;
    }
}
