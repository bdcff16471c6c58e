package com.dalterio.module.account.contract.extrainfo;

/**
 * 个人资料：读取与修改性别、生日、地区
 */
public interface ExtraInfoPresenter {

    void attach();

    void loadDetail();

    /** @param sex "1"男 "2"女 */
    void updateSex(String sex);

    /** @param birth yyyy-MM-dd */
    void updateBirthday(String birth);

    /** @param area 国家,省,市 */
    void updateArea(String area);

    void detach();

    default void requestProfile() {
        loadDetail();
    }

    default void updateAddress(String area) {
        updateArea(area);
    }
}
