package app.renneria.cpc;

import chat.screen.ChatbotResetLambda;
import kotlin.jvm.functions.Function0;

public final class ServiceValueProvider implements Function0<Object> {
    public final int classId;
    public final Object target;

    public ServiceValueProvider(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        int i = this.classId;
        Object obj = this.target;
        switch (i) {
            case 0:
                kotlin.Lazy clientLazy = (kotlin.Lazy) obj;
                retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
                builder.baseUrl(ContentEndpoints.BASE_URL);
                builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
                builder.client((okhttp3.OkHttpClient) clientLazy.getValue());
                return builder.build();
            default:
                ((ChatbotResetLambda) obj).invoke();
                return kotlin.Unit.INSTANCE;
        }
    }
}
