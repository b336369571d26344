package com.brimemex.onesdk.onesdkcore.framework;

/**
 * Handed to the channel's logout; a channel reports logout through onesdkChannelLogoutSuccess.
 */
public interface IChannelLogout {
}
