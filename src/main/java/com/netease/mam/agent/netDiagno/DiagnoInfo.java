package com.netease.mam.agent.netDiagno;

/**
 * One diagnosis asked for: the host, the reason (issue id) and what to run.
 */
public class DiagnoInfo {
    public String host;
    public String reason;
    public NetDiagno.DiagnoType type;

    public DiagnoInfo(String host, String reason, NetDiagno.DiagnoType type) {
        this.host = host;
        this.reason = reason;
        this.type = type;
    }
}
