/*
 * Runs a one-field screen to edit the user's nickname. loadData starts the NicknamePresenter and
 * wires the back, clear and save buttons. The save button checks the trimmed text and sends it to
 * the presenter. The presenter answers through onNickSaved, which updates MenuConfig and closes
 * the page, or through showError. createContentView must fill the view fields before loadData uses
 * them.
 */
package com.dalterio.module.account.ui2;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.nickname.NicknameContract;
import com.dalterio.module.account.contract.nickname.NicknameEditView;
import com.dalterio.module.floating.MenuConfig;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.account.presenter.NicknamePresenter;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

public class NicknameEditPage extends BaseView implements NicknameEditView {

    private NicknameContract nicknamePresenter;
    private RelativeLayout backLayout;
    private TextView titleText;
    private ImageButton clearButton;
    private EditText nickEdit;
    private Button saveButton;

    public NicknameEditPage(BasePage page) {
        super(page);
        // setPresenter is overridden, so this fills nicknamePresenter before loadData calls start
        // on it.
        this.setPresenter(new NicknamePresenter(activity, this));
    }

    @Override
    protected void loadData() {
        nicknamePresenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.popPage(true);
            }
        });
        titleText.setText(ResourceUtils.getString("rsdk_fw_setting_nick_name", activity));

        // Starts with an empty field each time the page loads. The field is plain single-line
        // text, not masked.
        nickEdit.getText().clear();
        nickEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickEdit.getText().clear();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard before validation, so the toast or loading view is not
                // covered.
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, nickEdit);
                }

                // Trimmed, so input made only of spaces is treated as empty and never sent.
                String nickname = nickEdit.getText().toString().trim();

                if (TextUtils.isEmpty(nickname)) {
                    showErrorToast("\u8bf7\u8f93\u5165\u60a8\u7684\u6635\u79f0\uff01");
                    return;
                }
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                        "sdkDot", "sdkDot", "account_name_button_save",
                        "", SdkConfig.channelCode, true, DotConfig.dotMap.get("account_name_button_save"));
                // The tracking event is sent before this call; the result comes back through
                // onNickSaved or showError.
                nicknamePresenter.saveNickname(nickname);
                showLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter so later replies no longer reach this page.
        nicknamePresenter.detach();
    }

    @Override
    public void setPresenter(NicknameContract presenter) {
        nicknamePresenter = presenter;
    }

    @Override
    protected View createContentView() {
        // Inflated with no parent, and views are looked up by resource name through ResourceUtils.
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_set_nick_name_layout", activity), null);
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv", activity));
        clearButton = (ImageButton) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_snn_clear_ibtn", activity));
        nickEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_snn_name_et", activity));
        saveButton = (Button) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_snn_save_btn", activity));
        return contentView;
    }

    @Override
    public void onNickSaved(String message, String config) {
        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                "sdkDot", "sdkDot", "account_name_done",
                "", SdkConfig.channelCode, true, DotConfig.dotMap.get("account_name_done"));
        // Replaces the shared MenuConfig.rawConfig with the config string returned by the
        // presenter, before the page is closed.
        MenuConfig.rawConfig = config;
        showErrorToast(message);
        // Closes the page right after the toast, using the same popPage(true) call as the back
        // button.
        presenter.popPage(true);
    }

    @Override
    public void showError(String message) {
        showErrorToast(message);
    }
}
