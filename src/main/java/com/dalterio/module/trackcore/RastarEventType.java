package com.dalterio.module.trackcore;

/**
 * The role actions that a role event reports.
 */
public enum RastarEventType {

    ROLE_CREATE("create"),
    ROLE_LEVELUP("up_level"),
    ROLE_UPDATE("update"),
    ENTER_GAME("enter");

    private final String submitType;

    RastarEventType(String submitType) {
        this.submitType = submitType;
    }

    /**
     * The action name as the game submits it.
     */
    public String getSubmitType() {
        return submitType;
    }
}
