/*
 * Singleton facade that forwards registration, account binding, restart and night-mode calls to
 * one BasePushManager backend, which is picked during init. init runs on a background UserTask: it
 * chooses MiPushManager when PushUtil.isMIUI() is true and NeteasePushManager otherwise, stores
 * the chosen type as a bit flag, marks the previously registered type for unregistration,
 * unregisters it, and schedules a repeating service check. Until that task finishes, sManagerImp
 * is null and the forwarding calls skip the backend. A switch kept in shared preferences, on by
 * default, gates initPush.
 */
package com.youdao.mdict.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.mdict.db.MessageCenterStore;
import com.youdao.mdict.push.util.BasePushManager;
import com.youdao.mdict.push.util.PushAlarm;
import com.youdao.mdict.push.util.PushUtil;

/**
 * 推送调用Manager
 *
 */
public class PushManager implements IPushManager {

    /**
     * Distinct bits, so registered and unregister types can be combined and masked with bitwise
     * operators.
     */
    public static final int TYPE_NETEASE = 0x00000001;
    public static final int TYPE_XIAOMI = 0x00000002;

    private static PushManager sInstance;
    /**
     * volatile, so the double-checked locking in init publishes a fully built backend to other
     * threads.
     */
    private static volatile BasePushManager sManagerImp;

    /**
     * The application context, captured when the class is loaded.
     */
    private static Context mContext = DictApplication.getInstance();

    /**
     * A missing key reads as true, so push is on until something stores false.
     */
    private static String PREFERENCE_PUSH_ON = "isPushOn";

    private static String sPushFromWhere = "unknow";

    private PushManager(){}

    public static PushManager getInstance(){
        if(sInstance == null){
            sInstance = new PushManager();
        }
        return sInstance;
    }


    /**
     * In debug mode this also shows a toast with the current origin.
     */
    public static String getPushFromWhere() {
        if(DictSetting.debugMode) {
            Toast.makeText(DictApplication.getInstance(),"push_来自_"+sPushFromWhere,Toast.LENGTH_SHORT).show();
        }
        return sPushFromWhere;
    }

    public static void setPushFromWhere(String pushFromWhere) {
        PushManager.sPushFromWhere = pushFromWhere;
    }

    /**
     * Once the origin is "user", init calls cannot overwrite it; only setPushFromWhere can. For
     * example, after setPushFromWhere("user"), a later init("YDWakeUpService") still leaves
     * "user".
     */
    private static void initFromWhere(String fromWhere) {
        if(!PushManager.sPushFromWhere.equals("user")) {
            PushManager.sPushFromWhere = fromWhere;
        }
    }

