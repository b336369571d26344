/*
 * Runs system commands, mainly ping, and returns their output as one string. ping builds the
 * argument list, using one packet when count is not positive, for example 0 gives "-c 1", and
 * adding -w and -s only for positive values. It then hands the list to exec, which NetTraceRoute
 * also calls directly.
 */
package com.tortatix.dfga.sdk.netcheck.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过系统的ping命令做检测
 */
public class NetworkConnectivity {

    /**
     * @param host    目标
     * @param count   次数
     * @param timeout 整体超时秒数，0表示不限
     * @param size    包大小（字节）
     * @return ping的全部输出；无法执行时为""
     */
    public static String ping(String host, int count, int timeout, int size) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ping");
        cmd.add("-c");
        cmd.add(String.valueOf(count > 0 ? count : 1));
        if (timeout > 0) {
            cmd.add("-w");
            cmd.add(String.valueOf(timeout));
        }
        if (size > 0) {
            cmd.add("-s");
            cmd.add(String.valueOf(size));
        }
        cmd.add(host);
        return exec(cmd);
    }

    public static String exec(List<String> cmd) {
        StringBuilder sb = new StringBuilder();
        Process process = null;
        try {
            // stderr is merged into stdout, so ping's error text is part of the returned output.
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            process.waitFor();
        } catch (IOException e) {
            return "";
        } catch (InterruptedException e) {
            // An interrupt keeps the output read so far and restores the thread's interrupt flag
            // for the caller.
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return sb.toString();
    }
}
