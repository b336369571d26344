/*
 * Tries one TCP connect to an already resolved address and port on the calling thread, telling the
 * listener first the target and then the outcome. A null address skips the connect and reports
 * only the DNS error. Success reports the elapsed milliseconds; any failure reports the timeout
 * text plus the exception message.
 */
package com.tortatix.dfga.sdk.netcheck.module;

import com.tortatix.dfga.sdk.netcheck.common.Constants;
import com.tortatix.dfga.sdk.netcheck.module.listener.NetTelnetListener;
import com.tortatix.dfga.sdk.utils.StringUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * telnet检测：对ip:port做一次TCP连接，同步执行，结束前回调onNetTelnetFinished
 */
public class NetTelnet {

    private static final int CONNECT_TIMEOUT = 5000;
    private static NetTelnet INSTANCE = null;

    private NetTelnet() {
    }

    public static synchronized NetTelnet getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NetTelnet();
        }
        return INSTANCE;
    }

    public void execTelnet(InetAddress address, String port, NetTelnetListener listener) {
        if (address == null) {
            listener.onNetTelnetFinished(Constants.DNS_ERROR);
            return;
        }
        String target = address.getHostAddress() + ":" + port;
        listener.onNetTelnetUpdated("telnet " + target + " ");
        long start = System.currentTimeMillis();
        Socket socket = new Socket();
        try {
            // A non-numeric port throws NumberFormatException and one outside 0–65535 throws from
            // InetSocketAddress; both are IllegalArgumentException, so they reach the catch.
            socket.connect(new InetSocketAddress(address, Integer.parseInt(port)), CONNECT_TIMEOUT);
            listener.onNetTelnetFinished("connected " + (System.currentTimeMillis() - start) + "ms");
        } catch (IOException | IllegalArgumentException e) {
            listener.onNetTelnetFinished(StringUtils.TELNET_TIMEOUT + " (" + e.getMessage() + ")");
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
