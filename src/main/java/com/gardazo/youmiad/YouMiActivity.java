/*
 * Bridges a Unity game to an ad and points SDK: the public methods forward calls to the SDK
 * managers and report results back with UnityPlayer.UnitySendMessage, by default to the GameObject
 * named in unityGoName. Work that touches views or dialogs is posted to mHandler so it runs on the
 * main thread. initSDK depends on onCreate having run; an earlier call only stores its arguments,
 * and onCreate replays them. showBanner and closeBanner share the banner state in mAdView, layout,
 * mWindowManager and mBannerRun. testMode, set by initSDK, decides whether showTips2Test shows
 * debug toasts.
 */
package com.gardazo.youmiad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import net.testin.android.hnafse;
import net.testin.android.onlineconfig.hnbqse;
import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.banner.AdViewListener;
import net.youmi.android.listener.Interface_ActivityListener;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.OffersWallDialogListener;
import net.youmi.android.offers.PointsChangeNotify;
import net.youmi.android.offers.PointsManager;
import net.youmi.android.spot.SpotDialogListener;
import net.youmi.android.spot.SpotManager;

public class YouMiActivity extends UnityPlayerActivity  implements PointsChangeNotify
{
	/**
	 * Default receiver for sendMessageToUnity; it is read each time a message is sent, so
	 * setGameObject affects only later messages.
	 */
	String unityGoName = "Main Camera";
	
