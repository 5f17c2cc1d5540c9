package U4;

/**
 * A channel of remote calls: f makes a new call of a method with call options.
 */
public abstract class c_2 {
    public abstract <ReqT, RespT> e<ReqT, RespT> f(O_2<ReqT, RespT> method, b_2 callOptions);
}
