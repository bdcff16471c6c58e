/*
 * Holds the exit panel configuration in static fields shared across the process, filled from a
 * server ConfigResponse by applyConfig. applyConfig always calls reset first and then fills fields
 * only when the app config type is "1" or "2". Type "1" sets the banner, the download link and
 * three ExitItems in normalItems. Type "2" puts three GameExitItems in gameItems. Readers such as
 * ExitDialog index items 0 to 2 directly, so they depend on the matching list having been filled.
 */
package com.dalterio.module.exit.config;

import android.text.TextUtils;

import com.dalterio.module.exit.model.ExitItem;
import com.dalterio.module.exit.model.GameExitItem;
import com.dalterio.module.config.model.AppConfig;
import com.dalterio.module.config.model.ConfigResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出面板的配置
 */
public class ExitConfig {

    /**
     * These are the values stored in dialogType: applyConfig maps server type "1" to TYPE_NORMAL
     * and "2" to TYPE_GAME.
     */
    public final static String TYPE_NORMAL = "normal";
    public final static String TYPE_GAME = "game";


    //banner图片路径
    public static String imageUrl;

    /**
     * This initial value holds only until the first applyConfig, whose reset sets the field to
     * null.
     */
    public static String downloadUrl = "https://dl.portal.example/client/dl/";

    //页面类型(正常退出页 游戏退出页)
    public static String dialogType;

    /**
     * reset replaces both lists with new instances, so any code holding an old reference keeps the
     * stale items.
     */
    public static List<ExitItem> normalItems = new ArrayList<>();
    public static List<GameExitItem> gameItems = new ArrayList<>();
    static {
        // This default banner is cleared by the first applyConfig, even one given a null config.
        imageUrl = "https://img01.portal.example/u_upload/dialog/tuitan.jpg";
    }

    public static void applyConfig(ConfigResponse config){
        // Because reset runs before the null check, a null config or an empty type leaves every
        // field cleared rather than at its initial default.
        reset();

        if (config == null) {
            return;
        }

        // getData and getAppConfig are dereferenced without checks, so the response must carry
        // both.
        AppConfig appConfig = config.getData().getAppConfig();
        String type = appConfig.getType();

        if(TextUtils.isEmpty(type)){
            return;
        }

        // Any other non-empty type also leaves every field reset, with dialogType null.
        if(type.equals("1")) {  //正常模式退出页

            dialogType = TYPE_NORMAL;
            imageUrl = appConfig.getImageUrl();
            downloadUrl = appConfig.getDownloadUrl();

            //设置普通版三个按钮图标和链接
            AppConfig.NormalItemOne normalone = appConfig.getNormalItemOne();
            // Each server slot is copied into a new ExitItem. The add order 0, 1, 2 below matches
            // the dialog's gift, bbs and vip slots.
            ExitItem normaloneItem = new ExitItem();
            normaloneItem.setName(normalone.getName());
            normaloneItem.setLinkUrl(normalone.getLinkUrl());
            normaloneItem.setIconUrl(normalone.getIconUrl());

            AppConfig.NormalItemTwo normalTwo = appConfig.getNormalItemTwo();
            ExitItem normalTwoItem = new ExitItem();
            normalTwoItem.setName(normalTwo.getName());
            normalTwoItem.setLinkUrl(normalTwo.getLinkUrl());
            normalTwoItem.setIconUrl(normalTwo.getIconUrl());

            AppConfig.NormalItemThree normalThree = appConfig.getNormalItemThree();
            ExitItem normalThreeItem = new ExitItem();
            normalThreeItem.setName(normalThree.getName());
            normalThreeItem.setLinkUrl(normalThree.getLinkUrl());
            normalThreeItem.setIconUrl(normalThree.getIconUrl());

            normalItems.add(normaloneItem);
            normalItems.add(normalTwoItem);
            normalItems.add(normalThreeItem);

        }else if(type.equals("2")){ //游戏模式退出页

            // Game mode sets neither imageUrl nor downloadUrl, so both stay null after reset.
            dialogType = TYPE_GAME;

            AppConfig.GameItemOne gameItemOne = appConfig.getGameItemOne();
            GameExitItem gameOneItem = new GameExitItem();
            gameOneItem.setName(gameItemOne.getName());
            gameOneItem.setLinkUrl(gameItemOne.getLinkUrl());
            gameOneItem.setIconUrl(gameItemOne.getIconUrl());
            gameOneItem.setDescription(gameItemOne.getDescription());
            gameOneItem.setLabel(gameItemOne.getLabel());

            AppConfig.GameItemTwo gameItemTwo = appConfig.getGameItemTwo();
            GameExitItem gameTwoItem = new GameExitItem();
            gameTwoItem.setName(gameItemTwo.getName());
            gameTwoItem.setLinkUrl(gameItemTwo.getLinkUrl());
            gameTwoItem.setIconUrl(gameItemTwo.getIconUrl());
            gameTwoItem.setDescription(gameItemTwo.getDescription());
            gameTwoItem.setLabel(gameItemTwo.getLabel());

            AppConfig.GameItemThree gameItemThree = appConfig.getGameItemThree();
            GameExitItem gameThreeItem = new GameExitItem();
            gameThreeItem.setName(gameItemThree.getName());
            gameThreeItem.setLinkUrl(gameItemThree.getLinkUrl());
            gameThreeItem.setIconUrl(gameItemThree.getIconUrl());
            gameThreeItem.setDescription(gameItemThree.getDescription());
            gameThreeItem.setLabel(gameItemThree.getLabel());

            gameItems.add(gameOneItem);
            gameItems.add(gameTwoItem);
            gameItems.add(gameThreeItem);
        }
    }

    /**
     * Leaves imageUrl and downloadUrl null instead of restoring their defaults, so readers must
     * supply their own fallback, as ExitDialog does for downloadUrl.
     */
    public static void reset(){
        imageUrl = null;
        downloadUrl = null;
        dialogType = null;
        normalItems = null;
        normalItems = new ArrayList<>();
        gameItems = null;
        gameItems = new ArrayList<>();
    }
}
