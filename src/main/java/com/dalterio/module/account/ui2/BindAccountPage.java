/*
 * Collects the account name to bind, asks the presenter whether that account exists, and routes to
 * the page for registered or unregistered accounts. createContentView inflates the layout and
 * caches its widgets, and loadData then uses those cached references. loadData attaches the
 * presenter and wires the listeners. The Next button trims the input, keeps it in inputAccount and
 * calls presenter.verifyCode. The answer comes back through onAccountChecked, which copies
 * inputAccount into the static account field of BindRegisteredPage or BindUnregisteredPage before
 * showing that page by its route key.
 */
package com.dalterio.module.account.ui2;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.bind.BindPresenter;
import com.dalterio.module.account.contract.bind.BindView;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.account.presenter.AccountBindPresenterImpl;
import com.dalterio.module.ui.base.BaseView;

/**
 * 输入要绑定的账号信息
 */

public class BindAccountPage extends BaseView implements BindView{

    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView tipsView, bindPhoneView;
    private ImageView accountIcon;
    private EditText accountInput;
    private ImageButton clearButton;
    private Button nextButton;

    /**
     * Assigned through setPresenter from the constructor, attached in loadData and detached in
     * onDestroy.
     */
    private BindPresenter presenter;
    /**
     * Last trimmed account sent to verifyCode. It is kept because onAccountChecked does not
     * receive the account but must pass it on to the next page.
     */
    private String inputAccount;

    public BindAccountPage(BasePage basePage) {
        super(basePage);
        // The presenter gets this page as its view, so its results return through the BindView
        // callbacks below.
        setPresenter(new AccountBindPresenterImpl(activity, this));
    }

    @Override
    protected View createContentView() {
        // The layout and every view id are looked up by name at runtime through ResourceUtils, and
        // the layout is inflated without a parent.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_bind_account", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv", activity));
        tipsView = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_tips", activity));
        accountIcon = (ImageView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_img", activity));
        accountInput = (EditText) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_et", activity));
        clearButton = (ImageButton) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_clear_ibtn", activity));
        nextButton = (Button) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_next_btn", activity));
        bindPhoneView = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_bind_phone_tv", activity));
        return view;
    }

    @Override
    protected void loadData() {
        presenter.attach();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backNotify.popPage(false);
            }
        });
        titleView.setText(ResourceUtils.getString("rsdk_fw_bind_account", activity));
        tipsView.setText(ResourceUtils.getString("rsdk_fw_bind_account_tips",activity));
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // The field is cleared before the text watcher is attached below, so this clear does not
        // change the Next button's enabled state. That state comes from the layout until the user
        // types.
        accountInput.getText().clear();
        clearButton.setVisibility(View.GONE);

        // While the field has focus it shows the selected icon and the clear button. Otherwise it
        // shows the plain icon and hides the button.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_user_select", activity));
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    accountIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_user", activity));
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the untrimmed length. A field holding only spaces enables Next, but the
                // click handler then trims it to empty and shows the error toast.
                int len = s.length();
                if(len == 0){
                    nextButton.setEnabled(false);

                }else{
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher above with length 0, which disables Next.
                accountInput.getText().clear();
            }
        });
        // Leaves this flow and shows the phone-binding route instead.
        bindPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PageRouter)backNotify).showPage("visitor_bind_phone");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden first, when it is open, whether or not validation
                // passes.
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, accountInput);
                }
                // Trimmed, so " abc " is checked and sent as "abc". Input made only of spaces
                // becomes empty and stops here with a toast.
                String account = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showErrorToast("请出入您的账号名！");
                    return;
                }
                inputAccount = account;
                // The "account" tag is passed with the name. The result arrives asynchronously in
                // onAccountChecked.
                presenter.verifyCode(account, "account");
            }
        });
    }

    @Override
    public void onDestroy() {
        presenter.detach();
    }

    @Override
    public void setPresenter(BindPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Binding is not done on this page, so both bind callbacks are left empty.
     */
    @Override
    public void onBindSuccess(String account, String message) {

    }

    @Override
    public void onBindError(String account, String message) {

    }

    @Override
    public void onAccountChecked(boolean error, boolean isExists, String message) {
        // When the check fails, the presenter's message is shown. Otherwise isExists chooses
        // between the registered and unregistered routes.
        if(error){
            showErrorToast(message);
        }else{
            if(isExists){
                // The static field is written before showPage, so the target page can read the
                // account when it loads.
                BindRegisteredPage.account = inputAccount;
                ((PageRouter)backNotify).showPage("visitor_bind_account_registered");
            }else{
                BindUnregisteredPage.account = inputAccount;
                ((PageRouter)backNotify).showPage("visitor_bind_account_unregistered");
            }
        }
    }

    /**
     * Presenter toasts are shown as error toasts on this page.
     */
    @Override
    public void onToast(String message) {
        showErrorToast(message);
    }

    /**
     * Info and warning messages are ignored on this page.
     */
    @Override
    public void onInfo(String message) {

    }

    @Override
    public void onWarning(String message) {

    }
}
