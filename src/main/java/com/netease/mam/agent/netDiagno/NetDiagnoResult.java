/*
 * Holds one diagnosis outcome: start and end times from System.currentTimeMillis, the diagnosed
 * host, the reason, the network type, and the raw text of the ping, traceroute and name-server
 * checks, all filled in by NetDiagnoService.diagno.
 */
package com.netease.mam.agent.netDiagno;

public class NetDiagnoResult {
	private long diagnoseStart;
	private long diagnoseEnd;
	/**
	 * For a single-check type the other result strings are set to empty, not left null.
	 */
	private String traceRouteResult;
	private String nsinfo;
	/**
	 * Ordinal of the network type enum from NetworkUtils, so its meaning depends on that enum's
	 * declaration order.
	 */
	private int netEnvironment;
	private String pingResult;
	private String dormain;
	private String diagnoseReason;

	public long getDiagnoseStart() {
		return diagnoseStart;
	}

	public void setDiagnoseStart(long diagnoseStart) {
		this.diagnoseStart = diagnoseStart;
	}

	public long getDiagnoseEnd() {
		return diagnoseEnd;
	}

	public void setDiagnoseEnd(long diagnoseEnd) {
		this.diagnoseEnd = diagnoseEnd;
	}

	public String getNsinfo() {
		return nsinfo;
	}

	public void setNsinfo(String nsinfo) {
		this.nsinfo = nsinfo;
	}

	public int getNetEnvironment() {
		return netEnvironment;
	}

	public void setNetEnvironment(int netEnvironment) {
		this.netEnvironment = netEnvironment;
	}

	public String getPingResult() {
		return pingResult;
	}

	public void setPingResult(String pingResult) {
		this.pingResult = pingResult;
	}

	public String getTraceRouteResult() {
		return traceRouteResult;
	}

	public void setTraceRouteResult(String traceRouteResult) {
		this.traceRouteResult = traceRouteResult;
	}
	
	public String getDormain() {
		return dormain;
	}

	public void setDormain(String dormain) {
		this.dormain = dormain;
	}
	
	public String getDiagnoseReason() {
		return diagnoseReason;
	}

	public void setDiagnoseReason(String reason) {
		this.diagnoseReason = reason;
	}
}
