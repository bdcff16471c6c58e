package com.dalterio.module.forgetpwd;

import android.view.View;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.login.UserListPopup;
import com.dalterio.module.login.data.AccountStore;

/**
 * The dropdown arrow of the switch page: opens the list of saved accounts under the name field.
 * The list shows at most three rows; picking or deleting a row goes to AccountSelectListener.
 */
class ExtendsClickListener implements View.OnClickListener {
	final SwitchAccountView view;

	ExtendsClickListener(final SwitchAccountView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		if (view.getActivity() == null) {
			return;
		}
		view.userList = AccountStore.loadAccounts(view.getActivity());
		if (view.userList == null || view.userList.isEmpty()) {
			return;
		}
		view.mUserExtendsImageButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_extends_up", view.getActivity()));
		view.mUserNameLayout.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_et_down_bg", view.getActivity()));
		view.mUserListPopup = new UserListPopup(view.getActivity(), view.mUserNameLayout.getWidth(),
				view.mUserNameLayout.getHeight() * Math.min(view.userList.size(), 3), view.userList, false,
				new AccountSelectListener(this));
		view.mUserListPopup.showAt(view.mUserNameLayout, 0, 0);
	}
}
