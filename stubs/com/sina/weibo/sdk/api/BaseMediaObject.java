// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 4.x, no longer published):
// the fields every shared object has.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String title;
    public String description;
    public String identify;
}
