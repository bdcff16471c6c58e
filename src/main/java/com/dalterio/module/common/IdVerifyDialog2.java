/*
 * Shows a real-name check that collects a name and an ID number and sends them with
 * SdkConfig.userToken through ChannelRequests.submitRealName. onCreateView inflates the layout,
 * binds every view by resource name and fixes cancelability from mustVerify. setUiBeforeShow then
 * resets those views and attaches all listeners, so it depends on onCreateView having bound them.
 * The caller's listener hears onSwitchAccount when the user leaves for another account, and
 * onCancel both on a back-key cancel and after a successful check.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.msdk.network.ChannelRequests;

public class IdVerifyDialog2 extends BaseDialog<IdVerifyDialog2> {

	private RelativeLayout contentLayout;
	private ImageButton switchAccountButton, clearNameButton, clearIdButton,closeButton;
	private ImageView nameIcon, idIcon, nameErrorIcon, idErrorIcon;
	private EditText nameInput, idInput;
	private TextView nameWarningText, nameErrorText, idWarningText, idErrorText;
	private Button verifyButton;
	private RelativeLayout authCodeLayout, phoneLayout;
	private LinearLayout agreementLayout;

	/**
	 * When true, the back key cannot close the dialog and the close button stays hidden, so only a
	 * successful check or the switch-account button closes it.
	 */
	private boolean mustVerify;
	/**
	 * May be null; every call site checks before use.
	 */
	private OnVerifyListener listener;
	
	public interface OnVerifyListener {
		public void onSwitchAccount();
		public void onCancel();
	}


	public IdVerifyDialog2(Context context, boolean mustVerify, OnVerifyListener listener) {
		super(context, true);
		this.mustVerify = mustVerify;
		this.listener = listener;
	}
	@Override
	public void  dismiss(){
		super.dismiss();
	}

	@Override
	public View onCreateView() {
		// Layout and view ids are resolved at run time from resource names through ResourceUtils,
		// so a renamed resource breaks this lookup rather than the build.
		int mainLayout = ResourceUtils.getLayoutId("rsdk_common_id_verify_layout", mContext);
		View root = LayoutInflater.from(mContext).inflate(mainLayout,null);
		contentLayout = root.findViewById(ResourceUtils.getId("rsdk_common_iv_content_rl",mContext));

		switchAccountButton = (ImageButton) root.findViewById(ResourceUtils.getId("rsdk_common_iv_switch_account", mContext));
		nameInput = (EditText) root.findViewById(ResourceUtils.getId("rsdk_common_vi_name_input_et", mContext));
		nameIcon = (ImageView) root.findViewById(ResourceUtils.getId("rsdk_common_vi_name_icon_img", mContext));
		clearNameButton = (ImageButton) root.findViewById(ResourceUtils.getId("rsdk_common_vi_name_clear_ibtn", mContext));
		nameErrorIcon = (ImageView) root.findViewById(ResourceUtils.getId("rsdk_common_vi_name_error_img", mContext));
		nameWarningText = (TextView) root.findViewById(ResourceUtils.getId("rsdk_common_vi_name_error_wye_tv", mContext));
		nameErrorText = (TextView) root.findViewById(ResourceUtils.getId("rsdk_common_vi_name_error_tv", mContext));
		idInput = (EditText) root.findViewById(ResourceUtils.getId("rsdk_common_vi_id_input_et", mContext));
		idIcon = (ImageView) root.findViewById(ResourceUtils.getId("rsdk_common_vi_id_icon_img", mContext));
		clearIdButton = (ImageButton) root.findViewById(ResourceUtils.getId("rsdk_common_vi_id_clear_ibtn", mContext));
		idErrorIcon = (ImageView) root.findViewById(ResourceUtils.getId("rsdk_common_vi_id_error_img", mContext));
		idWarningText = (TextView) root.findViewById(ResourceUtils.getId("rsdk_common_vi_id_error_wye_tv", mContext));
		idErrorText = (TextView) root.findViewById(ResourceUtils.getId("rsdk_common_vi_id_error_tv", mContext));
		verifyButton = (Button) root.findViewById(ResourceUtils.getId("rsdk_common_vi_verify_now_btn", mContext));
		authCodeLayout = (RelativeLayout) root.findViewById(ResourceUtils.getId("rsdk_common_vi_authcode_rl", mContext));
		phoneLayout = (RelativeLayout) root.findViewById(ResourceUtils.getId("rsdk_common_vi_phone_rl", mContext));
		agreementLayout = (LinearLayout) root.findViewById(ResourceUtils.getId("rsdk_common_vi_user_agreement_ll", mContext));
		closeButton = (ImageButton) root.findViewById(ResourceUtils.getId("rsdk_common_iv_title_close", mContext));

		// Touches outside never close the dialog, whatever mustVerify is.
		setCanceledOnTouchOutside(false);
		if (mustVerify){
			setCancelable(false);
		}else{
			setCancelable(true);

		}
		// Runs only on a real cancel (the back key when cancelable), not on dismiss(), so
		// switching account does not reach the listener's onCancel this way.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(listener!=null)
				 listener.onCancel();
			}
		});

		return root;
	}


	@Override
	public void setUiBeforeShow() {
		// The error icons and texts start hidden and nothing here shows them again. The auth-code,
		// phone and agreement rows are hidden too, which is why verifyIdentity is always called
		// with null authcode, phone and source.
		nameErrorIcon.setVisibility(View.GONE);
		idErrorIcon.setVisibility(View.GONE);
		nameWarningText.setVisibility(View.GONE);
		nameErrorText.setVisibility(View.GONE);
		idWarningText.setVisibility(View.GONE);
		idErrorText.setVisibility(View.GONE);
		authCodeLayout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.GONE);
		agreementLayout.setVisibility(View.GONE);

		switchAccountButton.setVisibility(View.VISIBLE);

		// With the close button gone, the back key (when mustVerify is false) is the only cancel
		// path.
		closeButton.setVisibility(View.GONE);
		switchAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is closed first, so it is already gone when the listener starts the
				// account switch.
				dismiss();
				if(listener!=null)
				    listener.onSwitchAccount();
			}
		});

		nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
		// Clearing on every setup means a re-shown dialog starts with empty fields.
		nameInput.getText().clear();
		nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					nameIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_user_select",mContext));
					clearNameButton.setVisibility(View.VISIBLE);
				}else{
					nameIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_user",mContext));
					clearNameButton.setVisibility(View.GONE);
				}

			}
		});
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Outside realNameMode "2", the button is enabled only while both fields hold
				// text. For example, name "A" with an empty ID gives length 0, so it is disabled.
				// In mode "2", typing never changes the button state.
				if(!SdkConfig.realNameMode.equals("2")) {
				if (nameInput.getText().length() == 0 || idInput.getText().length() == 0) {
					verifyButton.setEnabled(false);
				} else {
					verifyButton.setEnabled(true);
				}
			}
				// Shown on every edit, even one that empties the field; the focus listener hides
				// it again on focus loss.
				clearNameButton.setVisibility(View.VISIBLE);

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		clearNameButton.setVisibility(View.GONE);
		clearNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nameInput.getText().clear();
				nameInput.requestFocus();

			}
		});
		// A text input class rather than a number class, so letters as well as digits can be
		// typed.
		idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		idInput.getText().clear();
		idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					idIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_id_select",mContext));
					clearIdButton.setVisibility(View.VISIBLE);
				}else{
					idIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_id",mContext));
					clearIdButton.setVisibility(View.GONE);
				}
			}
		});

		idInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				// Same enabling rule as the name watcher; getText here already holds the new text.
				if(!SdkConfig.realNameMode.equals("2")) {
				if (nameInput.getText().length() == 0 || idInput.getText().length() == 0) {
					verifyButton.setEnabled(false);
				} else {
					verifyButton.setEnabled(true);
				}
			}
				clearIdButton.setVisibility(View.VISIBLE);
			}


			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		clearIdButton.setVisibility(View.GONE);
		clearIdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				idInput.getText().clear();
				idInput.requestFocus();
			}
		});

		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both values are trimmed, so whitespace-only input such as "  " becomes "" and
				// gets a toast; no request is sent.
				String realname = nameInput.getText().toString().trim();
				if (TextUtils.isEmpty(realname)) {
					showToast("请输入您的姓名！");
					return;
				}
				String idNumber = idInput.getText().toString().trim();
				if (TextUtils.isEmpty(idNumber)) {
					showToast("请输入您的身份证号！");
					return;
				}
				verifyIdentity(realname,idNumber,null,null,null);
			}
		});
		// Keeps the keyboard from switching to the full-screen extract editor, for example in
		// landscape.
		nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		idInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * SdkConfig.userToken is read at each call, not when the dialog was built.
	 */
	private void verifyIdentity(String realname, String idNumber,String authcode,String phone,String source) {
		ChannelRequests.submitRealName(mContext, SdkConfig.userToken,realname, idNumber,authcode, phone, source,new JsonCallback() {
			@Override
			public void handleFail(int code, String message) {
				// On failure the server message is toasted and the dialog stays open, so the user
				// can correct the input and retry.
				showToast(message);
			}

			@Override
			public void onBusinessSuccess(ApiResponse response) {
				// Success reports through onCancel, the same callback used for back-cancel.
				dismiss();
				// Dismissing before notifying means the listener runs with the dialog already
				// closed.
				if(listener!=null)
				listener.onCancel();
				showToast("认证成功！");
			}
		});
	}


	private void showToast(String msg) {
		ToastUtils.showShort(mContext, msg);
	}
}
