/*
 * Per-thread tracing of method and lifecycle calls. enterMethod creates a Trace and pushes it on
 * the thread's stack. exitMethod completes the top trace, returns to its parent and hands the
 * trace to DataCollector. All state lives in ThreadLocals: startTracing creates them on the first
 * traced call in a thread, and stopTracing clears them. onCreate and onCreateView traces are held
 * back under a random UUID; activityStart later links them to the start trace of the same class,
 * keyed by the event's hash code so activityStop can reuse the UUID.
 */
package com.netease.mam.agent.android.tracing;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.android.background.ApplicationStateEvent;
import com.netease.mam.agent.collector.DataCollector;
import com.netease.mam.agent.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraceMachine {
    /**
     * Starts true, so every public entry point does nothing until some caller sets it to false.
     */
    public static final AtomicBoolean disabled = new AtomicBoolean(true);

    private static final ThreadLocal<Trace> threadLocalTrace = new ThreadLocal<>();
    private static final ThreadLocal<TraceStack> threadLocalTraceStack = new ThreadLocal<>();
    private static final ThreadLocal<TraceMachine> threadLocalTraceMachine = new ThreadLocal<>();
    private static final ThreadLocal<String> threadLocalThreadType = new ThreadLocal<>();
    /**
     * Maps a class name to the UUID of an onCreate or onCreateView trace that no start event has
     * matched yet.
     */
    private static final ThreadLocal<Map<String, UUID>> createdViewWithName = new ThreadLocal<>();
    /**
     * Maps an event hash code to a UUID, filled when a start event matches; activityStop looks up
     * entries here.
     */
    private static final ThreadLocal<Map<Integer, UUID>> createdViewWithCode = new ThreadLocal<>();
    /**
     * Maps a UUID to a held-back onCreate trace; traces found here are not sent to DataCollector
     * when they exit.
     */
    private static final ThreadLocal<Map<UUID, Trace>> onCreateTraceMap = new ThreadLocal<>();

    private TraceMachine() {
    }


    private static void startTracing() {
        threadLocalTraceMachine.set(new TraceMachine());
        threadLocalTrace.remove();
        threadLocalTraceStack.set(new TraceStack());
        createdViewWithCode.set(new HashMap<>());
        createdViewWithName.set(new HashMap<>());
        onCreateTraceMap.set(new HashMap<>());
        // Traces recorded on the main thread get "/foreground" appended to their type name, and
        // all others get "/background".
        if (AgentConfig.getMainThreadId() == (Thread.currentThread().getId())) {
            threadLocalThreadType.set("/foreground");
        } else {
            threadLocalThreadType.set("/background");
        }
    }

    public static void stopTracing() {
        threadLocalTrace.remove();
        threadLocalTraceStack.remove();
        threadLocalTraceMachine.remove();
        createdViewWithName.remove();
        createdViewWithCode.remove();
        onCreateTraceMap.remove();
    }

    public static void enterMethod(String className, String sig, String typeName) {
        if (!disabled.get()) {
            if (isTracingInactive()) {
                startTracing();
            }

            // sig must contain '#'. For "onCreate#(Landroid/os/Bundle;)V", methodName is
            // "onCreate", signature is "(Landroid/os/Bundle;)V", and the stored signature is
            // className + "#onCreate#(Landroid/os/Bundle;)V". Without '#', substring(0, -1)
            // throws.
            String methodName = sig.substring(0, sig.indexOf("#"));
            String signature = sig.substring(sig.indexOf("#") + 1, sig.length());
            String s = className + "#" + sig;

            Trace newTrace = new Trace(s, typeName, System.currentTimeMillis(), threadLocalTraceMachine.get());

            if (typeName == null) {
                typeName = "ViewLoading";
            }

            // Example: a null typeName on the main thread becomes "ViewLoading/foreground",
            // replacing the value given to the constructor.
            typeName += threadLocalThreadType.get();

            newTrace.setTypeName(typeName);

            // onCreate / onCreateView traces are kept until the matching start event links them
            if (methodName.equals("onCreate") && signature.equals("(Landroid/os/Bundle;)V") ||
                    methodName.equals("onCreateView") && signature.equals("(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;")) {
                newTrace.setUuID(UUID.randomUUID());
                onCreateTraceMap.get().put(newTrace.getUuID(), newTrace);
                // A later onCreate of the same class overwrites this name entry, so only the
                // newest unmatched one can be linked.
                createdViewWithName.get().put(className, newTrace.getUuID());
            }

            pushTrace(newTrace);

        }
    }

    public static void exitMethod() {
        if (!disabled.get()) {
            Trace trace = threadLocalTrace.get();
            if (trace == null) {
                LogUtils.logConsole("threadLocalTrace is null while calling exitMethod()");
            } else {
                trace.setExitTimestamp(System.currentTimeMillis());
                trace.complete();
                popTrace();
                // Held-back onCreate traces skip the collector here and reach it only as the
                // previousTrace of a start trace.
                if (!onCreateTraceMap.get().containsKey(trace.getUuID())) {
                    DataCollector.get().addData(trace);
                }
            }
        }

    }

    private static void popTrace() {
        if (!isTracingInactive()) {
            TraceStack traceStack = threadLocalTraceStack.get();
            if (!traceStack.empty()) {
                // An empty stack is left alone, so an unmatched exit does not throw.
                traceStack.pop();
                if (traceStack.empty()) {
                    threadLocalTrace.set(null);
                } else {
                    // The parent becomes current again, so the next exitMethod completes it.
                    Trace parentTrace = traceStack.peek();
                    threadLocalTrace.set(parentTrace);
                }
            }
        }
    }

    private static void pushTrace(Trace newTrace) {
        if (!isTracingInactive() && newTrace != null) {
            TraceStack traceStack = threadLocalTraceStack.get();
            if (traceStack.empty()) {
                traceStack.push(newTrace);
            } else {
                Trace top = traceStack.peek();
                // The same object already on top is not pushed again, which keeps one stack entry
                // per trace.
                if (top != newTrace) {
                    traceStack.push(newTrace);
                }
            }
            threadLocalTrace.set(newTrace);
        }
    }

    private static boolean isTracingActive() {
        return threadLocalTraceMachine.get() != null;
    }

    private static boolean isTracingInactive() {
        return !isTracingActive();
    }

    private static class TraceStack extends Stack<Trace> {
    }

    private static class TraceMap extends HashMap<Integer, Trace> {
    }

    public static void activityStart(ApplicationStateEvent e) {
        if (!disabled.get()) {
            // The start event is recorded as an immediate enter/exit pair. Its UUID is set between
            // the two calls, before exitMethod hands the trace to the collector.
            enterMethod(e.getClassName(), e.getMethodSig(), e.getTypeName());
            Trace trace = threadLocalTrace.get();
            // A hash code that was already matched reuses its UUID without relinking. Otherwise
            // the first start after onCreate claims the class-name entry, moves it to the
            // hash-code map, and attaches the held onCreate trace as previousTrace.
            if (createdViewWithCode.get().containsKey(e.getHashCode())) {
                trace.setUuID(createdViewWithCode.get().get(e.getHashCode()));
            } else {
                if (createdViewWithName.get().containsKey(e.getClassName())) {
                    UUID uuid = createdViewWithName.get().get(e.getClassName());
                    trace.setUuID(uuid);
                    createdViewWithCode.get().put(e.getHashCode(), uuid);
                    createdViewWithName.get().remove(e.getClassName());
                    if (onCreateTraceMap.get().containsKey(uuid)) {
                        trace.previousTrace = onCreateTraceMap.get().get(uuid);
                        onCreateTraceMap.get().remove(uuid);
                    } else {
                        LogUtils.logConsole("something went wrong !");
                    }
                } else {
                    LogUtils.logConsole("can not find onCreate");
                }
            }
            exitMethod();
        }
    }

    public static void activityStop(ApplicationStateEvent e) {
        if (!disabled.get()) {
            enterMethod(e.getClassName(), e.getMethodSig(), e.getTypeName());
            Trace trace = threadLocalTrace.get();
            UUID uuid = createdViewWithCode.get().get(e.getHashCode());
            // With no matching start, the trace is popped without being completed or collected.
            if (uuid == null) {
                LogUtils.logConsole("can not find the corresponding onStart！");
                popTrace();
            } else {
                trace.setUuID(uuid);
                // The hash-code entry is kept, so a later start of the same instance reuses the
                // UUID.
                exitMethod();
            }
        }
    }

}
