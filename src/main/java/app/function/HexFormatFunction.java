package app.function;

import I8.l_2;

import java.util.Arrays;

public final class HexFormatFunction implements l_2 {
    public final int kind;

    public HexFormatFunction(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            default:
                byte byteVal = ((Byte) obj).byteValue();
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(byteVal)}, 1));
        }
    }
}
