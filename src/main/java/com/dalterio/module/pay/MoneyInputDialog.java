/*
 * Shows a dialog where the user types a whole amount and either confirms or cancels it, reporting
 * the outcome through InputCallback. onCreateView inflates the layout by resource name and keeps
 * references to the input and the two buttons. setUiBeforeShow relies on those references to wire
 * the buttons, so it has to run after the view is created. Confirm reaches the callback only for
 * amounts from 1 to 100000.
 */
package com.dalterio.module.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

public class MoneyInputDialog extends BaseDialog<MoneyInputDialog> {

	private EditText amountInput;
	private Button confirmButton;
	private Button cancelButton;
	private InputCallback listener;
	
	public MoneyInputDialog(Context context,InputCallback listener) {
		super(context, true);
		this.listener = listener;
	}

	@Override
	public View onCreateView() {
		View mView = LayoutInflater.from(mContext).inflate(
				ResourceUtils.getLayoutId("rsdk_pay_select_money_layout", mContext),
				null);
		amountInput = (EditText) mView.findViewById(ResourceUtils.getViewId(
				"rsdk_pay_sml_input_et", mContext));
		confirmButton = (Button) mView.findViewById(ResourceUtils.getViewId(
				"rsdk_pay_sml_confirm_btn", mContext));
		cancelButton = (Button) mView.findViewById(ResourceUtils.getViewId(
				"rsdk_pay_sml_cancel_btn", mContext));
		
		// Touching outside the dialog does nothing, but the back key still cancels it, which goes
		// through the listener below to onCancelled.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(true);
		
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(listener != null){
					listener.onCancelled();
				}
			}
		});
		
		return mView;
	}

	@Override
	public void setUiBeforeShow() {

		amountInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback receives this trimmed text, not the parsed number, so "0050" passes
				// the checks as 50 but is delivered as "0050".
				String moneyStr = amountInput.getText().toString().trim();
				
				try {
					// Text beyond int range, such as 99999999999, throws NumberFormatException, so
					// it gets the same invalid-amount toast as text that is not a number.
					int moneyInt = Integer.parseInt(moneyStr);
					if(moneyInt < 0){
						InputUtils.showToast(mContext, "请输入正常金额！");
						return;
					}
					if(moneyInt == 0){
						InputUtils.showToast(mContext, "当前金额为0！");
						return;
					}if(moneyInt > 100000){
						InputUtils.showToast(mContext, "当前金额大于十万！");
						return;
					}
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
					InputUtils.showToast(mContext, "请输入正常金额！");
					return;
				}
				
				if(listener != null){
					listener.onConfirmed(moneyStr);
				}
				dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onCancelled();
				}
				dismiss();
			}
		});
	}
	
	
	public interface InputCallback{
		public void onConfirmed(String money);
		public void onCancelled();
	}
	
}
