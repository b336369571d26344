package com.evdavan.sdk;

/**
 * Marker for classes whose names and members must stay as they are (public SDK surface).
 */
public interface Proguard {
}
