/*
 * Shows a grid of avatars and saves the one the user taps. loadData starts an AvatarPresenter and
 * requests the list; showAvatars stores it and builds an AvatarAdapter over it. A tap sends that
 * entry's url to saveAvatar. On success, onAvatarSaved reports the event, caches the url in
 * MenuConfig, reloads the host menu's avatar and goes back. The item click handler reads avatars,
 * so it depends on showAvatars having filled that list before any cell exists to tap.
 */
package com.dalterio.module.account.ui2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoaderManager;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.floating.MenuConfig;
import com.dalterio.module.account.contract.avatar.IAvatarPresenter;
import com.dalterio.module.account.contract.avatar.IAvatarView;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.account.model.AvatarInfo;
import com.dalterio.module.account.presenter.AvatarPresenter;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

import java.util.ArrayList;

public class AvatarPage extends BaseView implements IAvatarView {

    private RelativeLayout backLayout;
    private TextView titleView;
    private GridView avatarGrid;

    /**
     * Set by showAvatars and passed to the adapter, so a grid position indexes directly into this
     * list.
     */
    private ArrayList<AvatarInfo> avatars;

    private IAvatarPresenter avatarPresenter;

    public AvatarPage(PageRouter basePage) {
        super(basePage);
        setPresenter(new AvatarPresenter(activity, this));
    }

    @Override
    protected void loadData() {

        avatarPresenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack(true);
            }
        });

        titleView.setText(ResourceUtils.f("rsdk_fw_setting_avatar", activity));

        // FIX_COLUMN is 4, so, for example, 10 avatars fill rows of 4, 4 and 2.
        avatarGrid.setNumColumns(FIX_COLUMN);
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imageUrl = avatars.get(position).url;
                avatarPresenter.saveAvatar(imageUrl);
                // The loading shown here is hidden by onAvatarSaved or onError, both through
                // showMessage.
                showLoading();
            }
        });

        // 竖屏时需要将行间距加大
        int orientation = activity.getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            // Spacing is given in dp and converted to pixels for the device: 25 in portrait, 15
            // for landscape or any other orientation.
            avatarGrid.setVerticalSpacing(DensityUtils.dip2px(activity, 25.0F));
        }else{
            avatarGrid.setVerticalSpacing(DensityUtils.dip2px(activity, 15.0F));
        }
        // 去除指示框
        avatarGrid.setSelector(new ColorDrawable(0));

        // The list arrives in showAvatars, which hides this loading.
        avatarPresenter.requestAvatars();

        showLoading();
    }

    @Override
    public void onDestroy() {
        avatarPresenter.release();
    }

    @Override
    public void setPresenter(IAvatarPresenter presenter) {
        avatarPresenter = presenter;
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(activity)
                .inflate(ResourceUtils.d("rsdk_fw_set_avatar_layout", activity), null);
        backLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.j("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) rootView.findViewById(ResourceUtils.j("rsdk_fw_header_title_tv", activity));
        avatarGrid = (GridView) rootView.findViewById(ResourceUtils.j("rsdk_fw_sal_avatar_gv", activity));
        return rootView;
    }

    @Override
    public void showAvatars(ArrayList<AvatarInfo> avatars) {
        this.avatars = avatars;
        // A new adapter is built on each call, so a repeated reply replaces the grid's contents.
        avatarGrid.setAdapter(new AvatarAdapter(activity, this.avatars));
        hideLoading();
    }

    @Override
    public void onAvatarSaved(String jsonStr, String imageUrl) {
        TrackReporter.trackSessionNode(activity, ActivityUtils.getChannel(activity), "sdkDot", "sdkDot", "account_avatar_done", "", SdkConfig.appKey, true, DotConfig.buttonDots.get("account_avatar_done"));
        // The url is cached before the page closes, and the host menu is told to load the same
        // url.
        MenuConfig.cachedKey = imageUrl;
        showMessage(jsonStr);
        host.menuView.loadAvatar(imageUrl);
        // Leaves this page once the save has been reported.
        host.goBack(true);
    }

    @Override
    public void onError(String errorMsg) {
        showMessage(errorMsg);
    }

    static final int FIX_COLUMN = 4;

    /**
     * Grid adapter over the avatar list. It reuses cell views through a ViewHolder kept in the
     * view's tag and loads each image through ImageLoaderManager.
     */
    private class AvatarAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<AvatarInfo> avatars;

        public AvatarAdapter(Context ctx, ArrayList<AvatarInfo> infos) {
            this.context = ctx;
            this.avatars = infos;
        }

        @Override
        public int getCount() {
            return avatars.size();
        }

        @Override
        public Object getItem(int position) {
            return avatars.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A cell is inflated only when the grid has no view to recycle; a recycled view
            // already carries its holder in its tag.
            if (null == convertView){
                convertView = LayoutInflater.from(context).inflate(ResourceUtils.d("rsdk_fw_set_avatar_item_layout", context), null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(ResourceUtils.j("rsdk_fw_sai_icon_img", context));
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // The url is put on the ImageView before loading starts. If the view is recycled for
            // another position before the bitmap arrives, its tag then holds a different url, and
            // the callback drops the late bitmap.
            holder.iconView.setTag(avatars.get(position).url);
            ImageLoaderManager.getInstance(context).display(avatars.get(position).url, holder.iconView, new ImageLoadCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String url) {
                    if(((String) imageView.getTag()).equals(url)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                // Load errors are ignored; the cell keeps whatever image it had.
                @Override
                public void onError(ImageView imageView, String backup, String error) {

                }
            });

            return convertView;
        }

        /**
         * Holds the cell's icon view so getView need not look it up again on reuse.
         */
        private class ViewHolder{
            private ImageView iconView;
        }

    }
}
