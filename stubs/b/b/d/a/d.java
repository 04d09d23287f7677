// Stand-in for Huawei's task library (obfuscated name): the failure listener.
package b.b.d.a;

public interface d {
    void onFailure(Exception exception);
}
