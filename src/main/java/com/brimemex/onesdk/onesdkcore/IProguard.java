package com.brimemex.onesdk.onesdkcore;

/**
 * Marks the classes whose names the game and channels call, so that obfuscation keeps them.
 */
public interface IProguard {
}
