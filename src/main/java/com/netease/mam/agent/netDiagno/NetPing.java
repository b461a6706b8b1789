package com.netease.mam.agent.netDiagno;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Pings a host with the system's ping and returns what it printed.
 */
public class NetPing {

    public static class PingTask {
        final String host;
        final int count;

        public PingTask(String host, int count) {
            this.host = host;
            this.count = count;
        }
    }

    /** The output of "ping -c count host", or "" when ping could not run. */
    public static String execPing(PingTask task) {
        return exec(new String[] {"ping", "-c", String.valueOf(task.count), task.host});
    }

    static String exec(String[] command) {
        StringBuilder out = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            // ping missing or interrupted: what was read so far stands
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return out.toString();
    }
}
