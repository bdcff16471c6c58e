/*
 * Carries one floating-ball menu entry as public mutable fields. fillAliases copies the primary
 * fields into the alias fields that other pages read.
 */
package com.dalterio.module.floatwindow.model;

/**
 * 悬浮球菜单项：服务端菜单配置的一项（MenuConfig.parseItem），或页面临时构造的网页项。
 *
 * 同一数据在各页面下有不同的字段名：key=itemName=type，showName=title=text，url=targetUrl，
 * extIcon=iconUrl，extAIcon=selectedIcon=selectedIconName。fillAliases 由主字段填充别名。
 */
public class MenuItem {
    /** 菜单项标识，如 msg_display */
    public String key;
    /** 显示名称 */
    public String showName;
    /** 目标地址 */
    public String url;
    /** 位置 */
    public String location;
    /** 图标地址 */
    public String extIcon;
    /** 选中时的图标地址 */
    public String extAIcon;
    /** 排序值，大者在前 */
    public int order;

    /** 以下为别名字段 */
    public String itemName;
    public String type;
    public String title;
    public String text;
    public String targetUrl;
    public String iconUrl;
    public String selectedIcon;
    public String selectedIconName;

    /**
     * 由主字段填充别名字段
     *
     * @return 本对象
     */
    public MenuItem fillAliases() {
        // The aliases get the values present at call time, so changing a primary field later
        // leaves them stale until fillAliases runs again. Both selectedIcon and selectedIconName
        // take extAIcon.
        itemName = key;
        type = key;
        title = showName;
        text = showName;
        targetUrl = url;
        iconUrl = extIcon;
        selectedIcon = extAIcon;
        selectedIconName = extAIcon;
        // Returning this lets building an item and filling its aliases be chained in one
        // expression.
        return this;
    }
}
