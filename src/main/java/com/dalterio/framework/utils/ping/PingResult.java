package com.dalterio.framework.utils.ping;

/**
 * Description: 一个主机的探测结果
 **/
public class PingResult {

    /** 探测的主机名 */
    public String host;
    /** 解析到的地址，解析失败为 "" */
    public String ip;
    /** 丢包率，百分比 0~100 */
    public float loss;
    /** 收到回应的探测的平均往返时间，毫秒；全部丢失为 0 */
    public float time;
    /** 与 ping 命令统计行相同格式的文本 */
    public String output;

    @Override
    public String toString() {
        return output;
    }
}