	// Bound to the main (UI) thread, where onCreate runs. Every posted Runnable in this class runs
	// there; it exists from construction, so an initSDK tip before onCreate can be posted too.
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set when initSDK runs before onCreate; onCreate clears it after replaying the call once.
	 */
	private boolean waitInitOnCreate =false;
	/**
	 * Together with appSecret and testMode, keeps the last initSDK arguments so a deferred call
	 * can be replayed with the same values.
	 */
	private String appKey ="";
	private String appSecret ="";
	private boolean testMode =false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hasCreated =true;
		if (waitInitOnCreate) {
			initSDK(appKey, appSecret,
					testMode);
			waitInitOnCreate = false;
		}
	}
	
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Reverses the registerNotify done in initSDK, so onPointBalanceChange stops receiving
        // updates for this destroyed activity.
        PointsManager.getInstance(this).unRegisterNotify(this);
        OffersManager.getInstance(this).onAppExit();
        SpotManager.getInstance(this).onDestroy();
    }

    /**
     * 设置消息接收人GameObject name
     */
   	public void setGameObject(String name)
   	{
        // Only the two-argument sendMessageToUnity uses this name; alert dialog buttons pass their
        // own goName and ignore it.
        unityGoName = name;
    }

    /**
     * False until onCreate; initSDK reads it to choose between deferring and initializing now.
     */
    private boolean hasCreated;
    
    public void initSDK(String appId,String secret,boolean testMode){
    	appKey = appId;
    	appSecret =secret;
    	this.testMode =testMode;
    	// Deferred path: the values are only stored, and the tip appears only if the testMode just
    	// passed in is true.
    	if(!hasCreated){
    		waitInitOnCreate =true;
    		showTips2Test("将等待created后调用");
    	}else{
	        showTips2Test("初始化sdk成功:" + appId + "|||" + secret + "|||" + testMode);
	        // Both SDK entry points get the same id, secret and test flag.
	        hnafse.getInstance(this).init(appId, secret, testMode);
	        AdManager.getInstance(this).init(appId, secret, testMode);
	        AdManager.getInstance(this).setUserDataCollect(true);
	        OffersManager.getInstance(this).onAppLaunch();
	        // After this, every balance change reaches onPointBalanceChange and is forwarded to
	        // Unity as an UpdatePoints message.
	        PointsManager.getInstance(this).registerNotify(this);
	        //----预加载插屏
	        SpotManager.getInstance(this).loadSpotAds();
	        SpotManager.getInstance(this).setSpotOrientation(0);
	        SpotManager.getInstance(this)
	                .setAnimationType(SpotManager.ANIM_ADVANCE);
        }
    }
    
    
    /**
     * 即插屏广告
     */
	public void showSpot()
	{
		// The SDK call runs on the main thread whatever thread called showSpot; the outcome
		// reaches Unity as a SpotResult message with "success", "fail" or "close".
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
                //--展示插屏
                SpotManager.getInstance(YouMiActivity.this).showSpotAds(
                		YouMiActivity.this, new SpotDialogListener()
                        {
                            @Override
                            public void onShowSuccess()
                            {
                            	showTips2Test("插屏广告展示成功");
                            	sendMessageToUnity("SpotResult", "success");
                            }

                            @Override
                            public void onShowFailed()
                            {
                            	showTips2Test("插屏广告展示失败\n原因请查看Logcat-tag:YoumiSdk");
                            	sendMessageToUnity("SpotResult", "fail");
                            }

                            @Override
                            public void onSpotClosed()
                            {
                            	showTips2Test("插屏广告关闭了");
                            	sendMessageToUnity("SpotResult", "close");
                            }
                        });
            }
		});
	}
	
	/**
	 * 关闭插屏
	 * type 0: disMiss, type 1: onStop
	 */
	public boolean  closeSpot(int type)
	{
		boolean result =true;
		// Type 0 returns the negation of disMiss(); type 1 calls onStop and returns true; any
		// other type does nothing and returns true.
		if(type==0){
			if(SpotManager.getInstance(this).disMiss()){
				result =false;
			}else{
				result =true;
			}
		}else if(type ==1){
    		SpotManager.getInstance(this).onStop();
    	}
		return result;
	}
	
	
	/**
	 * banner图广告
	 */
	// 相关广告视图
	AdView mAdView;

	// 用于获取系统顶级窗口的管理入口
	WindowManager mWindowManager;

	// 用于承载广告试图在窗口之上的布局视图
	LinearLayout layout;
	
	Runnable mBannerRun;

	public void showBanner()
	{
		// mAdView is read here on the caller's thread, before any posted runnable has run.
		showTips2Test("执行打开广告:"+mAdView);
		// mAdView is assigned when mBannerRun runs, so mBannerRun checks it again there.
		if(mAdView ==null){
            // Each call while no banner exists posts a new runnable and overwrites mBannerRun, so
            // closeBanner's removeCallbacks can cancel only the latest pending one; the guard
            // inside makes any runnable that runs after the first return early.
            mBannerRun = new Runnable(){
                @Override
                public void run()
                {
                    if (mAdView != null) return;
                    // 实例化一个广告视图控件, 参数为布局尺寸大小，具体请看广告视图控件介绍。
                    // 注：如果调用RelativeLayout相关方法, 请使用ViewGroup.LayoutParams
                    mAdView = new AdView(YouMiActivity.this, AdSize.SIZE_320x50);
                    // 为广告条设置监听
                    mAdView.setAdListener(new AdViewListener()
                    {
                        // 切换广告后被回调
                        @Override
                        public void onSwitchedAd(AdView adView)
                        {
                            showTips2Test("广告条切换广告了");
                            sendMessageToUnity("BannerResult", "switch");
                        }

                        // 收到广告后被回调
                        @Override
                        public void onReceivedAd(AdView adView)
                        {
                            showTips2Test("广告条接收到广告了");
                            sendMessageToUnity("BannerResult", "recieve");
                        }

                        // 收到广告失败后回调
                        @Override
                        public void onFailedToReceivedAd(AdView adView)
                        {
                        	showTips2Test("广告条展示失败");
                            sendMessageToUnity("BannerResult", "fail");
                        }
                    });

                    // 创建一个布局。
                    // 注：如果需要RelativeLayout相关布局，请使用相应的RelativeLayout.LayoutParams
                    layout = new LinearLayout(YouMiActivity.this);
                    // 设置好LayoutParams。
                    layout.addView(mAdView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // 设置窗口的布局参数。
                    mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
                    // The overlay window does not take key focus, and touches outside its bounds
                    // go to the windows behind it, so the game keeps receiving input.
                    wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    wmParams.alpha = 1.0f; // 窗口透明度
                    wmParams.format = PixelFormat.RGBA_8888;
                    // The window is as wide as its content and pinned to the top edge of the
                    // screen.
                    wmParams.gravity = Gravity.TOP;// 窗口垂直显示位置
                    // 使用WindowManager加入到窗口之上的最顶级
                    mWindowManager.addView(layout, wmParams);

                }
            };
            mHandler.post(mBannerRun);
		}
	}
	
	public void closeBanner()
	{
		// Posted to the same handler as mBannerRun, so a showBanner queued earlier runs first and
		// this close sees the view it created.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
		        // 如果需要取消展示广告条, 请调用如下代码
				showTips2Test("执行关闭广告:"+ mAdView);
		        // With no banner present nothing happens and Unity receives no "close" message.
		        if (mAdView != null){
		            // 从view树中移除
		            mWindowManager.removeView(layout);
		            // 禁用互动性，有助于资源回收
		            mAdView.setEnabled(false);
		            // 释放layout和mAdView引用为空，有助于资源回收
		            layout = null;
		            mAdView = null;
		            // Setting mAdView to null above lets a later showBanner build a new window;
		            // removing the callbacks drops a creation runnable that has not run yet.
		            mHandler.removeCallbacks(mBannerRun);
		            showTips2Test("广告条展示关闭");
		            sendMessageToUnity("BannerResult", "close");
		        }
		    }
		});
	}
	
	
	/**
     * 积分墙广告
     */
	public void showOffers()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
                // Exit of the full-screen wall is reported only as a test tip; no message is sent
                // to Unity.
                OffersManager.getInstance(YouMiActivity.this).showOffersWall(new Interface_ActivityListener()
                {

                    @Override
                    public void onActivityDestroy(Context context)
                    {

						showTips2Test("全屏积分墙退出了");
                    }
                });
            }
        });
	}
	
	/**
     * 积分墙广告
     * 弹出对话框方式
     */
	public void showOffersDialog()
	{	
		mHandler.post(new Runnable()
		{	
			@Override
			public void run()
			{
                // 显示积分墙对话框
                OffersManager.getInstance(YouMiActivity.this).showOffersWallDialog(YouMiActivity.this,
                        new OffersWallDialogListener()
                        {

                            @Override
                            public void onDialogClose()
                            {
								showTips2Test("积分墙对话框关闭了");
                            }
                        });
             }
         });
	}
	
	
	/**
	 * 积分
	 */
	public int queryPoints()
	{
		// Unlike the display calls, the three points methods run directly on the caller's thread
		// and return the SDK's result unchanged.
		return PointsManager.getInstance(this).queryPoints();
	}
	
	public boolean spendPoints(int num)
	{
		return PointsManager.getInstance(this).spendPoints(num);
	}
	
	public boolean awardPoints(int num)
	{
		return PointsManager.getInstance(this).awardPoints(num);
	}
	
	@Override
	public void onPointBalanceChange(int pointBalance)
	{
		// The balance is sent as a decimal string, e.g. a balance of 120 arrives as "120".
		sendMessageToUnity("UpdatePoints", String.valueOf(pointBalance));
	}
	
	
	/**
	 * 同步服务器配置
	 * @param paramKey
	 */
	public void requestServerConfig(String paramKey)
	{
		showTips2Test("请求获取在线信息："+paramKey);
		// The result arrives through the callbacks: erfcsd on success, erfbsd on failure.
		hnafse.getInstance(this).ercysd(paramKey,
				new hnbqse()
	            {	
	            	//成功
	            	@Override
	            	public void erfcsd(String paramKey,String paramValue)
	            	{
	            		showTips2Test("【成功】获取在线参数成功："+paramKey+"||"+paramValue);
	            		// Key and value are joined with the separator [#*#], e.g. key "ver" and
	            		// value "2" send "ver[#*#]2", which the receiver must split.
	            		sendMessageToUnity("ServerConfigOk",paramKey+"[#*#]"+paramValue);
	            	}
	            	
	            	//失败 
	            	@Override
	            	public void erfbsd(String paramKey) 
	            	{
	            		showTips2Test("【失败】在线参数失败："+paramKey);
	            		sendMessageToUnity("ServerConfigFail",paramKey);
	            	}
	            });
	}
	
	/**
	 * unity调用方法
	 * @param methodName
	 * @param message
	 * @param goname
	 */
	private void sendMessageToUnity(String methodName,String message,String goname){
    	// A null goname falls back to unityGoName.
    	UnityPlayer.UnitySendMessage(goname==null?this.unityGoName:goname, methodName, message);
    }
	
	private void sendMessageToUnity(String methodName,String message){
    	sendMessageToUnity(methodName,message,this.unityGoName);
	}
	
	private void showTips2Test(String str){
		// With testMode false, every tip is dropped silently.
		if(testMode)showTipsInUiThread(str,Toast.LENGTH_SHORT);
	}
	
	/**
	 * 弹出提示
	 */
	public void showAlertDialog(final String goName,final String title,final String message,
			final String actionLabel1,final String actionLabel2,final String actionLabel3,
			final String actionName1,final String actionName2,final String actionName3)
	{
		// Button presses are routed to the goName given here, not to unityGoName.
		mHandler.post(new Runnable()
		{	
			@Override
			public void run()
			{
				showTips2Test("弹出提示1:"+goName);
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(YouMiActivity.this).setTitle(title);
					builder.setMessage(message);
					// Buttons 0, 1 and 2 become the positive, neutral and negative buttons, in
					// that order.
					builderCreateBtn(builder,goName, actionLabel1,actionName1,0);
					builderCreateBtn(builder,goName, actionLabel2,actionName2,1);
					builderCreateBtn(builder,goName, actionLabel3,actionName3,2);
					// Back presses and taps outside the dialog do not close it, so it is closed
					// through one of its buttons.
					builder.setCancelable(false);
					builder.show();
				} catch (Error e) {
					showTips2Test(e.getMessage());
				}
			}
		});
	}
	
	
	/**
	 * 创建dialog按钮
	 */
	private void builderCreateBtn(AlertDialog.Builder builder,final String goName,String label,final String handleName,int btnType)
	{
		// A null or empty label adds no button; a null handleName gives a button that closes the
		// dialog without messaging Unity.
		if(label != null && !label.isEmpty())
        {
			DialogInterface.OnClickListener onclickListener =new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		if(handleName != null){
            			// The handler method is called with an empty string as its message.
            			sendMessageToUnity(handleName, "",goName);
            		}
            	}
            };
            
            // A btnType outside 0 to 2 adds no button.
            if (btnType == 0)
            {
            	builder.setPositiveButton(label,onclickListener);
            }
            else if(btnType ==1)
            {
            	builder.setNeutralButton(label,onclickListener);
            }
            else if(btnType ==2)
            {
            	builder.setNegativeButton(label,onclickListener);
            }
        }
	}
	
	public void showTipsInUiThread(final String str, final int duration)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Posting to the main-thread handler lets tips be shown from any calling thread,
				// since the Toast is created on the main looper.
				Toast.makeText(	YouMiActivity.this, str, duration).show();
			}
		});
	}
	
}
