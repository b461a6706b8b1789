package com.netease.mam.agent.netDiagno;

/**
 * Traces the route to a host with the system's ping, one hop a time: a ping of time-to-live n is
 * answered by the n-th router, until the host itself answers.
 */
public class NetTraceRoute {
    private static final int MAX_HOPS = 30;

    public static class TraceTask {
        final String host;
        final int firstHop;

        public TraceTask(String host, int firstHop) {
            this.host = host;
            this.firstHop = firstHop;
        }
    }

    public static String execTrace(TraceTask task) {
        StringBuilder result = new StringBuilder();
        for (int ttl = task.firstHop; ttl <= MAX_HOPS; ttl++) {
            String out = NetPing.exec(new String[] {"ping", "-c", "1", "-t", String.valueOf(ttl), task.host});
            if (out.length() == 0) {
                break;
            }
            result.append(ttl).append(": ").append(firstReply(out)).append('\n');
            if (out.contains(" bytes from ")) {
                break;
            }
        }
        return result.toString();
    }

    private static String firstReply(String out) {
        for (String line : out.split("\n")) {
            if (line.startsWith("From ") || line.contains(" bytes from ")) {
                return line;
            }
        }
        return "*";
    }
}
