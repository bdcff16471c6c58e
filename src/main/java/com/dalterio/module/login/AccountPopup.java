/*
 * Shows the saved accounts as a dropdown list in a PopupWindow anchored below a view, where the
 * user can pick an account or delete one after a confirmation dialog. The constructor builds the
 * list, its adapter and the popup in one pass, so showAt works as soon as construction returns.
 * The outer class and its adapter hold the same ArrayList, so a deletion made from a row shrinks
 * the list that showAt later checks for emptiness. Events reach the owner through Listener:
 * selection and deletion come from the rows, and onDismiss comes from every close of the popup.
 */
package com.dalterio.module.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.common.ConfirmDialog;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

import java.util.ArrayList;

/**
 * 多账号弹窗
 */

public class AccountPopup {

    private ListView listView;
    private Context context;
    /**
     * Package-visible popup, created once in initView; its dismiss listener turns every close into
     * Listener.onDismiss. That covers a selection, deleting the last account, a showAt toggle and
     * a touch outside.
     */
    PopupWindow popupWindow;
    private AccountAdapter adapter;
    private int width;
    /**
     * Package-visible receiver of popup events; each call site checks it for null, so a null
     * listener still gives a popup that displays and deletes.
     */
    Listener listener;
    /**
     * This is the caller's list itself, not a copy: the adapter keeps the same reference, so rows
     * removed in onConfirm also disappear here.
     */
    private ArrayList<AccountInfo> items;
    /**
     * When true, each row's delete icon is set GONE during binding; nothing sets it visible again,
     * so the flag holds for the popup's whole life.
     */
    private boolean hideDelete;
    private int height;

    /**
     * onAccountSelected fires on a tap or long press, onAccountDeleted after a confirmed delete
     * that leaves accounts behind, and onDismiss on every close.
     */
    public interface Listener {
        void onDismiss();

        void onAccountSelected(AccountInfo accountInfo);

        void onAccountDeleted(AccountInfo accountInfo);
    }

    /**
     * Stores items and height before initView, because initView builds the adapter from items and
     * sizes the popup with height.
     */
    public AccountPopup(Context context, int width,int height, ArrayList<AccountInfo> items, boolean hideDelete,
                        final Listener listener) {
        this.context = context;
        this.items = items;
        this.hideDelete=hideDelete;
        this.height=height;
        initView(width, listener);
    }

