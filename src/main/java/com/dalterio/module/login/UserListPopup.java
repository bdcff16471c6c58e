/*
 * Shows saved accounts in a PopupWindow below an anchor view, one row per account. Each row shows
 * the name, an optional last-login time, a check mark on the account stored as current, and a
 * delete button that asks for confirmation. The constructor builds the ListView, the adapter and
 * the popup together, and showAt then opens the popup, or closes it when it is already open. The
 * popup and its adapter work on one shared ArrayList, so deletions from a row's dialog change what
 * showAt sees. Tap, long press, delete and dismiss results all reach the owner through Listener.
 */
package com.dalterio.module.login;

import android.app.Activity;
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
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.TimeFormatter;
import com.dalterio.module.common.ConfirmDialog;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

import java.util.ArrayList;

/**
 * Row binding also reads AccountStore for the current account and formats login times
 * asynchronously, so the context given here must be an Activity.
 */
public class UserListPopup {

    private ListView listView;
    private Context context;
    /**
     * Package-visible popup built in initView; its dismiss listener forwards every close to
     * Listener.onDismiss, whatever caused the close.
     */
    PopupWindow popupWindow;
    private UserAdapter adapter;
    private int width;
    /**
     * Every call site checks for null, so a popup without a listener still shows rows and deletes
     * accounts.
     */
    Listener listener;
    /**
     * Shared by reference with the adapter; onConfirm removes entries from this same list.
     */
    private ArrayList<AccountInfo> items;
    /**
     * If set, delete icons are hidden during binding and are never shown again for this popup.
     */
    private boolean hideDelete;
    private int height;

    /**
     * onAccountDeleted receives the first remaining account after a deletion, not the deleted one.
     */
    public interface Listener {
        void onDismiss();

        void onAccountSelected(AccountInfo accountInfo);

        void onAccountDeleted(AccountInfo accountInfo);
    }

