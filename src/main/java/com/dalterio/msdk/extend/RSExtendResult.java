package com.dalterio.msdk.extend;

/**
 * 拓展接口（callExtendsAPI）的结果，交给 OnExtendResultListener。
 */
public class RSExtendResult {
}
