package hub;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

import event.FunctionEvent;

/**
 * 機能開始イベントを登録済みのリスナーへ配信する。
 */
public final class FunctionEventHub {
    private static final FunctionEventHub instance = new FunctionEventHub();

    public interface Listener {
        void onFunctionEvent(@NonNull FunctionEvent event);
    }

    public static final class Dispatcher {
        /** The copy, fax and send functions start with their job list. */
        public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>(new Listener[] {new JobListStarter()});

        public void dispatch(@NonNull FunctionEvent event) {
            for (Listener listener : listeners) {
                listener.onFunctionEvent(event);
            }
        }
    }

    @NonNull
    public final Dispatcher dispatcher = new Dispatcher();

    @NonNull
    public static FunctionEventHub getInstance() {
        return instance;
    }
}