    private void initView(int width, final Listener listener) {
        this.width = width;
        this.listener = listener;
        listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(0xffffffff);
        listView.setFocusable(false);
        listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
        listView.setDividerHeight(1);
        // A fully transparent selector removes the pressed highlight from rows.
        listView.setSelector(new ColorDrawable(0x0000000));
        listView.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_account_pop_bg", context));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    // The listener hears the selection before the dismiss, so onAccountSelected
                    // always runs ahead of onDismiss.
                    if (AccountPopup.this.listener != null) {
                        // 点击其它用户
                        AccountInfo account = items.get(position);
                        AccountPopup.this.listener.onAccountSelected(account);
                    }
                    if (popupWindow != null)
                        popupWindow.dismiss();

            }
        });
        // A long press does the same as a tap; returning true consumes the event so onItemClick
        // does not also fire and select the account twice.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                    if (AccountPopup.this.listener != null)
                        AccountPopup.this.listener.onAccountSelected(items.get(i));
                    if (popupWindow != null)
                        popupWindow.dismiss();
                
                return true;
            }
        });
        popupWindow = new PopupWindow(listView, width, height, true);
        // The non-null background, together with outside-touchable, lets a touch outside the list
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        adapter = new AccountAdapter(context, items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Every dismiss path passes through here, so the owner always hears about a close exactly
        // once per dismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (AccountPopup.this.listener != null) {
                    AccountPopup.this.listener.onDismiss();
                }
            }
        });

    }

    /**
     * Item ids are list positions, so they shift down when a row above them is deleted.
     */
    class AccountAdapter extends BaseAdapter {
        Context context;
        ArrayList<AccountInfo> items;

        public AccountAdapter(Context context, ArrayList<AccountInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row is inflated only when no recycled view is passed, and its children are cached in a
         * ViewHolder tag. Every call then rebinds the name, icon and delete handler for this
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        ResourceUtils.getLayoutId("rsdk_user_account_pop_item_layout", context), null);
                holder = new ViewHolder();
                holder.contentLayout = (RelativeLayout) convertView
                        .findViewById(ResourceUtils.getViewId("rsdk_user_api_content_rl", context));
                holder.nameIcon = (ImageView) convertView
                        .findViewById(ResourceUtils.getViewId("rsdk_user_api_name_img", context));
                holder.nameText = (TextView) convertView
                        .findViewById(ResourceUtils.getViewId("rsdk_user_api_name_tv", context));
                holder.deleteIcon = (ImageView) convertView
                        .findViewById(ResourceUtils.getViewId("rsdk_user_api_del_img", context));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = items.get(position).getName();
            holder.nameText.setText(name);
            // An 11-character name that FileUtils accepts as a phone number is shown formatted
            // with the phone icon, replacing the raw text set above. Any other name keeps its raw
            // text and gets the person icon.
            if (FileUtils.isPhoneNumber(name) && name.length()==11) {
                holder.nameText.setText(FileUtils.formatPhone(name));
                holder.nameIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_phone_light", context));
            }else{
                holder.nameIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_red_people", context));
            }

            if (hideDelete) {
                holder.deleteIcon.setVisibility(View.GONE);
            }
            // A new handler is attached on each bind, so a recycled row deletes the position it
            // currently shows.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records that the delete confirmation was shown, before the dialog opens.
                    TrackReporter.trackSessionNode(context, ActivityUtils.getPageId(context), "sdkDot",
                            "sdkDot", "show_sure_delete_index", "", "", true,
                            DotConstants.DotConfig.extras.get("show_sure_delete_index"));
                    ConfirmDialog confirm=new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {

                            // The account is read while it is still at position, because
                            // items.remove shifts the later rows down.
                            boolean isCurrent = items.get(position).isCurrent();
                            if (isCurrent) {
                                AccountStore.removeAccount(context, items.get(position));
                                items.remove(position);
                            } else {
                                AccountStore.removeAccount(context, items.get(position));
                                items.remove(position);
                            }
                            // Size is read after the removal. If the list is now empty, saved
                            // account data is cleared and the popup closes. Otherwise the rows are
                            // rebuilt and the owner is given the first remaining account. Example:
                            // deleting B at position 1 from [A, B, C] leaves [A, C], and
                            // onAccountDeleted receives A, not B.
                            int size = items.size();
                            if (size == 0) {
                                AccountStorage.clearSavedAccount(context);
                                // Dismissing fires onDismiss, and the check skips the call if the
                                // popup has already closed.
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            } else {
                                AccountAdapter.this.notifyDataSetChanged();
                                if (listener != null) {
                                    listener.onAccountDeleted(items.get(0));
                                }
                            }
                            // Records the confirmed deletion after the store, the list and the
                            // owner have been updated.
                            TrackReporter.trackSessionNode(context, ActivityUtils.getPageId(context), "sdkDot",
                                    "sdkDot", "click_sure_delete_yes", "", "", true,
                                    DotConstants.DotConfig.extras.get("click_sure_delete_yes"));
                        }

                        @Override
                        public void onCancel() {
                            TrackReporter.trackSessionNode(context, ActivityUtils.getPageId(context), "sdkDot",
                                    "sdkDot", "click_sure_delete_no", "", "", true,
                                    DotConstants.DotConfig.extras.get("click_sure_delete_no"));
                        }
                    });
                    confirm.show();

                }
            });
            return convertView;
        }

        private class ViewHolder {
            private RelativeLayout contentLayout;
            private ImageView nameIcon;
            private TextView nameText;
            private ImageView deleteIcon;
        }
    }


    /**
     * The anchor must already be laid out, because its window position and height decide where the
     * popup goes.
     */
    public void showAt(View view, int xOffset, int yOffset) {
        // An empty list or an already showing popup dismisses it instead
        if (popupWindow == null || items == null || items.size() == 0 || popupWindow.isShowing()) {
            // Calling showAt while the popup is open closes it, so the method acts as a toggle and
            // onDismiss still fires.
            if (popupWindow != null)
                popupWindow.dismiss();
            return;
        }
        // From API 24 on, the popup is placed in window coordinates: x is the anchor's left edge
        // and y is its bottom edge plus yOffset. For example, an anchor at (40, 200) with height
        // 50 and yOffset 10 puts the popup at (40, 260). Older versions use showAsDropDown under
        // the anchor with no offsets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getLocationInWindow fills this array with the x and y of the anchor's top-left
            // corner within its window.
            int[] location = new int[2];
            view.getLocationInWindow(location);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight() + yOffset);
        } else {
            popupWindow.showAsDropDown(view);
        }
    }

}
