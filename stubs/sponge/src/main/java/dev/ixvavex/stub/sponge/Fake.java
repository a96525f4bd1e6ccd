// Stand-in for the Sponge server behind the real Sponge API: a java.lang.reflect.Proxy of one API
// interface that answers only the methods the plugin's paths call. Default methods nobody answers
// run their own body; any other method fails, so a call the stand-in does not serve is seen.
package dev.ixvavex.stub.sponge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

final class Fake<T> implements InvocationHandler {
    /** An answer returning this gives back the proxy itself, as a fluent builder does. */
    static final Object SELF = new Object();

    private final Class<T> type;
    /** What the stand-in keeps behind the object; its text is the object's toString. */
    private final Object state;
    private final Map<String, Function<Object[], Object>> answers = new HashMap<>();

    private Fake(Class<T> type, Object state) {
        this.type = type;
        this.state = state;
    }

    static <T> Fake<T> of(Class<T> type, Object state) {
        return new Fake<>(type, state);
    }

    /** Answers every method of this name with the function of its arguments. */
    Fake<T> on(String method, Function<Object[], Object> answer) {
        answers.put(method, answer);
        return this;
    }

    T make() {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
    }

    /** The state a proxy made here was given. */
    static Object state(Object proxy) {
        return ((Fake<?>) Proxy.getInvocationHandler(proxy)).state;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Function<Object[], Object> answer = answers.get(method.getName());
        if (answer != null) {
            Object result = answer.apply(args == null ? new Object[0] : args);
            return result == SELF ? proxy : result;
        }
        switch (method.getName()) {
            case "toString": return String.valueOf(state);
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            default: break;
        }
        if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
        }
        throw new UnsupportedOperationException("The Sponge stand-in does not serve "
                + method.getDeclaringClass().getSimpleName() + "." + method.getName());
    }
}
