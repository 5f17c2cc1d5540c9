package app.renneria.cpc;

import chat.screen.ChatbotResetLambda;

public final class ServiceValueProvider implements I8.a_2 {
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
                E9.F_2.b_2 builder = new E9.F_2.b_2();
                builder.b(ContentEndpoints.BASE_URL);
                builder.a(F9.a_2.c());
                builder.d((o9.w_2) clientLazy.getValue());
                return builder.c();
            default:
                ((ChatbotResetLambda) obj).invoke();
                return u8.E_2.a;
        }
    }
}
