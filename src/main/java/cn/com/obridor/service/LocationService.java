/*
 * Runs continuous AMap location in a sticky foreground service and forwards each fix or error to a
 * LockStateListener, together with the screen and preference state. onStartCommand first runs the
 * base class setup: close receiver, foreground notification and helper binding. Then, if the
 * listener reports a stored lock, it enables result handling and restores the lock, and finally it
 * restarts the location client. onDestroy removes the notification, stops the client and then
 * releases the base class bindings.
 */
package cn.com.obridor.service;

import android.content.Intent;

import cn.com.obridor.lock.LockStateListener;
import cn.com.obridor.utils.KeepAliveHandler;
import cn.com.obridor.utils.ScreenWakeHelper;
import cn.com.obridor.utils.StateHelper;
import cn.com.obridor.utils.Utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德持续定位服务，根据定位结果更新锁定状态
 */
public class LocationService extends NotificationService {

    /**
     * KeepAliveHandler is the only listener assigned, and every lock decision goes through it.
     */
    private LockStateListener lockGuard = new KeepAliveHandler();

    private AMapLocationClientOption clientOption;
    private AMapLocationClient locationClient;

    private boolean locationEnabled = false;

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // locationEnabled is set only in onStartCommand when isLocked is true, so until then
            // every result is dropped.
            if (!locationEnabled) {
                return;
            }
            if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // On success, the keep-alive state is passed last. On error, the
                // setting-interval state is passed in that place instead.
                lockGuard.updateState(getApplicationContext(), ScreenWakeHelper.getInstance().isScreenOn(getApplicationContext()),
                        StateHelper.getInstance().isKeepAlive(getApplicationContext()));
            } else {
                lockGuard.onLocationError(getApplicationContext(), location.getErrorCode(), ScreenWakeHelper.getInstance().isScreenOn(getApplicationContext()),
                        StateHelper.getInstance().isInSettingInterval(getApplicationContext()));
            }
        }
    };

    /**
     * 开始定位
     */
    void startLocating() {
        // Tearing down first means repeated start commands never leave two clients or a doubled
        // listener running.
        stopLocating();
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        clientOption = new AMapLocationClientOption();//参数设置
        clientOption.setOnceLocation(false); //单次定位还是连续定位
        clientOption.setGpsFirst(true); //GPS优先
        clientOption.setHttpTimeOut(5*1000); //超时时间，5秒
        clientOption.setLocationCacheEnable(false); //是否设置定位缓存
        clientOption.setOnceLocationLatest(false); //单次定位时，是否返回最新的位置信息
        clientOption.setInterval(2000); //连续定位时，定位间隔，单位毫秒
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//混合定位模式(网络和GPS间切换)
        clientOption.setWifiActiveScan(true); //wifi主动扫描开启
        clientOption.setNeedAddress(false); //不需要返回地址信息
        // The background-location notification uses id 2004, which is separate from the 123321
        // foreground notice in the base class.
        locationClient.enableBackgroundLocation(2004, Utils.buildNotification(getBaseContext()));
        locationClient.setLocationOption(clientOption);
        locationClient.setLocationListener(locationListener);  //设置事件监听
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    void stopLocating() {
        if (locationClient != null) { //停止并重置LocationClient
            locationClient.stopLocation();//停止定位
            locationClient.disableBackgroundLocation(true);
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.onDestroy();
            locationClient = null;
            clientOption = null;
        }
    }

    @Override
    public void onDestroy() {
        stopForegroundNotice();
        // super.onDestroy runs last, so the base class receiver and helper binding are released
        // only after location has stopped.
        stopLocating();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);

        startForegroundAndBind(); //这里就开启了捆绑服务

        if (lockGuard.isLocked(getApplicationContext())) { //如果已经处于锁定状态，重启服务后进行自动恢复
            locationEnabled = true;
            lockGuard.restoreState(getApplicationContext());
        }

        startLocating();
        // START_STICKY asks the system to recreate the service after it is killed; the stored lock
        // is then checked again above.
        return START_STICKY;
    }
}
