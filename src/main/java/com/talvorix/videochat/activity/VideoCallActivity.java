/*
 * Runs a one-to-one video call screen for an outgoing or an incoming call, as chosen by the intent
 * extras. onCreate and onNewIntent both read those extras and look up the peer in the local
 * database. They pick a portrait or landscape layout from the peer's type, bind the views, and
 * then place the call or wait to be answered. A call-log row is inserted once and later updated
 * with the duration. SDK call callbacks, filtered by mCallId, move the UI through the isConnect
 * flag. EventBus events handle headset changes and a hang-up request, and finish is deferred so
 * the closing tip stays on screen.
 */
package com.talvorix.videochat.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.ECVoIPBaseActivity;
import com.talvorix.videochat.chat.IMChattingHelper;
import com.talvorix.videochat.chat.SDKCoreHelper;
import com.talvorix.videochat.chat.VoIPCallHelper;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.Call;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.LoginObjects;
import com.talvorix.videochat.pojo.NotifyEvent;
import com.talvorix.videochat.util.CallFailReason;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DensityUtil;
import com.talvorix.videochat.util.ECNotificationManager;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.Util;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCallActivity extends ECVoIPBaseActivity implements
		View.OnClickListener , VoIPCallHelper.OnCallEventNotifyListener{
	
	private SurfaceView mVideoView; // 视频容器
	private ECCaptureView mLocalView; // 本地视频容器
	private ImageButton mVideoCancle;
	private ImageButton mVideoAnswer;
	private ImageButton mCameraSwitch;
	private ImageButton mVideoStop;
	private Chronometer mChronometer; // 计时器
	/**
	 * Matches SDK callbacks to this call. Incoming calls read it from the intent, outgoing calls
	 * get it from makeCall, and callbacks for any other id are ignored.
	 */
	private String mCallId;
	private String mCallNumber; // 当前通话的呼叫号码
	private TextView mTvTips;
	private TextView mTvName;
	private SimpleDraweeView face_big; 
	private SimpleDraweeView face_small; 

	private ClientUser user;
	private String username;
	private Call call;
	/**
	 * True from onCallSuccess until the end handlers run. It stops a second answered event from
	 * being handled and decides which buttons are disabled when the call ends.
	 */
	private boolean isConnect = false;
	/**
	 * Keeps initLayout from inserting a second call-log row when onNewIntent runs it again.
	 */
	private boolean isInsert = false;
	/**
	 * Set by the sticky headset events so that onCallAnswered can choose between loudspeaker and
	 * earpiece.
	 */
	private boolean isHeadsetPlug = false;
	/**
	 * True when the peer's type is 1. It selects the landscape layout and orientation, explicit
	 * camera selection, and the fixed-width video sizing.
	 */
	private boolean isBloomaPad = false;
	
    private boolean mIncomingCall = false;
    /**
     * Add time of the stored call row; -1 means no row has been written yet.
     */
    private long addtime = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initProwerManager();
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Must run before setContentView, because the layout choice depends on isBloomaPad, which
		// comes from the peer lookup.
		getData();
		
		if(!isBloomaPad){
			setContentView(R.layout.activity_video_call);
		}else{
			setContentView(R.layout.activity_video_call_land);
		}
		
		findView();
		// Runs after findView, since it uses every bound view.
		initLayout();
	}
	
	private void getData(){
		// 是否是呼入电话： true
        mIncomingCall = !getIntent().getBooleanExtra("com.talvorix.videochat.VoIP_OUTGOING_CALL", false);
        if(!mIncomingCall){
            mCallNumber =  getIntent().getStringExtra("com.talvorix.videochat.VoIP_CALL_NUMBER");
        }else{
        	mCallId = getIntent().getStringExtra("com.ccp.phone.callId");
            mCallNumber =  getIntent().getStringExtra("com.ccp.phone.caller");
        }
        // The peer must be a stored VoIP friend; a null result makes initLayout close the screen.
        user = DBUtil.getInstance().searchVoipFriends(mCallNumber);
        if(user!=null){
        	isBloomaPad = user.getTYPE()==1?true:false;
        }
	}

	private void findView() {
		mVideoView = (SurfaceView) findViewById(R.id.video_view);
		mLocalView = (ECCaptureView) findViewById(R.id.localvideo_view);
		mChronometer = (Chronometer) this
				.findViewById(R.id.chronometer);

		mVideoCancle = (ImageButton) findViewById(R.id.video_bottom_cancel);
		mVideoAnswer = (ImageButton) findViewById(R.id.video_bottom_begin);
		mCameraSwitch = (ImageButton) findViewById(R.id.camera_switch);
		mVideoStop = (ImageButton) findViewById(R.id.video_stop);
		mTvTips = (TextView) findViewById(R.id.tv_tips);
		mTvName = (TextView) findViewById(R.id.tv_name);
		
		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		
		face_big = (SimpleDraweeView) findViewById(R.id.face_big);
		face_small = (SimpleDraweeView) findViewById(R.id.face_small);

		// Draws the local preview surface above the remote surface so the preview stays visible.
		mLocalView.setZOrderMediaOverlay(true);
		mVideoView.getHolder().setFixedSize(DensityUtil.getWidth(this), DensityUtil.getHeight(this));

	}

	private void initLayout() {
		if (user!=null) {
			// Audio focus is taken here and given back in onDestroy.
			Util.muteAudioFocus(this, true);
			
			mVideoCancle.setOnClickListener(this);
			mVideoAnswer.setOnClickListener(this);
			mVideoStop.setOnClickListener(this);
			mCameraSwitch.setOnClickListener(this);

			if (isBloomaPad) {
				// On the landscape device the cameras are chosen before the SDK receives the
				// views.
				initCamera();
			}
			
			// The call is placed or announced only while the SDK is connected; otherwise the peer
			// is still shown and logged, but no call starts.
			if (SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS
					&& mVideoView != null && mLocalView != null) {
				ECDevice.getECVoIPSetupManager().setVideoView(mVideoView,
						mLocalView);
				if (!mIncomingCall) { // 主叫

					// Posts the peer uid and the current user id; on success the SDK nickname is
					// set to the returned remark name or user name.
					getRemarkName(user.getUID());
					
					mTvTips.setText(R.string.ec_voip_call_connecting_server);
					// The returned id becomes mCallId, and the later callbacks are matched against
					// it.
					mCallId = VoIPCallHelper.makeCall(mCallNumber);
					
				} else { // 被叫
					// 被叫方视频窗口，加载好之后才可以操作接听挂断
					mVideoCancle.setVisibility(View.INVISIBLE);
					mVideoAnswer.setVisibility(View.VISIBLE);
					mVideoStop.setVisibility(View.VISIBLE);
					mTvTips.setText(getString(R.string.ec_voip_invited_video_tip));
					mTvTips.setVisibility(View.VISIBLE);
				}
			}

			call = new Call();
			call.setUid(user.getUID());			
			username = user.getREMARKNAME();
			// Display name falls back from remark name to user name to phone. For example, an
			// empty remark and the user name "alice" give "alice".
			if(TextUtils.isEmpty(username)){
				username = user.getUSERNAME();
				if(TextUtils.isEmpty(username)){
					username = user.getPHONE();
				}
			}
			call.setUSERNAME(username);
			call.setVOIPACCOUNT(mCallNumber);
			call.setFriendid(ClientUserManager.getUserId());
			call.setHEADPICTHUMB(user.getHEADPIC()!=null?user.getHEADPIC():"");
			// Status 0 means not answered; onCallSuccess and the answer button set it to 1.
			call.setStatus(0);
			
			// The first run stores the current time; later runs reuse the stored add time so the
			// record still matches its row.
			call.setAddtime(addtime == -1 ? System.currentTimeMillis() : addtime);
			
			mTvName.setText(username);
			if(!mIncomingCall){	//主叫
				String face = user.getHEADPIC();
				if(!TextUtils.isEmpty(face)){
					face_small.setImageURI(Uri.parse(face));
				}else{
					// Without a head picture, a packaged resource image is shown.
					face_small.setImageURI(Uri.parse("res://com.talvorix.videochat/2130839217"));
				}
				// Callsign 1 marks an outgoing call and 0 an incoming one.
				call.setCallsign(1);
			}else{
				String face = user.getHEADPIC();
				if(!TextUtils.isEmpty(face)){
					face_small.setImageURI(Uri.parse(face));
				}else{
					face_small.setImageURI(Uri.parse("res://com.talvorix.videochat/2130839217"));
				}
				
				call.setCallsign(0);
			}
			
			if(!isInsert){
				isInsert = true;
				// Remembers the stored add time so a rebuilt record keeps it.
				addtime = call.getAddtime();
				DBUtil.getInstance().insertCall(call);
			}
			
		} else {
			finish();
		}
	}


	@Override
	public void onCallProceeding(String callid) {
		// A null or different call id is ignored in this and the other call callbacks.
		if(callid != null && callid.equals(mCallId)){
			mTvTips.setText(getString(R.string.ec_voip_call_connect));
		}
	}

	@Override
	public void onCallAlerting(String callid) {
		if(callid != null && callid.equals(mCallId)){
			mTvTips.setText(getString(R.string.str_tips_wait_invited));
		}
	}

	@Override
	public void onCallAnswered(String callid) {
		if(callid != null && callid.equals(mCallId)){	
			// Guards against handling the answered event twice.
			if(!isConnect){
				if (isBloomaPad) {
					// Selects the front camera again at the moment the landscape device connects.
					switchCamera(true);
				}
				
				onCallSuccess();
				if(ECDevice.getECVoIPSetupManager()!=null) {
					// Uses the loudspeaker unless a headset was reported plugged in.
					if(!isHeadsetPlug){
						ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);
					}else{
						ECDevice.getECVoIPSetupManager().enableLoudSpeaker(false);
					}
				}
			}
		}
	}

	/**
	 * Switches to the in-call view and starts the chronometer from now; the end handlers compute
	 * the duration from its base.
	 */
	private void onCallSuccess() {
		isConnect = true;
		face_big.setVisibility(View.GONE);
		face_small.setVisibility(View.GONE);
		
		mVideoCancle.setVisibility(View.INVISIBLE);
		mTvTips.setVisibility(View.GONE);
		mCameraSwitch.setVisibility(View.VISIBLE);
		mVideoAnswer.setVisibility(View.GONE);
		mVideoStop.setVisibility(View.VISIBLE);
		mChronometer.setBase(SystemClock.elapsedRealtime()); // 设置计时器基础值
		mChronometer.setVisibility(View.VISIBLE);
		mChronometer.start();
		
		call.setStatus(1);
	}

	@Override
	public void onCallReleased(String callid) {
		if(callid != null && callid.equals(mCallId)){
			// Releases the mute and hands-free state before the screen winds down.
			VoIPCallHelper.releaseMuteAndHandFree();
			finishCalling();
        }
	}

	/** 请求挂断电话资源，清除本地资源，拨打完成提示 */
	private void finishCalling() {
		try {
			if (isConnect) {
				mTvTips.setVisibility(View.VISIBLE);			
				mTvTips.setText(R.string.ec_voip_calling_finish);
				mChronometer.stop();
				// Duration in milliseconds is now minus the chronometer base. For example, base
				// 10,000 and now 75,000 give 65,000, which updateCallById writes to the row
				// inserted earlier.
				call.setDuration(SystemClock.elapsedRealtime() - mChronometer.getBase());
				mChronometer.setVisibility(View.GONE);
				
				DBUtil.getInstance().updateCallById(call);
				
				mVideoStop.setEnabled(false);
				mCameraSwitch.setEnabled(false);
			} else {
				// Unanswered: cancel is disabled for the closing delay.
				mVideoCancle.setEnabled(false);
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Clears isConnect, so a later hang-up takes the not-connected paths.
			isConnect = false;
			finish();
		}
	}

	@Override
	public void onMakeCallback(ECError error, String callid, String data) {}
	
	@Override
	public void onMakeCallFailed(String callid, int reason) {
		if(callid != null && callid.equals(mCallId)){
			// Only failures for this call show an error.
			onCallingError(reason);
		}
	}

	private void onCallingError(int reason) {
		// 请求失败，释放通话资源，finish activity
		try {
			Log.d("jdoe", "finishCalling reason = " + reason);
			mTvTips.setVisibility(View.VISIBLE);			
			// Shows the text that CallFailReason maps from the SDK reason code.
			mTvTips.setText(CallFailReason.getCallFailReason(reason));
			if (isConnect) {
				mChronometer.stop();
				call.setDuration(SystemClock.elapsedRealtime() - mChronometer.getBase());
				mChronometer.setVisibility(View.GONE);
				
				DBUtil.getInstance().updateCallById(call);
				
				mVideoStop.setEnabled(false);
				mCameraSwitch.setEnabled(false);
			} else {
				mVideoCancle.setEnabled(false);
			}
			isConnect = false;
			// Releases the SDK call before the delayed close.
			VoIPCallHelper.releaseCall(mCallId);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The result feeds setPersonInfo only; failures and finish are ignored, so on error the
	 * nickname stays as it was.
	 */
	private void getRemarkName(int uid){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("touid", ClientUserManager.getUserId());
		
		SingletonHttpClient.getInstance(this).post(
				"http://203.0.113.10:8080/blooma-phonecall/user/showuserinfo",
				params, new AsyncHttpResponseHandler() {
							
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LoginObjects mLoginObject = null;
						// A null parse result or a false flag leaves everything unchanged.
						mLoginObject = JsonUtils.fromJson(new String(responseBody), LoginObjects.class);
						if (null != mLoginObject) {
							if (mLoginObject.isFlag()) {
								String name = mLoginObject.getUserinfo().getREMARKNAME();
								if (!TextUtils.isEmpty(name)) {
									setPersonInfo(name);
								}else{
									// Falls back to the user name whenever the remark name is
									// empty.
									setPersonInfo(mLoginObject.getUserinfo().getUSERNAME());
								}
							}
						}
					}
							
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
							
					@Override
					public void onFinish() {
					}
		});
		
	}
	
    /**
     * 设置个人名称
     * @param name
     */
    private void setPersonInfo(String name) {
        PersonInfo pInfo = new PersonInfo();
        pInfo.setNickName(name);
        // Completes asynchronously; the version returned by the server is kept in
        // IMChattingHelper.
        ECDevice.setPersonInfo(pInfo, new ECDevice.OnSetPersonInfoListener() {
            @Override
            public void onSetPersonInfoComplete(ECError error, int version) {
            	// 记录服务端返回的个人信息版本号
            	IMChattingHelper.getInstance().mServicePersonVersion = version;
            }
        });
    }
	
    /**
     * Filled by initCamera. isFront records which of the two is selected so the switch button can
     * toggle.
     */
    CameraInfo info_front = null;
    CameraInfo info_back = null;
    private boolean isFront = true;

	private void initCamera(){
		// 在进行视频之间，请选择预览视频画面的摄像头和分辨率
		CameraInfo[] infos = ECDevice.getECVoIPSetupManager().getCameraInfos();
		for (CameraInfo info : infos) {
            Log.d("jdoe", "CameraInfo = "+ info.name);
            if(info.name.contains("front")) {
            	info_front = info;
            	switchCamera(true);
            } 
            if(info.name.contains("back")) {
            	info_back = info;
            }
        }
		if(info_front==null){
        	info_front = infos[1];
        	switchCamera(true);
        }
		if(info_back==null){
			info_back = infos[0];
		}
	}
	
	private void switchCamera(boolean isfront){
		if(isfront){
			selectCamera(info_front);
			isFront = true;
		}else{
			selectCamera(info_back);
			isFront = false;
		}
	}
    
    private void selectCamera(CameraInfo info) {
    	// Uses the middle capability entry. With five entries, length/2 is 2, the third; with four
    	// entries, 2 is also picked.
    	Log.d("jdoe", "~~~~~ caps = "+ info.caps[info.caps.length/2].width+","+info.caps[info.caps.length/2].height);
    	// Passes that capability's index and maxFPS with no rotation. The preview view gets the
    	// same camera and capability so it matches the SDK.
    	ECDevice.getECVoIPSetupManager().selectCamera(info.index, info.caps[info.caps.length/2].index,
                info.caps[info.caps.length/2].maxFPS, ECVoIPSetupManager.Rotate.ROTATE_0, true);
       	mLocalView.setCaptureParams(info.index, info.caps[info.caps.length/2].index);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_bottom_cancel:
		case R.id.video_stop:
			doHandUpReleaseCall();
			break;
		case R.id.video_bottom_begin:
			// Marked answered before accepting; the SDK's answered callback then switches the UI.
			call.setStatus(1);
			VoIPCallHelper.acceptCall(mCallId);
			if (isBloomaPad) {
				switchCamera(true);
			}
			break;
		case R.id.camera_switch:
			// Disabled during the switch and re-enabled afterwards, within this same click.
			mCameraSwitch.setEnabled(false);
			if (mLocalView != null) {
				if (isBloomaPad) {
					if (isFront) {
						switchCamera(false);
					} else {
						switchCamera(true);
					}
				} else {
					// On other devices the preview view toggles the camera itself.
					mLocalView.switchCamera();
				}
			}
			mCameraSwitch.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * An incoming call that is not yet connected is rejected, and any other call is released. A
	 * null mCallId skips the SDK. Once connected, the screen stays open until onCallReleased runs
	 * finishCalling; otherwise it closes now.
	 */
	protected void doHandUpReleaseCall() {
		try {
			if ((null != mCallId)) {
				if (mIncomingCall && !isConnect) {
					VoIPCallHelper.rejectCall(mCallId);
				} else {
					VoIPCallHelper.releaseCall(mCallId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!isConnect) {
			finish();
		}
	}
	
	@Override
	public void onVideoRatioChanged(VideoRatio videoRatio) {
		if(mVideoView != null) {
			if (videoRatio != null) {
				if (isBloomaPad) {
					// The view is 0.75 of the screen height wide and full height, centred. For
					// example, height 800 gives 600 by 800. The buffer takes the size the SDK
					// reports.
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int)(DensityUtil.getHeight(this)*0.75), DensityUtil.getHeight(this));
					rl.addRule(RelativeLayout.CENTER_IN_PARENT);
					mVideoView.setLayoutParams(rl);
					Log.d("jdoe", "~~~~~ 1 = " + DensityUtil.getWidth(this));
					Log.d("jdoe", "~~~~~ 2 = " + DensityUtil.getHeight(this));
					Log.d("jdoe", "~~~~~ w = " + videoRatio.getWidth());
					Log.d("jdoe", "~~~~~ h = " + videoRatio.getHeight());
					mVideoView.getHolder().setFixedSize(videoRatio.getWidth(), videoRatio.getHeight());
				} else {
					// Other devices keep a full-screen buffer whatever ratio is reported.
					mVideoView.getHolder().setFixedSize(DensityUtil.getWidth(this), DensityUtil.getHeight(this));
				}
			}
		}
	}
	
	final Runnable OnCallFinish = new Runnable() {
		
		@Override
		public void run() {
			// Calls the real finish, bypassing the delayed override below.
			VideoCallActivity.super.finish();
		}
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Cancels a pending close, so a new intent arriving during the delay reuses this screen.
		ECHandlerHelper.removeCallbacksRunnOnUI(OnCallFinish);
		
		// Needed so that getData reads the new extras; the steps after it repeat onCreate.
		setIntent(intent);
		initProwerManager();
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		getData();
		
		if(!isBloomaPad){
			setContentView(R.layout.activity_video_call);
		}else{
			setContentView(R.layout.activity_video_call_land);
		}
		
		findView();
		initLayout();
	}
	
    @Override
    public void finish() {
        // Closes 1500 ms later so the end tip stays visible.
        ECHandlerHelper.postDelayedRunnOnUI(OnCallFinish, 1500);
    }
    
	@Subscribe
	public void onMessageEvent(NotifyEvent event) {
		// Type 12 hangs up just as the stop button does; other types are handled in onEvent.
		switch (event.type) {
		case 12:	
			doHandUpReleaseCall();
			break;
		}
	}

	@Override
	protected void onResume() {
		// Forces the orientation that matches the layout chosen from isBloomaPad.
		if(isBloomaPad){
			// SCREEN_ORIENTATION_LANDSCAPE matches the landscape layout chosen in onCreate.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else{
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		super.onResume();
		enterIncallMode();
		// Re-registers this screen for call events each time it resumes.
		VoIPCallHelper.setOnCallEventNotifyListener(this);
		// Removes the calling notification while visible; onStop shows it again if a call is held.
		ECNotificationManager.cancelCCPNotification(ECNotificationManager.CCP_NOTIFICATOIN_ID_CALLING);
		if(mLocalView != null){
			mLocalView.onResume();
		}
	}
	
    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so events arrive only while the screen
        // is visible.
        EventBus.getDefault().register(this);
    }
    
	@Override

	protected void onDestroy() {
		Util.muteAudioFocus(this, false);
		isBloomaPad = false;
		super.onDestroy();
		// Cleared after the base teardown so VoIPCallHelper no longer treats a video call screen
		// as handling the call.
		VoIPCallHelper.mHandlerVideoCall = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
        releaseWakeLock();
	}
	
    @Override
    protected void onStop() {
    	EventBus.getDefault().unregister(this);
        super.onStop();
        // Keeps a notification while the call is held and the screen is hidden.
        if(VoIPCallHelper.isHoldingCall()) {
        	ECNotificationManager.showCallingNotification();
        }
    }

    /**
     * Sticky delivery hands over the last headset state at registration in onStart, before any
     * answer is processed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyEvent event) {
		switch (event.type) {
		case 10: // 耳机拔出
			isHeadsetPlug = false;
			// Switches the speaker only mid-call; before that, onCallAnswered reads isHeadsetPlug.
			if(isConnect) {
				ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);
			}
			break;
		case 11: // 耳机插入
			isHeadsetPlug = true;
			if(isConnect) {
				ECDevice.getECVoIPSetupManager().enableLoudSpeaker(false);
			}
			break;
		}
    }
	   
}
