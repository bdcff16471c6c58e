/*
 * Wraps the skin section, which holds only the floating logo settings; they stay null until
 * setFloatLogo is called.
 */
package com.dalterio.module.config.model;

/**
 * Description: 皮肤配置（初始化配置 skin 段）
 **/
public class SkinConfig {

    private FloatLogoConfig floatLogo;

    public FloatLogoConfig getFloatLogo() {
        return floatLogo;
    }

    public void setFloatLogo(FloatLogoConfig floatLogo) {
        this.floatLogo = floatLogo;
    }
}
