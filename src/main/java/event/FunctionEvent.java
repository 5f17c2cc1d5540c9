package event;

import androidx.annotation.NonNull;

import function.FunctionType;

/**
 * 機能開始イベント。
 */
public final class FunctionEvent {
    @NonNull
    public final FunctionType type;

    public FunctionEvent(@NonNull FunctionType type) {
        this.type = type;
    }
}
