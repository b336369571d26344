/*
 * Stand-in for the 4399 operator SDK's signed-in user (cn.m4399.operate.User): a uid, a name and the
 * login state (the session token the channel hands to OneSDK for verification).
 */
package cn.m4399.operate;

public class User {

    private final String uid;
    private final String name;
    private final String state;

    public User(String uid, String name, String state) {
        this.uid = uid;
        this.name = name;
        this.state = state;
    }

    public String getUid() {
        return uid;
    }

    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "User{uid='" + uid + "', name='" + name + "', state='" + state + "'}";
    }
}