    /**
     * Fields are set before initView, because initView needs items for the adapter and height for
     * the popup size.
     */
    public UserListPopup(Context context, int width, int height, ArrayList<AccountInfo> items, boolean hideDelete,
                         final Listener listener) {
        this.context = context;
        this.items = items;
        this.hideDelete = hideDelete;
        this.height = height;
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
        listView.setSelector(new ColorDrawable(0x0000000));
        listView.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_account_pop_bg", context));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The listener hears the selection before the dismiss, so onAccountSelected always
                // runs ahead of onDismiss.
                if (UserListPopup.this.listener != null) {
                    // 点击其它用户
                    AccountInfo account = items.get(position);
                    UserListPopup.this.listener.onAccountSelected(account);
                }
                if (popupWindow != null)
                    popupWindow.dismiss();

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // A long press behaves like a tap, here guarded against a null list. Returning
                // true consumes the event so no second selection comes from onItemClick.
                if (UserListPopup.this.listener != null && items != null)
                    UserListPopup.this.listener.onAccountSelected(items.get(i));
                if (popupWindow != null)
                    popupWindow.dismiss();

                return true;
            }
        });
        // The popup wraps the list at the caller's width and height.
        popupWindow = new PopupWindow(listView, width, height, true);
        // An empty ColorDrawable background lets the outside-touchable setting dismiss the popup
        // on a touch outside.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        adapter = new UserAdapter(context, items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (UserListPopup.this.listener != null) {
                    UserListPopup.this.listener.onDismiss();
                }
            }
        });

    }

    /**
     * Positions double as item ids, so ids change after a deletion.
     */
    class UserAdapter extends BaseAdapter {
        Context context;
        ArrayList<AccountInfo> items;

        public UserAdapter(Context context, ArrayList<AccountInfo> items) {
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
         * Inflates and caches child views only for new rows. On every call it resets the optional
         * views and rebinds the name, time, check mark and delete handler for the position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        ResourceUtils.getLayoutId("rsdk_user_item_layout", context), null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(ResourceUtils.getViewId("rsdk_user_item_icon", context));
                holder.nameText = (TextView) convertView
                        .findViewById(ResourceUtils.getViewId("rsdk_user_item_text_uname", context));
                holder.timeText = (TextView) convertView
                        .findViewById(ResourceUtils.getViewId("rsdk_user_item_time_uname", context));
                holder.checkIcon = (ImageView) convertView
                        .findViewById(ResourceUtils.getViewId("rsdk_user_item_iv", context));
                holder.deleteIcon = (ImageView) convertView
                        .findViewById(ResourceUtils.getViewId("rsdk_user_item_extends_ibtn", context));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The check mark and time start hidden on each bind, so a recycled row never keeps the
            // previous account's state; later steps turn them on only when they apply.
            holder.checkIcon.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
            String name = items.get(position).getName();
            // Only an 11-character name that FileUtils treats as a phone number is formatted and
            // shown with the phone icon; any other name is shown as is with the person icon.
            if (FileUtils.isPhoneNumber(name) && name.length() == 11) {
                holder.nameText.setText(FileUtils.formatPhone(name));
                holder.icon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_phone_light", context));
            } else {
                holder.nameText.setText(name);
                holder.icon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_red_people", context));
            }
            // Only a positive last-login time is formatted. TimeFormatter answers through a
            // callback, and the text is posted to the UI thread. That casts context to Activity,
            // which throws ClassCastException for any other context.
            if (items.get(position).getLastLoginTime()>0) {
                TimeFormatter.format(context, items.get(position).getLastLoginTime(), new TimeFormatter.Callback() {
                    @Override
                    public void onFormatted(final String time) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.timeText.setVisibility(View.VISIBLE);
                                holder.timeText.setText(time);
                            }
                        });
                    }
                });
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
            // The current account is looked up on each bind and matched by name, so a
            // notifyDataSetChanged moves the check mark after the stored current account changes.
            // With no current account, no row is checked.
            AccountInfo current = AccountStore.getCurrentAccount(context);
            if (current == null) {
                holder.checkIcon.setVisibility(View.GONE);
            } else {
                boolean isCurrent = items.get(position).getName().equals(current.getName());
                if (isCurrent) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
            }

            // The close image is set on every bind, before the hideDelete check can hide it.
            holder.deleteIcon.setImageResource(ResourceUtils.getResId("rsdk_user_close", "drawable", context));
            if (hideDelete) {
                holder.deleteIcon.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind, so position always refers to the row's
            // current account.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs that the delete confirmation is about to appear.
                    TrackReporter.trackSessionNode(context, ActivityUtils.getPageId(context), "sdkDot",
                            "sdkDot", "show_sure_delete_index", "", "", true,
                            DotConstants.DotConfig.extras.get("show_sure_delete_index"));
                    ConfirmDialog confirm=new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The account is read before removal, because items.remove shifts
                            // later entries down one place.
                            boolean isCurrent = items.get(position).isCurrent();
                            if (isCurrent) {
                                AccountStore.removeAccount(context, items.get(position));
                                items.remove(position);
                            } else {
                                AccountStore.removeAccount(context, items.get(position));
                                items.remove(position);
                            }
                            // An empty list after the removal clears saved account data and closes
                            // the popup, which fires onDismiss. Otherwise the rows refresh and the
                            // owner receives the new first account. For example, removing position
                            // 0 from [A, B] leaves [B], and B is passed to onAccountDeleted.
                            int size = items.size();
                            if (size == 0) {
                                AccountStorage.clearSavedAccount(context);
                                // Dismissing fires onDismiss, and the check skips the call if the
                                // popup has already closed.
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            } else {
                                UserAdapter.this.notifyDataSetChanged();
                                if (listener != null) {
                                    listener.onAccountDeleted(items.get(0));
                                }
                            }

                            // Logs the confirmed deletion after every update above has finished.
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
            private ImageView icon;
            private TextView nameText;
            private TextView timeText;
            private ImageView checkIcon;
            private ImageView deleteIcon;
        }
    }


    /**
     * The anchor must already be laid out, because its window location and height place the popup.
     */
    public void showAt(View view, int xOffset, int yOffset) {
        // An empty list or an already showing popup dismisses it instead
        if (popupWindow == null || items == null || items.size() == 0 || popupWindow.isShowing()) {
            // Calling showAt while the popup is open closes it, so the method toggles, and
            // onDismiss still fires.
            if (popupWindow != null)
                popupWindow.dismiss();
            return;
        }
        // On API 24 and later, the popup's left edge lines up with the anchor and its top sits at
        // the anchor's bottom plus yOffset. For example, an anchor at y 300 with height 40 and
        // yOffset 8 gives y 348. Earlier versions use showAsDropDown with no offsets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getLocationInWindow writes the anchor's top-left x and y, measured within its
            // window, into this two-element array.
            int[] location = new int[2];
            view.getLocationInWindow(location);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight() + yOffset);
        } else {
            popupWindow.showAsDropDown(view);
        }
    }

}
