/*
 * Measures reachability and round-trip times for a list of hosts on a background thread, through
 * one shared instance. addHost, setCount and setTimeout are chainable and guarded by the instance
 * lock, and start copies their values at the moment of the call. Results, completion and errors
 * reach the PingListener on the probe thread. The running and enabled fields are volatile because
 * both threads read and write them.
 */
package com.dalterio.framework.utils.ping;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description: 网络探测（单例）
 *
 * 在后台线程逐个探测已添加的主机：先解析地址，再按次数做可达性探测（InetAddress.isReachable，
 * 无权限发 ICMP 时系统改用 TCP 连接探测），两次探测间隔 1 秒，每个主机得到一份 PingResult。
 * 一轮结束后清空主机列表并回调 onComplete，此时已不在运行状态，可在回调里直接开始下一轮。
 * setEnabled(false) 让进行中的一轮在当前探测后停止，不再回调结果；start 会重新启用。
 **/
public class PingTask {

    private static final int DEFAULT_COUNT = 4;
    private static final int DEFAULT_TIMEOUT = 1000;
    private static final long INTERVAL = 1000L;

    private static volatile PingTask instance;

    private final List<String> hosts = new ArrayList<>();
    private int count = DEFAULT_COUNT;
    private int timeout = DEFAULT_TIMEOUT;
    private volatile boolean running = false;
    private volatile boolean enabled = true;

    private PingTask() {
    }

    public static PingTask getInstance() {
        if (instance == null) {
            synchronized (PingTask.class) {
                if (instance == null) {
                    instance = new PingTask();
                }
            }
        }
        return instance;
    }

    /**
     * @Description: 添加主机，可为主机名、IP 或带协议的地址；重复的忽略
     **/
    public synchronized PingTask addHost(String host) {
        // Hosts are trimmed before the duplicate check, so " a " and "a" are one entry; null or
        // blank input is ignored.
        if (host != null && host.trim().length() > 0 && !hosts.contains(host.trim())) {
            hosts.add(host.trim());
        }
        return this;
    }

    /**
     * @Description: 每个主机的探测次数
     **/
    public synchronized PingTask setCount(int count) {
        // A count of zero or less resets to the default of 4, so a round never divides by zero in
        // the loss calculation.
        this.count = count > 0 ? count : DEFAULT_COUNT;
        return this;
    }

    /**
     * @Description: 单次探测超时，毫秒
     **/
    public synchronized PingTask setTimeout(int timeout) {
        this.timeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
        return this;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * @Description: 开始一轮探测。已在运行时不处理
     **/
    public void start(final PingListener listener) {
        final List<String> targets;
        final int probeCount;
        final int probeTimeout;
        // The host list, count and timeout are copied under the lock, and the list is cleared.
        // Hosts must be added again before the next round, and settings changed during a round
        // apply only to the next one.
        synchronized (this) {
            if (running) {
                return;
            }
            targets = new ArrayList<>(hosts);
            hosts.clear();
            probeCount = count;
            probeTimeout = timeout;
            running = true;
            enabled = true;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runRound(targets, probeCount, probeTimeout, listener);
            }
        }, "rsdk-ping");
        thread.setDaemon(true);
        thread.start();
    }

    private void runRound(List<String> targets, int probeCount, int probeTimeout, PingListener listener) {
        try {
            // An empty list is reported through onError with an IllegalStateException instead of
            // calling onComplete.
            if (targets.isEmpty()) {
                throw new IllegalStateException("no host to ping");
            }
            for (String target : targets) {
                if (!enabled) {
                    break;
                }
                PingResult result = ping(target, probeCount, probeTimeout);
                // A null result means the round was disabled partway through a host, so nothing is
                // delivered for it.
                if (result != null && enabled && listener != null) {
                    listener.onResult(result);
                }
            }
        } catch (Exception e) {
            // running is cleared before the listener is called, so onError or onComplete can start
            // a new round at once.
            running = false;
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        running = false;
        // A round stopped by setEnabled(false) ends without onComplete.
        if (enabled && listener != null) {
            listener.onComplete();
        }
    }

    /**
     * 探测一个主机；探测中途被停用时返回 null
     */
    private PingResult ping(String target, int probeCount, int probeTimeout) throws InterruptedException {
        PingResult result = new PingResult();
        result.host = hostName(target);
        InetAddress address;
        try {
            // Resolving can block on DNS; a failed lookup gives a result with 100 % loss and a
            // "ping: unknown host" line instead of an error.
            address = InetAddress.getByName(result.host);
        } catch (UnknownHostException e) {
            result.ip = "";
            result.loss = 100f;
            result.time = 0f;
            result.output = "ping: unknown host " + result.host;
            return result;
        }
        result.ip = address.getHostAddress();
        int received = 0;
        float min = 0f, max = 0f, sum = 0f;
        for (int i = 0; i < probeCount; i++) {
            if (!enabled) {
                return null;
            }
            if (i > 0) {
                // The pause comes between probes, never before the first. An interrupt here
                // escapes ping and ends the round through onError.
                Thread.sleep(INTERVAL);
            }
            long begin = System.nanoTime();
            boolean reachable;
            try {
                // An IOException from a probe counts as a lost probe rather than ending the round.
                reachable = address.isReachable(probeTimeout);
            } catch (java.io.IOException e) {
                reachable = false;
            }
            if (reachable) {
                float rtt = (System.nanoTime() - begin) / 1000000f;
                // The first reply sets both min and max, because they start at 0, which would
                // otherwise win every min comparison.
                min = received == 0 ? rtt : Math.min(min, rtt);
                max = received == 0 ? rtt : Math.max(max, rtt);
                sum += rtt;
                received++;
            }
        }
        // With 4 probes and 3 replies, loss is (4 − 3) × 100 / 4 = 25.0 and time is the sum of the
        // three round-trip times divided by 3.
        result.loss = (probeCount - received) * 100f / probeCount;
        result.time = received == 0 ? 0f : sum / received;
        StringBuilder out = new StringBuilder();
        out.append(String.format(Locale.US, "PING %s (%s): %d packets transmitted, %d received, %.1f%% packet loss",
                result.host, result.ip, probeCount, received, result.loss));
        // The rtt part of the summary is added only when at least one reply came back.
        if (received > 0) {
            out.append(String.format(Locale.US, ", rtt min/avg/max = %.3f/%.3f/%.3f ms", min, result.time, max));
        }
        result.output = out.toString();
        return result;
    }

    /**
     * 从“协议://主机:端口/路径”形式取出主机名，其余原样返回
     */
    private static String hostName(String target) {
        if (target.contains("://")) {
            try {
                // A parse failure or a null host, which URI gives for names it cannot read as a
                // server authority, falls back to the full target string.
                String host = new URI(target).getHost();
                if (host != null) {
                    return host;
                }
            } catch (Exception ignored) {
            }
        }
        return target;
    }

    /**
     * 探测回调，均在探测线程上调用
     */
    public interface PingListener {
        /** 一个主机的结果 */
        void onResult(PingResult response);

        /** 一轮结束 */
        void onComplete();

        /** 探测出错，本轮结束 */
        void onError(Exception e);
    }
}
