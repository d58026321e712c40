/*
 * Finds which of the user's phone contacts are registered users and lets the user send them friend
 * requests. On create it posts the device's phone numbers as encoded JSON, and only if the server
 * accepts them does it fetch the matching users, show them in the list and save them to the local
 * database, inserting unknown users and updating known ones. Tapping a face opens that user's
 * profile, and tapping add sets the IM nickname, sends an IM friend request and records the
 * request on the server. The asynchronous callbacks share isRequestList and dialog_loading.
 */
package com.talvorix.videochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;
import com.talvorix.videochat.adapter.ContactUserAdapter;
import com.talvorix.videochat.chat.IMChattingHelper;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.listener.OnItemClickListener;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.FriendRequest;
import com.talvorix.videochat.pojo.ResultObject;
import com.talvorix.videochat.pojo.ThirdpartyFriendObjects;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.ToastUtil;
import com.talvorix.videochat.util.Util;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.PersonInfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity implements
		OnItemClickListener {

	@Bind(R.id.toolbar)
	Toolbar mToolbar;
	@Bind(R.id.recyclerView_contacts)
	UltimateRecyclerView recyclerViewContacts;
	@Bind(R.id.root_layout)
	RelativeLayout rootLayout; // SNACKBAR 对象;

	/**
	 * UIDs whose server friend request succeeded during this screen's life; onItemClick checks it
	 * to skip repeat requests to the same user. Entries are added only in addFriends' success
	 * callback, so while a request is still in flight the same user can be requested again.
	 */
	List<Integer> isRequestList = new ArrayList<>();
	/**
	 * Reassigned in every request's onStart and dismissed in onFinish, so it only ever refers to
	 * the most recently shown dialog.
	 */
	private MaterialDialog dialog_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		ButterKnife.bind(this);
		initToolbar();
		// Starts the chain sendPhonNum, then getFriends, then initData, each step running in the
		// previous request's success callback.
		getPhoneNum();
	}

	private void initData(List<ClientUser> clientUsers) {
		recyclerViewContacts.setLayoutManager(new LinearLayoutManager(this));
		// Null and empty lists both show the empty view instead of an adapter; for example, a
		// server list of 0 users attaches no adapter.
		if (clientUsers != null && clientUsers.size() != 0) {
			recyclerViewContacts.setAdapter(new ContactUserAdapter(clientUsers,
					this));
		} else {
			recyclerViewContacts.showEmptyView();
		}
	}

	private void initToolbar() {
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("添加联系人");
	}

	private void getPhoneNum() {
		// The numbers from Util.getPhoneNum are turned into JSON text and sent with the signed-in
		// user's id.
		sendPhonNum(ClientUserManager.getUserId(), JsonUtils.toJson(
				Util.getPhoneNum(this)).toString());
	}

	/**
	 * 发送手机号至服务器，获取好友信息
	 * 
	 * @param uid
	 */
	private void sendPhonNum(int uid, String PhoneNumList) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("type", 1);
		// The JSON list is URI-encoded before going into the form; the same type value, 1, is sent
		// with the list request in getFriends.
		params.put("thirdpartyids", Util.encodeURIComponent(PhoneNumList));

		SingletonHttpClient.getInstance(this).post(
				"https://203.0.113.10:8080/videochat/thirdpartyfriend/add", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						dialog_loading = DialogUtil
								.showWaitingDialog(ContactActivity.this);
						super.onStart();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is decoded with the platform default charset; a null parse
						// result neither fetches friends nor shows a message, while a false flag
						// shows the server's message.
						ResultObject resultObject = JsonUtils.fromJson(
								new String(responseBody), ResultObject.class);
						if (resultObject != null && resultObject.isFlag()) {// 请求成功
							// The friend list is requested only after the number upload succeeds.
							getFriends(); // 获取好友
						} else if (resultObject != null) {
							ToastUtil.showMessage(resultObject.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.showSnackbar(rootLayout, getResources()
								.getString(R.string.error_network_tips));
					}

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the waiting dialog is
						// dismissed either way.
						dismissPostingDialog();
					}
				});
	}

	/**
	 * 通过uid获取朋友的uid
	 */
	private void getFriends() {
		RequestParams params = new RequestParams();
		// Takes the signed-in user's id from ClientUserManager rather than from a parameter.
		params.put("uid", ClientUserManager.getUserId());
		params.put("type", 1);

		SingletonHttpClient.getInstance(this).post(
				"http://203.0.113.10:8080/videochat/thirdpartyfriend/list", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						dialog_loading = DialogUtil
								.showWaitingDialog(ContactActivity.this);
						super.onStart();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						ThirdpartyFriendObjects friendObjects = JsonUtils
								.fromJson(new String(responseBody),
										ThirdpartyFriendObjects.class);
						if (friendObjects != null && friendObjects.isFlag()) {// 请求成功
							List<ClientUser> friendList = friendObjects
									.getThirdpartyfriendlist();
							// The list is displayed first, and the database work below does not
							// change what is shown.
							initData(friendList);

							List<ClientUser> existingFriends = new ArrayList<>();
							List<ClientUser> newFriends = new ArrayList<>();
							// When isNoData returns 0 the whole list is inserted in one call with
							// mode 1; otherwise isExistData splits users into an update batch
							// (mode 2) and an insert batch (mode 1). For example, if users 5 and 7
							// are returned and only 5 is stored, 5 is updated and 7 inserted.
							if (DBUtil.getInstance().isNoData() == 0) {// 没数据
								// 创建所有的好友信息
								DBUtil.getInstance()
										.insertAndUpdateListFriendToDataBases(
												friendList,
												ClientUserManager.getUserId(), 1);
							} else { // 有数据则判断
								// The null check in the loop condition makes a null list skip the
								// loop, leaving both batches empty so no database call is made.
								for (int i = 0; friendList != null && i < friendList.size(); i++) {
									if (DBUtil
											.getInstance()
											.isExistData(
													friendList.get(i).getUID()) > 0) {// 判断是不是已存在数据中
										existingFriends.add(friendList.get(i));// 存在数据中的好友信息
									} else {
										newFriends.add(friendList.get(i));// 不存在数据中的好友信息
									}
								}

								if (existingFriends != null
										&& existingFriends.size() > 0) {
									// 更新好友信息
									DBUtil.getInstance()
											.insertAndUpdateListFriendToDataBases(
													existingFriends,
													ClientUserManager
															.getUserId(), 2);
									existingFriends.clear();
								}

								if (newFriends != null
										&& newFriends.size() > 0) {
									// 新增好友信息
									DBUtil.getInstance()
											.insertAndUpdateListFriendToDataBases(
													newFriends,
													ClientUserManager
															.getUserId(), 1);
									newFriends.clear();
								}
							}
						} else if (friendObjects != null) {
							ToastUtil.showMessage(friendObjects.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.showSnackbar(rootLayout, getResources()
								.getString(R.string.error_network_tips));
					}

					@Override
					public void onFinish() {
						dismissPostingDialog();
					}
				});
	}

	/**
	 * 添加朋友
	 * 
	 * @param frienduid
	 */
	private void addFriends(final int frienduid) {
		RequestParams params = new RequestParams();
		params.put("uid", ClientUserManager.getUserId());
		params.put("frienduid", frienduid);

		SingletonHttpClient.getInstance(this).post(
				"http://203.0.113.10:8080/videochat/friend/add", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						dialog_loading = DialogUtil
								.showWaitingDialog(ContactActivity.this);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						ResultObject resultObject = JsonUtils.fromJson(
								new String(responseBody), ResultObject.class);
						if (resultObject != null && resultObject.isFlag()) {// 请求成功
							// The uid is recorded only on success, so after a failed request the
							// user can tap add again to retry.
							isRequestList.add(frienduid);
							ToastUtil.showSnackbar(rootLayout, "好友请求已发出");
						} else if (resultObject != null) {
							ToastUtil.showMessage(resultObject.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.showSnackbar(rootLayout, getResources()
								.getString(R.string.error_network_tips));
					}

					@Override
					public void onFinish() {
						dismissPostingDialog();
					}
				});
	}

	/**
	 * The null check covers a finish before any dialog was shown; only the most recent dialog is
	 * dismissed.
	 */
	private void dismissPostingDialog() {
		if (this.dialog_loading != null) {
			this.dialog_loading.dismiss();
		}
	}

	@Override
	public void onItemClick(View view, Object o) {
		// The item is cast without a type check, and a null item is ignored.
		ClientUser user = (ClientUser) o;
		if (user == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.iv_face_contact:
			goToUserInfo(user.getUID(), user.getISFRIEND());
			break;
		case R.id.btn_add_contact:
			// Taps for a user already in isRequestList are ignored; for a new request the IM
			// nickname is set to the current user name before the request is sent.
			if (!isRequestList.contains(user.getUID())) {
				setPersonInfo(ClientUserManager.getClientUser().getUSERNAME());
				sendFriendRequest(user);
			}
			break;
		}
	}

	/**
	 * 前往用户信息页面
	 */
	private void goToUserInfo(int uid, int isFriend) {
		if (!Util.isFastDoubleClick()) {
			Intent i = new Intent(this, UserInfoActivity.class);
			// Only an ISFRIEND of 0 passes false; any other value passes true.
			if (isFriend == 0) {
				i.putExtra("isFriend", false);
			} else {
				i.putExtra("isFriend", true);
			}
			i.putExtra("uid", uid);
			startActivity(i);
		}
	}

	/**
	 * 发送好友请求
	 * 
	 * @param user
	 */
	private void sendFriendRequest(ClientUser user) {
		FriendRequest request = new FriendRequest();
		request.setVoipAccount(ClientUserManager.getClientUser().getVOIPACCOUNT());
		request.setHeadPic(ClientUserManager.getClientUser().getHEADPICTHUMB());
		request.setMessageType("FRIENDREQUEST");
		request.setUserId(ClientUserManager.getClientUser().getUID());
		request.setAbType(0);
		request.setUserName(ClientUserManager.getClientUser().getUSERNAME());
		// The IM request is sent first, then addFriends records the same request on the server,
		// and only that server call's success adds the uid to isRequestList.
		IMChattingHelper.sendFriendRequest(user.getVOIPACCOUNT(), request);
		//添加到服务器
		addFriends(user.getUID());		
	}

	/**
	 * 设置个人信息
	 * 
	 * @param name
	 */
	private void setPersonInfo(String name) {
		PersonInfo personInfo = new PersonInfo();
		personInfo.setNickName(name);
		ECDevice.setPersonInfo(personInfo, new ECDevice.OnSetPersonInfoListener() {
			@Override
			public void onSetPersonInfoComplete(ECError e, int version) {
				// The version the SDK reports back is kept on the IMChattingHelper instance.
				IMChattingHelper.getInstance().mServicePersonVersion = version;
			}
		});
	}

}
