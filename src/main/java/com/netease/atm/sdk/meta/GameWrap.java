/*
 * Wraps a Game with its installed, downloaded and needs-upgrade flags for list display. Each of
 * the three query methods recomputes its flag on every call, from AppUtil or the Downloader
 * singleton, and stores it in the field. Values given to the constructor or setters are therefore
 * overwritten the next time the matching query method runs.
 */
package com.netease.atm.sdk.meta;

import com.netease.atm.sdk.download.Downloader;
import com.netease.atm.sdk.util.AppUtil;

import java.io.Serializable;

/**
 * 这个是用于game列表展示的详细信息，包括游戏的基本信息和下载、安装、是否需要更新状态。
 *
 */
public class GameWrap implements Serializable {

    private static final long serialVersionUID = -6304851492446400860L;

    private Game game;
    private boolean isInstalled = false;
    private boolean isDownloaded = false;
    private boolean needUpgrade = false;

    public GameWrap(Game game, boolean isInstalled, boolean isDownloaded, boolean needUpgrade) {
        this.game = game;
        this.isInstalled = isInstalled;
        this.isDownloaded = isDownloaded;
        this.needUpgrade = needUpgrade;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    /**
     * 检测游戏是否安装 android调系统接口
     *
     * @return isInstalled
     */
    public boolean isInstalled() {
        // Looks the package name up on the device on every call, so it reflects installs and
        // uninstalls made since construction; game must be non-null.
        isInstalled = AppUtil.isAppInstalled(AppUtil.getApplicationContext(), game.getPackageName());
        return isInstalled;
    }

    /**
     * 检测游戏安装包是否已下载
     *
     * @return isDownloaded
     */
    public boolean isDownloaded() {
        // Asks the shared Downloader instance each time rather than trusting the cached field, so
        // setDownloaded only holds until the next call here.
        isDownloaded = Downloader.getInstance(AppUtil.getApplicationContext()).isDownloaded(game);
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    /**
     * 判断该游戏是否需要更新
     *
     * @return isNeedUpgrade
     */
    public boolean isNeedUpgrade() {
        // Compares the device's installed copy of the package against game.getVersion(); the
        // comparison itself lives in AppUtil.needUpgrade.
        needUpgrade = AppUtil.needUpgrade(AppUtil.getApplicationContext(), game.getPackageName(), game.getVersion());
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }
}
