/*
 * Shows the confirmation after an account is unbound. Both the back row and the confirm button run
 * backToAccount. That method drops three pages from the host's page stack and then opens
 * account_associated, so leaving this page skips the intermediate unbind pages instead of
 * returning to them. The AccountPresenter is started and released, but this page makes no
 * requests, and every IAccountView callback is empty.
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

public class RelieveSuccessPage extends BaseView implements IAccountView {

    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView confirmButton;

    private IAccountPresenter accountPresenter;

    /**
     * 解绑成功页构造器
     * @param pageRouter 页面实例
     */
    public RelieveSuccessPage(PageRouter pageRouter) {
        super(pageRouter);

        // The presenter is created only to satisfy IAccountView; this page sends it no requests.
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

        // Started here and released in onDestroy, with no request in between.
        accountPresenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row runs the same stack cleanup as the confirm button instead of a
                // plain goBack.
                backToAccount();
            }
        });

        titleView.setText(ResourceUtils.f("rsdk_fw_account_associated", activity));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToAccount();
            }
        });
    }

    /**
     * 移出页面栈顶的三个页面后回到关联账号页
     */
    private void backToAccount() {

        // The count is fixed at three and is not checked against the stack size, so the result
        // depends on this page always being reached through the same number of pages.
        host.pageStack.pop();
        host.pageStack.pop();
        host.pageStack.pop();

        // After the pops, account_associated is shown on top of whatever pages remain.
        navigateTo("account_associated");
    }

    @Override
    public void onDestroy() {
        // Releases the presenter created in the constructor.
        accountPresenter.release();
    }

    @Override
    public void setPresenter(IAccountPresenter presenter) {
        accountPresenter = presenter;
    }

    @Override
    protected View createContentView() {

        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.d("rsdk_fw_account_relieve_success", activity), null);

        backLayout = (RelativeLayout)rootView.findViewById(ResourceUtils.j("rsdk_fw_header_back_rl", activity));
        titleView  = (TextView)rootView.findViewById(ResourceUtils.j("rsdk_fw_header_title_tv", activity));
        confirmButton = (Button)rootView.findViewById(ResourceUtils.j("rsdk_fw_account_relieve_confirm", activity));

        return rootView;
    }

    /**
     * None of the presenter callbacks do anything on this page.
     */
    @Override
    public void onBindInfo(BindInfo info) {

    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onThirdPartyLogin(String token, String message) {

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
