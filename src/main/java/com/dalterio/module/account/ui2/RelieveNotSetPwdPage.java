/*
 * Shows the unbind screen for an account that has no password yet. Its single button sends the
 * static pwd to AccountPresenter.requestAccount. The presenter replies through onThirdPartyLogin,
 * which passes the token and a "Third" flag to AccountPasswordChangePage through its static fields
 * and opens change_pwd. Because pwd is static, every instance shares it; this class only reads it
 * and clears it.
 */
package com.dalterio.module.account.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.account.IAccountPresenter;
import com.dalterio.module.account.contract.account.IAccountView;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.account.bean.BindInfo;
import com.dalterio.module.account.presenter.AccountPresenter;
import com.dalterio.module.ui.base.BaseView;

public class RelieveNotSetPwdPage extends BaseView implements IAccountView {

    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView setPwdButton;

    private IAccountPresenter accountPresenter;

    /**
     * Public and static so that it can be assigned from outside this class; here it is read only
     * by the button handler and cleared only by onDestroy.
     */
    public static String pwd;

    /**
     * 解绑未设置密码页构造器
     * @param pageRouter 页面实例
     */
    public RelieveNotSetPwdPage(PageRouter pageRouter) {
        super(pageRouter);

        setPresenter(new AccountPresenter(activity, this));
    }

    /**
     * 跳转页面到指定的页面
     *
     * @param targetPage 页面
     */
    private void navigateTo(String targetPage) {
        host.showPage(targetPage);
    }

    @Override
    protected void loadData() {

        // The presenter is started before the button can send a request.
        accountPresenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack(true);
            }
        });

        // Uses the same title string as RelieveSuccessPage.
        titleView.setText(ResourceUtils.f("rsdk_fw_account_associated", activity));

        setPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever pwd holds at tap time, which is null if nothing set it or if a
                // previous instance was destroyed.
                accountPresenter.requestAccount(pwd);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cleared first so a later instance cannot pick up a stale value.
        pwd = null;
        accountPresenter.release();
    }

    @Override
    public void setPresenter(IAccountPresenter presenter) {
        accountPresenter = presenter;
    }

    @Override
    protected View createContentView() {

        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.d("rsdk_fw_account_relieve_not_set_pwd", activity), null);

        backLayout = (RelativeLayout)rootView.findViewById(ResourceUtils.j("rsdk_fw_header_back_rl", activity));
        titleView  = (TextView)rootView.findViewById(ResourceUtils.j("rsdk_fw_header_title_tv", activity));
        // The view is cast to Button but stored in a TextView field; the handler below needs only
        // setOnClickListener.
        setPwdButton = (Button)rootView.findViewById(ResourceUtils.j("rsdk_fw_account_relieve_set_pwd", activity));

        return rootView;
    }

    @Override
    public void onThirdPartyLogin(String token, String message) {
        // The token is stored as AccountPasswordChangePage's verifyCode, and "Third" marks the login
        // type, before switching to the change_pwd page.
        AccountPasswordChangePage.verifyCode = token;
        AccountPasswordChangePage.sourceFlag = "Third";
        navigateTo("change_pwd");
    }

    /**
     * Except for onThirdPartyLogin, none of the presenter callbacks do anything on this page.
     */
    @Override
    public void onBindInfo(BindInfo info) {

    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onVerifyResult(boolean isPwdEmpty, String pwd) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onBindChanged(BindInfo info) {

    }

    @Override
    public void onWarning(String msg) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFailed(String errorMsg) {

    }

    @Override
    public void onToast(String toast) {

    }

    @Override
    public void onWarningMessage(String message) {

    }

    @Override
    public void onInfoMessage(String message) {

    }
}
