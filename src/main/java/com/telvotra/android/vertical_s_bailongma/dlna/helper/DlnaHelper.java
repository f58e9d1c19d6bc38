/*
 * Keeps one shared DLNA casting controller that finds UPnP renderers and drives playback on a
 * chosen one. Each control method looks up a ConnectionManager or AVTransport service on
 * mTargetDeviceItem's device and runs a callback through upnpService's control point, handing most
 * of them mHandle. The main-thread handler's message codes chain the steps: 1 asks for transport
 * info, 2 sets the media URI, 3 plays and starts a 500 ms position poll on code 13, and 24 passes
 * progress to the listener. upnpService is filled in by MySerceConnection once the Android service
 * binds, and releaseUpnpServer tears everything down and drops the singleton.
 */
package com.telvotra.android.vertical_s_bailongma.dlna.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.utils.LogUtil;
import com.telvotra.android.vertical_s_bailongma.WaquApplication;
import com.telvotra.android.vertical_s_bailongma.dialog.MProgressDialog;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.android.AndroidUpnpService;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.android.AndroidUpnpServiceImpl;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Device;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Service;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.types.UDAServiceType;
import com.telvotra.android.vertical_s_bailongma.dlna.content.DeviceItem;
import com.telvotra.android.vertical_s_bailongma.dlna.dmc.GetPositionInfoCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.dmc.GetProtocolInfoCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.dmc.GetTransportInfoCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.dmc.PauseCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.dmc.PlayerCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.dmc.SeekCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.dmc.SetAVTransportURIActionCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.dmc.StopCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.listener.DeviceAdOrRemLis;
import com.telvotra.android.vertical_s_bailongma.dlna.listener.DeviceRegistryListener;
import com.telvotra.android.vertical_s_bailongma.dlna.ui.DevicesPopupWindow;
import com.telvotra.android.vertical_s_bailongma.dlna.util.DlnaUtils;

import java.util.ArrayList;
import java.util.List;

