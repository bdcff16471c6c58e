/*
 * Reports whether the device looks like an emulator through one shared instance. It tests build
 * properties, then known emulator device files, then missing hardware, and any single positive
 * test is enough.
 */
package com.dalterio.framework.utils.emulator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.io.File;

/**
 * Description: 模拟器检测（单例）
 *
 * 依据：系统构建信息带有模拟器特征（generic、goldfish、ranchu、sdk_gphone 等），存在模拟器专有文件，
 * 或同时没有光线传感器和没有摄像头。任一成立即判为模拟器。
 **/
public class EmulatorDetector {

    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
            "/dev/goldfish_pipe"
    };

    private static volatile EmulatorDetector instance;

    private EmulatorDetector() {
    }

    public static EmulatorDetector getInstance() {
        if (instance == null) {
            synchronized (EmulatorDetector.class) {
                if (instance == null) {
                    instance = new EmulatorDetector();
                }
            }
        }
        return instance;
    }

    /**
     * @Description: 当前设备是否为模拟器
     **/
    public boolean isEmulator(Context context) {
        // The checks run in this order and stop at the first hit, so the file and hardware checks
        // run only when the build properties match nothing.
        return hasEmulatorBuild() || hasEmulatorFiles() || lacksHardware(context);
    }

    private boolean hasEmulatorBuild() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        String manufacturer = lower(Build.MANUFACTURER);
        // Every property is lowercased first, and a null property becomes "", which matches none
        // of the tests. The generic brand test counts only when the device name also starts with
        // "generic".
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("emulator") || model.contains("android sdk built for")
                || model.contains("sdk_gphone")
                || product.startsWith("sdk") || product.contains("emulator") || product.contains("simulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || manufacturer.contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"));
    }

    private boolean hasEmulatorFiles() {
        for (String path : EMULATOR_FILES) {
            // Only whether each path exists is checked; its contents are never read.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksHardware(Context context) {
        // With no context the hardware test cannot run and counts as not an emulator.
        if (context == null) {
            return false;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        boolean noLightSensor = sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
        boolean noCamera = !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        // Both must be missing, so a device with a camera but no light sensor is not flagged by
        // this test.
        return noLightSensor && noCamera;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase();
    }
}
