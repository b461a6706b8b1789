/*
 * Runs the ping, traceroute and name-server checks for one request and packs their text into a
 * NetDiagnoResult. It is a lazily created singleton. Its check methods write into shared string
 * fields that diagno resets first and copies into the result last. Traceroute uses the native
 * tracepath library when it loaded and useJni is set, with native code feeding text back through
 * printTraceInfo; otherwise, or on a link error, it runs NetTraceRoute.
 */
package com.netease.mam.agent.netDiagno;

import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.util.LogUtils;
import com.netease.mam.agent.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetDiagnoService {
	private static NetDiagnoService instance;
	private final int pingCount = 10;
	private String tracerouteResult = "";
	private String pingResult = "";
	private String nsInfo = "";
	private static boolean loaded = false;
	public static boolean useJni = true;
	
	private NetDiagnoService(){
	}
	
	public static NetDiagnoService getInstance(){
		instance = HolderClass.instance;
		return instance;
	}
	
	/**
	 * The JVM initializes this nested class, and with it the instance, once, on the first
	 * getInstance call.
	 */
	public static class HolderClass
	{
		private final static NetDiagnoService instance = new NetDiagnoService();
	}
	
	public NetDiagnoResult diagno(DiagnoInfo info){
		tracerouteResult = "";
		pingResult = "";
		nsInfo = "";

		NetDiagnoResult result = new NetDiagnoResult();
		// Refreshes the cached network type so the value read a few lines below reflects the
		// current connection.
		NetworkUtils.synNetworkTypeInMobile(MamAgent.get().getAgentContext());
		result.setDiagnoseStart(System.currentTimeMillis());
		result.setDormain(info.host);
		result.setNetEnvironment((NetworkUtils.getNetworkTypeInMobile()).ordinal());
		result.setDiagnoseReason(info.reason);

		switch (info.type){
			case PING:
				getPingResultUseJava(info.host);
				break;
			case NSINFO:
				getNsInfo(info.host);
				break;
			case TRACEROUTE:
				getTraceroute(info.host);
				break;
			case NETDIAGNO:
			default:
				getTraceroute(info.host);
				getPingResultUseJava(info.host);
				getNsInfo(info.host);
		}

		result.setDiagnoseEnd(System.currentTimeMillis());
		result.setNsinfo(nsInfo);
		result.setTraceRouteResult(tracerouteResult);
		result.setPingResult(pingResult);
		return result;
	}
	
	private void getNsInfo(String host){
		nsInfo = "";
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		try
		{
			URL url = new URL("http://nstool.example/info.js");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			is = urlConnection.getInputStream();
			// Reads the page line by line as GB2312, adding a newline to each line; any exception
			// replaces the whole text with an error message.
			BufferedReader buffer = new BufferedReader(new InputStreamReader(is,"GB2312"));
			String inputLine = null;
			while( (inputLine = buffer.readLine())!=null) {
				nsInfo += inputLine + "\n";
			}
			is.close();
		} catch (Exception e)
		{
			LogUtils.logConsole("get nsInfo error: " + e.getMessage());
			nsInfo = "can't get nsInfo: " + e.getMessage();
		} finally
		{
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * 获取ping结果
	 */
	private void getPingResultUseJava(String host){
		NetPing.PingTask task = new NetPing.PingTask(host, pingCount);
		String status = NetPing.execPing(task);
		Pattern p = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)");
		Matcher m = p.matcher(status);
		// Empty output has no reply line to match, so the placeholder is used only when ping
		// printed nothing; non-empty output is kept as is.
		if (!m.find() && status.length() == 0) {
			status += "unknown host or network error\n";
		}
		pingResult = status;
	}
	
	/**
	 * 获取traceroute结果
	 */
	private void getTraceroute(String host){
		tracerouteResult = "";
		// The native path needs both the library loaded by the static block and useJni left true.
		if(useJni && loaded){
			try{
				startJNICTraceRoute(host);
			} catch (UnsatisfiedLinkError e){
				LogUtils.logConsole("c调用失败,改调JAVA代码");
				getTracerouteUseRuntime(host);
			}
		} else {
			getTracerouteUseRuntime(host);
		}
	}

	private void getTracerouteUseRuntime(String host){
		NetTraceRoute.TraceTask task = new NetTraceRoute.TraceTask(host, 1);
		tracerouteResult = NetTraceRoute.execTrace(task);
	}

	public native void startJNICTraceRoute(String host);

	/**
	 * c库调用，打印traceroute信息
	 */
	public void printTraceInfo(String log){
		if (log.contains("ms") || log.contains("***"))
			log += "\n";
		tracerouteResult += log;
	}
	
	static{  
		// loaded is set only if the library loads; a failure is just logged and leaves traceroute
		// on the Java path.
		try{
			System.loadLibrary("tracepath");
			loaded = true;
			LogUtils.logConsole("libtracepath.so loaded");
		} catch (UnsatisfiedLinkError e) {
			LogUtils.logConsole(e.getMessage());
		}catch (Exception e) {
			LogUtils.logConsole(e.getMessage());
		}  
	}
}
