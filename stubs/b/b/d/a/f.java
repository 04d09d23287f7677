// Stand-in for Huawei's task library (obfuscated name): a task, completed when it is made.
package b.b.d.a;

public class f<T> {
    private final T result;
    private final Exception exception;

    public f(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    // adds a success listener
    public f<T> c(e<T> listener) {
        if (g()) {
            listener.onSuccess(result);
        }
        return this;
    }

    // adds a failure listener
    public f<T> b(d listener) {
        if (!g()) {
            listener.onFailure(exception);
        }
        return this;
    }

    // succeeded
    public boolean g() {
        return exception == null;
    }

    public T e() {
        return result;
    }

    public Exception d() {
        return exception;
    }
}
