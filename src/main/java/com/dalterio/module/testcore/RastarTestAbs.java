package com.dalterio.module.testcore;

/**
 * Base of the optional test core (com.dalterio.module.test.RastarTestCore), which the track engine
 * loads by reflection when present and tells of each role report answer.
 */
public abstract class RastarTestAbs {

    /**
     * @param eventName the submit type of the role event (create, enter, up_level, update)
     * @param response  the server's raw answer
     */
    public abstract void notifyRoleResultChange(String eventName, String response);
}