public class DlnaHelper {
    /**
     * Static, so it outlives releaseUpnpServer; connect sets it and stop clears it.
     */
    public static boolean isShooting = false;
    /**
     * Read by the position poll, where true makes the current tick the last one; being static,
     * releaseUpnpServer does not reset it.
     */
    public static boolean isExit = false;
    private static DlnaHelper mInstance;
    /**
     * Set by MySerceConnection when the service binds and cleared on disconnect or release; every
     * control call dereferences it.
     */
    public AndroidUpnpService upnpService;
    public String mPlayUrl;
    public String metaData;
    /**
     * Shared by reference with MySerceConnection, so a clear on either side empties the same list.
     */
    public List<DeviceItem> mDeviceItems = new ArrayList<>();
    public boolean isGetNoMediaPlay = false;
    int currentPlayPosition;
    String relTime;
    public boolean isMute = false;
    /**
     * Passed unchanged to SetAVTransportURIActionCallback.
     */
    private int controlType = 1;
    private DeviceRegistryListener mRegistryListener;
    private MySerceConnection mServiceConnection;
    private DlnaControlListener mDlnaControlListener;
    private DevicesPopupWindow mDevicesPopupWindow;
    private ProgressDialog mProgressDialog;
    private boolean threadGetState = false;
    private boolean mCheckVideoPlay = false;
    private long currentVolume = 0;
    /**
     * Bound to the main looper so the dialog and listener calls in every case run on the UI
     * thread, whatever thread posts the message.
     */
    private Handler mHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d("播放进度 = " + msg.what);
            switch (msg.what) {
                case 0:
                    // Code 0 is the failure path: dropping every pending message first cancels the
                    // poll and any queued step before stop() sends Stop to the renderer.
                    removeCallbacksAndMessages(null);
                    stop();
                    Analytics.getInstance().event("aire", "type:kAirPlaySendFaild");
                    disProgress();
                    if (null != mDlnaControlListener) {
                        mDlnaControlListener.connectFail();
                    }
                    break;
                case 1:
                    Analytics.getInstance().event("aire", "type:kAirPlaySendSuccess");
                    if (null != mDlnaControlListener) {
                        mDlnaControlListener.connectSuc();
                    }
                    // After a successful connection the renderer's transport state is asked for
                    // next, with isTransportingNext false.
                    getTransportInfo(false);
                    break;
                case 2:
                    setAvURL();
                    break;
                case 3:
                    // The first poll is queued before play() is sent, so position reports start
                    // about 500 ms later.
                    sendEmptyMessageDelayed(13, 500);
                    play();
                    break;
                case 13:
                    // An arg1 of 1 marks the stop request built by stopGetPosition; the poll's own
                    // empty messages carry arg1 0 and fall through to a normal tick.
                    if (msg.arg1 == 1) {
                        removeMessages(13);
                        break;
                    }
                    getPositionInfo();
                    // The poll reschedules itself every 500 ms until isExit is set, stop() cancels it,
                    // or 22 or 24 clear it.
                    if (!isExit) {
                        sendEmptyMessageDelayed(13, 500);
                    }
                    break;
                case 15:
                    disProgress();
                    break;
                case 16:
                    disProgress();
                    break;
                case 17:
                    disProgress();
                    if (null != mDlnaControlListener) {
                        mDlnaControlListener.playFail();
                    }
                    break;
                case 22:
                    // On a play error the dialog is closed, the error is broadcast and the poll is
                    // ended through a stop message.
                    disProgress();
                    setPlayErrorMessage();
                    stopGetPosition();
                    break;
                case 24:
                    int max = DlnaUtils.getRealTime(msg.getData().getString("duration"));
                    int progress = DlnaUtils.getRealTime(msg.getData().getString("progress"));
                    // Equal nonzero values mean the position has reached the duration, for example
                    // max 600 and progress 600, so the pending poll is removed; with either value
                    // 0 the poll keeps running.
                    if (max != 0 && progress != 0 && (max == progress)) {
                        removeMessages(13);
                    }

                    // The dialog stays up until a nonzero progress short of the end arrives, such
                    // as 12 of 600.
                    if (max != 0 && progress != 0 && max != progress) {
                        disProgress();
                    }
                    if (null != mDlnaControlListener) {
                        mDlnaControlListener.getProgress(max, progress);
                    }
                    break;
                case 25:
                    mCheckVideoPlay = true;
                    break;
            }
        }
    };
    /**
     * The renderer every control call acts on; MySerceConnection sets it to the first known device
     * only while it is still null.
     */
    public DeviceItem mTargetDeviceItem;

    /**
     * Lazily created with no locking; releaseUpnpServer nulls it, so the next call builds a fresh
     * instance with a new handler and empty state.
     */
    public static DlnaHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DlnaHelper();
        }
        return mInstance;
    }

    /**
     * Starts a cast on mTargetDeviceItem: stop() first ends any poll and previous playback, then
     * the ConnectionManager's protocol info is requested for video/mp4 with mHandle as the reply
     * path.
     */
    public void connect() {
        stop();

        DlnaHelper.isShooting = true;

        showProgress("连接中，请稍后...");

        // A null target or an unbound upnpService ends in the catch below, which only prints the
        // trace, so the dialog shown above stays up until something dismisses it.
        try {
            Service connectionManager = mTargetDeviceItem.getDevice()
                    .findService(new UDAServiceType("ConnectionManager"));
            if (connectionManager != null) {
                upnpService.getControlPoint().execute(
                        new GetProtocolInfoCallback(connectionManager, upnpService.getControlPoint(), "video/mp4", mHandle));
            } else {
                LogUtil.d("connect fail");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends Play to the AVTransport service; handler case 3 calls it right after scheduling the
     * first poll.
     */
    public void play() {
        try {
            Service avTransport = mTargetDeviceItem.getDevice()
                    .findService(
                            new UDAServiceType("AVTransport"));
            if (avTransport != null) {
                Log.e("start connect", "start connect");
                upnpService.getControlPoint().execute(
                        new PlayerCallback(avTransport, mHandle));
            } else {
                Log.e("null", "null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 远程控制播放位置
     *
     * @param seekPositon 播放位置
     */
    public void seekBarPosition(long seekPositon) {
        try {
            Device device = mTargetDeviceItem.getDevice();
            Log.e("control action", "seekBarPosition");
            Service avTransport = device
                    .findService(
                            new UDAServiceType("AVTransport"));
            // The position is turned by DlnaUtils.secToTime into the time string that SeekCallback
            // sends, together with the top activity.
            String time = DlnaUtils.secToTime(seekPositon);
            if (avTransport != null) {
                upnpService.getControlPoint().execute(
                        new SeekCallback(WaquApplication.getInstance().getTopActivity(), avTransport, time, mHandle));
            } else {
                Log.e("null", "null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * isTransportingNext is passed through to GetTransportInfoCallback together with the constant
     * 3.
     */
    public void getTransportInfo(boolean isTransportingNext) {
        try {
            Service avTransport = mTargetDeviceItem.getDevice().findService(
                    new UDAServiceType("AVTransport"));
            if (avTransport != null) {
                upnpService.getControlPoint().execute(
                        new GetTransportInfoCallback(avTransport, mHandle, isTransportingNext, 3));
            } else {
                LogUtil.d("getTransportInfo fail");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Run once per poll tick on code 13; the callback also receives the top activity.
     */
    public void getPositionInfo() {
        try {
            Service avTransport = mTargetDeviceItem.getDevice().findService(
                    new UDAServiceType("AVTransport"));
            if (avTransport != null) {
                upnpService.getControlPoint().execute(
                        new GetPositionInfoCallback(avTransport, mHandle, WaquApplication.getInstance().getTopActivity()));
            } else {
                LogUtil.d("getPositionInfo fail");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Announces the error by broadcast through the top activity, so receivers registered for this
     * action hear it even when no DlnaControlListener is set.
     */
    private void setPlayErrorMessage() {
        Intent intent = new Intent();
        intent.setAction("com.zxt.droiddlna.action.video.connect.error");
        WaquApplication.getInstance().getTopActivity().sendBroadcast(intent);
    }

    private void stopGetPosition() {
        // 13 with arg1 set to 1 stops the position poll.
        Message message = new Message();
        message.what = 13;
        message.arg1 = 1;
        mHandle.sendMessage(message);
    }

    /**
     * Sends SetAVTransportURI with mPlayUrl and metaData, so both need to be set before handler
     * case 2 runs.
     */
    public void setAvURL() {
        // Posting runs showProgress on the main thread whatever thread calls setAvURL, after this
        // method has queued the request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showProgress("连接中，请稍后...");
            }
        });
        try {
            Service avTransport = mTargetDeviceItem.getDevice().findService(
                    new UDAServiceType("AVTransport"));
            if (avTransport != null) {
                upnpService.getControlPoint().execute(
                        new SetAVTransportURIActionCallback(avTransport, mPlayUrl, metaData, mHandle, controlType));
            } else {
                Log.e("null", "null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * No handler is passed here, so a pause result never reaches the listener.
     */
    public void pause() {
        try {
            Service avTransport = mTargetDeviceItem.getDevice()
                    .findService(new UDAServiceType("AVTransport"));
            if (avTransport != null) {
                upnpService.getControlPoint().execute(new PauseCallback(avTransport));
            } else {
                Log.e("null", "null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 弹出设备选择菜单
     */
    public void showDevices(final Context context, String checkUrl, final DlnaChooseDeviceListener dlnaChooseDeviceListener) {
        Analytics.getInstance().event("aire", "type:kAirPlayLogOpenList");
        // The popup is reused only while it belongs to the same context and listener; otherwise a
        // new one replaces it so it does not show for an older context.
        if (mDevicesPopupWindow == null || !mDevicesPopupWindow.isFor(context, dlnaChooseDeviceListener)) {
            mDevicesPopupWindow = new DevicesPopupWindow(context, dlnaChooseDeviceListener);
        }
        mDevicesPopupWindow.showDialog();
    }

    public void missDevicePopView() {
        if (mDevicesPopupWindow != null) {
            mDevicesPopupWindow.disMiss();
        }
    }

    /**
     * 强制stop投屏
     */
    public void stop() {
        // The flag is cleared and the position poll cancelled even when there is no target device,
        // so callers can use stop() just to reset the state.
        isShooting = false;
        if (mHandle != null) {
            mHandle.removeMessages(13);
        }

        // Without a target only the local reset above happens.
        if (mTargetDeviceItem != null) {
            try {
                Service avTransport = mTargetDeviceItem.getDevice().findService(
                        new UDAServiceType("AVTransport"));
                upnpService.getControlPoint().execute(
                        new StopCallback(avTransport));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only the first listener passed in is used; later arguments are ignored while one exists.
     */
    public DeviceRegistryListener getRegistryListener(DeviceAdOrRemLis listener) {
        if (null == mRegistryListener) {
            mRegistryListener = new DeviceRegistryListener(listener);
        }
        return mRegistryListener;
    }

    /**
     * Does nothing until a listener has been created through getRegistryListener or
     * getServiceConnection.
     */
    public void addRegistryListener() {
        if (null != mRegistryListener) {
            upnpService.getRegistry().addListener(mRegistryListener);
        }
    }

    /**
     * DLNA投屏状态
     */
    public interface DlnaControlListener {
        //投屏连接失败
        void connectFail();

        //投屏连接成功
        void connectSuc();

        //投屏播放失败
        void playFail();

        //投屏播放成功
        void playSuc();

        //设置投屏Url失败
        void setUrlFail();

        //设置投屏Url成功
        void setUrlSuc();

        //当前投屏视频播放进度
        void getProgress(int max, int progress);
    }

    /**
     * 释放资源
     */
    public void releaseUpnpServer() {
        // Playback is stopped first, while upnpService and the target are still set.
        stop();
        mDeviceItems.clear();
        if (null != mDevicesPopupWindow) {
            mDevicesPopupWindow = null;
        }

        if (null != upnpService) {
            // The registry is shut down before the listener is removed.
            upnpService.getRegistry().shutdown();
        }
        if (null != upnpService) {
            upnpService.getRegistry().removeListener(mRegistryListener);
        }
        if (null != upnpService) {
            upnpService = null;
        }
        // The connection is unbound only while the service is still running.
        if (null != mServiceConnection && WaquApplication.isRuningService(WaquApplication.getInstance(), AndroidUpnpServiceImpl.class.getName())) {
            WaquApplication.getInstance().unbindService(mServiceConnection);
        }

        if (null != mDevicesPopupWindow) {
            mDevicesPopupWindow = null;
        }

        if (null != mServiceConnection) {
            mServiceConnection = null;
        }

        if (null != mRegistryListener) {
            mRegistryListener = null;
        }

        // The handler is emptied and dropped and the singleton cleared, so this instance is
        // finished: getHandler on it returns null and getInstance builds a new one.
        mHandle.removeCallbacksAndMessages(null);
        mHandle = null;
        mInstance = null;
    }

    /**
     * 重新激活设备
     */
    public void resume() {
        if (null != upnpService) {
            upnpService.getRegistry().resume();
        }
    }

    /**
     * 获取ServiceConnection，只会实例化一次
     */
    public MySerceConnection getServiceConnection(DeviceAdOrRemLis listener) {
        // Built once around the shared device list and the registry listener, so the listener
        // argument matters only on the first call of this or getRegistryListener.
        if (null == mServiceConnection) {
            mServiceConnection = new MySerceConnection(getRegistryListener(listener), mDeviceItems);
        }
        return mServiceConnection;
    }

    /**
     * Empties the known devices both here and in the registry, then searches again; nothing
     * happens before the service binds.
     */
    public void refreshDevices() {
        if (null != upnpService) {
            mDeviceItems.clear();
            upnpService.getRegistry().removeAllRemoteDevices();
            upnpService.getControlPoint().search();
        }
    }

    /**
     * 投屏选择设备接口
     */
    public interface DlnaChooseDeviceListener {
        void chooseDevice();
    }

    public void setDlnaControlListener(DlnaControlListener dlnaControlListener) {
        mDlnaControlListener = dlnaControlListener;
    }

    public Handler getHandler() {
        if (mHandle != null) {
            return mHandle;
        }
        return null;

    }

    public void showProgress(String tip) {
        // The dialog is built against the activity on top, and built again once another activity is
        // on top, so it never shows over one that has gone away.
        Activity top = WaquApplication.getInstance().getTopActivity();
        if (null == mProgressDialog || mProgressDialog.getOwnerActivity() != top) {
            mProgressDialog = MProgressDialog.dialog(top, tip);
            mProgressDialog.setOwnerActivity(top);
        } else {
            // With the same activity on top the existing dialog is only shown again if hidden, and
            // the new tip is not applied.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    public void disProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
