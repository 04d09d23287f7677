// Stand-in for Huawei's task library (obfuscated name): the success listener.
package b.b.d.a;

public interface e<T> {
    void onSuccess(T result);
}