    public static void init(String fromWhere){
        initFromWhere(fromWhere);
        // The origin is recorded right away; PushUtil.init and backend selection happen in the
        // background.
        new UserTask<Void,Void,Void>(){
            @Override
            public Void doInBackground(Void... params) {
                PushUtil.init(mContext);
                // The check is repeated under the class lock, so only the first init builds a
                // backend. Later calls skip selection, unregistration and alarm scheduling.
                if (sManagerImp == null){
                    synchronized (PushManager.class){
                        if(sManagerImp == null) {
                            int lastStep;
                            lastStep = PushUtil.getRegisteredTypes();
                            // 0 means no type has been recorded yet, and it is treated as the
                            // default type.
                            if (lastStep == 0){
                                lastStep = TYPE_NETEASE;
                            }
                            if (PushUtil.isMIUI()) {
                                sManagerImp = new MiPushManager(mContext);
                                // 记录本次的注册类型
                                if(lastStep != TYPE_XIAOMI) {
                                    // Example: lastStep 1 on a device where isMIUI is true.
                                    // Registered becomes 2 and the unregister mask becomes ~2 & 1
                                    // = 1, so the older backend is unregistered below. When
                                    // lastStep already equals the chosen type, nothing is written.
                                    PushUtil.setRegisteredTypes(TYPE_XIAOMI);
                                    // 记录没有注销的类型
                                    PushUtil.setUnregisterTypes(~TYPE_XIAOMI & lastStep);
                                }
                            } else {
                                sManagerImp = new NeteasePushManager(mContext);
                                // On a fresh install lastStep was set to 1 above, so this branch
                                // writes nothing.
                                if(lastStep != TYPE_NETEASE) {
                                    PushUtil.setRegisteredTypes(TYPE_NETEASE);
                                    // 记录没有注销的类型
                                    PushUtil.setUnregisterTypes(~TYPE_NETEASE & lastStep);
                                }
                            }
                            // 对于未注销的进行注销操作
                            checkUnregister();
                            // Runs only once, together with the first backend creation.
                            PushAlarm.repeatPushServiceCheck(mContext);
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Each bit set in the stored mask triggers unregisterPush on the matching backend. The getters
     * return a new instance when that type is not the current backend.
     */
    private static void checkUnregister() {
        int unregisterTypes = PushUtil.getUnregisterTypes();
        if((unregisterTypes & TYPE_NETEASE) != 0 && getNeteasePushManager() != null) {
            getNeteasePushManager().unregisterPush();
        }

        if((unregisterTypes & TYPE_XIAOMI) != 0 && getMiPushManager() != null) {
            getMiPushManager().unregisterPush();
        }
    }

    public void initPush(){
        // registerPush itself turns the switch on, so this call only gates whether registration
        // happens at startup.
        if(isPushOn()) {
            registerPush();
        }
    }

    public void alarmAwake() {
        if(sManagerImp instanceof NeteasePushManager) {
            // Acts only when the backend is NeteasePushManager, and calls the instance obtained
            // from NeteasePushManager.getPushManager, not sManagerImp.
            NeteasePushManager.getPushManager(mContext).startService(mContext);
        }
    }

    @Override
    public void registerPush() {
        // The switch is saved before the null check, so it is on even when the backend has not
        // been built yet.
        setPushOn(true);
        if(sManagerImp != null) {
            sManagerImp.registerPush();
        }
    }

    private static boolean isPushOn() {
        SharedPreferences preferences = PushUtil.getSharePreferences();
        return preferences.getBoolean(PREFERENCE_PUSH_ON, true);
    }

    private static void setPushOn(boolean isOn) {
        SharedPreferences.Editor e = PushUtil.getSharePreferences().edit();
        // commit writes synchronously, so the next isPushOn call sees the new value.
        e.putBoolean(PREFERENCE_PUSH_ON, isOn).commit();
    }

    @Override
    public void checkBindAccount(boolean isRegister){
        if(sManagerImp != null) {
            sManagerImp.checkBindAccount(isRegister);
        }
    }

    @Override
    public void unbindAccount(String account){
        // Message tags are cleared even when there is no backend.
        MessageCenterStore.getInstance().cleanMessageTag();
        if(sManagerImp != null) {
            sManagerImp.unbindAccount(account);
        }
    }

    @Override
    public void unregisterPush() {
        if(sManagerImp != null) {
            sManagerImp.unregisterPush();
        }
    }

    public static NeteasePushManager getNeteasePushManager() {
        // Returns the current backend when it has this type; otherwise it returns a new instance
        // bound to the application context on every call. It returns null only when mContext is
        // null.
        if(sManagerImp instanceof NeteasePushManager) {
            return (NeteasePushManager)sManagerImp;
        } else if (mContext != null) {
            return new NeteasePushManager(mContext);
        } else {
            return null;
        }
    }

    public static MiPushManager getMiPushManager(){
        if(sManagerImp instanceof MiPushManager){
            return (MiPushManager) sManagerImp;
        } else if(null != mContext) {
            return new MiPushManager(mContext);
        } else {
            return null;
        }
    }

    @Override
    public void onMainActivityRestart() {
        if (sManagerImp != null)
            sManagerImp.onMainActivityRestart();
    }

    @Override
    public void enablePushNight(boolean enable) {
        if (sManagerImp != null)
            sManagerImp.enablePushNight(enable);
    }
}
