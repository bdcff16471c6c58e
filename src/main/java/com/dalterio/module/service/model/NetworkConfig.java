/*
 * Holds the network-probe settings of the network_config section: one on/off flag, three integer
 * timings or counts and a target string. No setter touches another field, so setting
 * detectionInterval does not turn enabled on; the code that parses the section has to call
 * setEnabled itself.
 */
package com.dalterio.module.service.model;

/**
 * Description: 网络探测配置（初始化配置 network_config 段）
 *
 * 下发了 detection_interval 时启用；其余字段只在启用时读取。
 **/
public class NetworkConfig {

    /**
     * Defaults to false, so an object built without setEnabled(true) reads as disabled.
     */
    private boolean enabled;
    /** 探测间隔 detection_interval */
    private int detectionInterval;
    /** 每轮发包数 info_packet_send */
    private int infoPacketSend;
    /** 发包间隔 packet_interval */
    private int packetInterval;
    /** 超时 timeout_ms */
    private int timeoutMs;
    /** 探测目标 detection_target */
    private String detectionTarget;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getDetectionInterval() {
        return detectionInterval;
    }

    public void setDetectionInterval(int detectionInterval) {
        this.detectionInterval = detectionInterval;
    }

    public int getInfoPacketSend() {
        return infoPacketSend;
    }

    public void setInfoPacketSend(int infoPacketSend) {
        this.infoPacketSend = infoPacketSend;
    }

    public int getPacketInterval() {
        return packetInterval;
    }

    public void setPacketInterval(int packetInterval) {
        this.packetInterval = packetInterval;
    }

    /**
     * Unset int fields read as 0, so a zero here can also mean the key was absent.
     */
    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public String getDetectionTarget() {
        return detectionTarget;
    }

    public void setDetectionTarget(String detectionTarget) {
        this.detectionTarget = detectionTarget;
    }
}
