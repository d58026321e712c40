/*
 * Shows the user's recent calls from the local database, reloaded on every onResume and on
 * pull-to-refresh. Tapping an avatar opens user details, with the friend status looked up in the
 * database. Tapping the right side asks the server whether the person is still a friend, and only
 * then starts a voice call. A long press stores the position in pos_selected, and the context
 * menu's delete action uses it to remove that call from both the database and list_call.
 * updateConnectState shows a banner while the connection has failed, and tapping the banner opens
 * the wireless settings.
 */
package com.talvorix.videochat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.UserInfoActivity;
import com.talvorix.videochat.adapter.RecentCallAdapter;
import com.talvorix.videochat.chat.SDKCoreHelper;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.listener.OnItemClickListener;
import com.talvorix.videochat.listener.OnItemLongClickListener;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.Call;
import com.talvorix.videochat.pojo.LoginObjects;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.ToastUtil;
import com.talvorix.videochat.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近通话fragment
 */
public class RecentCallFragment extends Fragment implements OnItemClickListener, OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {
    @Bind(R.id.recyclerView_call)
    UltimateRecyclerView mRecyclerView;
    @Bind(R.id.layout_connect)
    RelativeLayout mLayoutConnect;
    @Bind(R.id.root_layout)
    RelativeLayout rootLayout;
    /**
     * The list is cleared and refilled in place, and this same instance is the one given to each
     * RecentCallAdapter.
     */
    private List<Call> list_call = new ArrayList<>();
    private RecentCallAdapter adapter = null;
    /**
     * Written by onLongClick and read by onContextItemSelected. It must still be a valid index
     * into list_call when a menu item is chosen.
     */
    private int pos_selected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_call, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No data is loaded here, because onResume always follows and calls getData.
        initView();
        setListener();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setDefaultOnRefreshListener(this);
    }

    private void setListener() {
        // Registration makes a long press on the list open the menu built in onCreateContextMenu.
        registerForContextMenu(mRecyclerView);
        mLayoutConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Util.isFastDoubleClick()) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 从数据库获取数据
     */
    public void getData() {
        // The list is cleared and refilled from the database on each call. On the first load after
        // a view is created the adapter is null, so one is created; later calls from onResume or
        // refresh only notify it. No stored calls means the empty view is shown.
        List<Call> calls = DBUtil.getInstance().searchAllCall(ClientUserManager.getUserId());
        if (calls == null || calls.size() == 0) {
            mRecyclerView.showEmptyView();
            list_call.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            mRecyclerView.hideEmptyView();
            list_call.clear();
            if (adapter == null) {
                list_call.addAll(calls);
                adapter = new RecentCallAdapter(getActivity(), list_call, this, this);
                mRecyclerView.setAdapter(adapter);
            } else {
                list_call.addAll(calls);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(View view, Object o) {
        Call call = (Call) o;
        if (call != null) {
            switch (view.getId()) {
                case R.id.iv_face:
                    goToUserInfo(call);
                    break;
                case R.id.layout_right:
                    // The uid is sent as a string in the touid parameter, and the call object is
                    // kept for placing the call.
                    searchFriends(String.valueOf(call.getUid()), call);
                    break;
            }
        }
    }

    private void searchFriends(String frienduid, final Call call) {
        RequestParams params = new RequestParams();
        params.put("uid", ClientUserManager.getUserId());
        params.put("touid", frienduid);
        SingletonHttpClient.getInstance(getActivity()).post(
                "http://203.0.113.10:8080/blooma-phonecall/user/showuserinfo", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {//返回字符串
                        // rootLayout is nulled by unbind, so a reply that arrives after the view
                        // was destroyed is dropped.
                        if (rootLayout == null) {// 界面已销毁
                            return;
                        }
                        LoginObjects mLoginObject = JsonUtils.fromJson(new String(
                                responseBody), LoginObjects.class);
                        if (mLoginObject != null && mLoginObject.isFlag()) {
                            // An ISFRIEND of 1 places the call, and any other value shows a notice
                            // instead. A false flag, an unparseable body or a failed request gives
                            // no feedback.
                            if (mLoginObject.getUserinfo().getISFRIEND() == 1) {
                                ClientUserManager.callVoIPAction(getActivity(),
                                        call.getUSERNAME(), call.getVOIPACCOUNT());
                            } else {
                                ToastUtil.showSnackbar(rootLayout, "暂时不能拨打，对方与您当前已不是好友");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 跳转到用户详情界面
     */
    private void goToUserInfo(Call call) {
        if (!Util.isFastDoubleClick()) {
            Intent i = new Intent(getActivity(), UserInfoActivity.class);
            // The isFriend extra comes from a database lookup by the call's friendid and uid, not
            // from the server.
            if (DBUtil.getInstance().searchIsFriendById(call.getFriendid(), call.getUid())) {
                i.putExtra("isFriend", true);
            } else {
                i.putExtra("isFriend", false);
            }
            i.putExtra("uid", call.getUid());
            startActivity(i);
        }
    }

    /**
     * 长按菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is inflated for the list registered in setListener.
        getActivity().getMenuInflater().inflate(R.menu.context_recentcall, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onLongClick(int position) {
        pos_selected = position;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.context_menu_delete:
                // The stored row is deleted by the call's addtime, turned into a string. The same
                // index is then removed from list_call, and the empty view appears once the last
                // call is gone. The method returns true for every item, so each selection counts
                // as handled.
                DBUtil.getInstance().deleteCall(String.valueOf(list_call.get(pos_selected).getAddtime()));
                list_call.remove(pos_selected);
                adapter.notifyDataSetChanged();
                if (list_call.size() == 0) {
                    mRecyclerView.showEmptyView();
                }
                break;
        }
        return true;
    }

    /**
     * 清空最近通话记录
     */
    public void clearCallLog() {
        // When there are no calls, no dialog is shown. POSITIVE clears the list, the view and
        // every stored call, while any other button only closes the dialog.
        if (list_call.size() > 0) {
            DialogUtil.showConfirmDialog(getActivity(), "您确定要清除所有最近通话吗？", "清除", "取消", new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    switch (which) {
                        case POSITIVE:
                            list_call.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            mRecyclerView.showEmptyView();
                            DBUtil.getInstance().deleteAllCall();
                            break;
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    public interface OnUpdateMsgUnreadCountsListener {
        void OnUpdateMsgUnreadCounts();
    }

    /**
     * 更新连接状态图标连接状态
     */
    public void updateConnectState() {
        // The isAdded check skips the update while the fragment is not attached. CONNECT_FAILED
        // shows the banner, CONNECTING and CONNECT_SUCCESS hide it, and any other state leaves it
        // unchanged.
        if (isAdded()) {
            ECDevice.ECConnectState connect = SDKCoreHelper.getConnectState();
            if (connect == ECDevice.ECConnectState.CONNECTING) {
                mLayoutConnect.setVisibility(View.GONE);
            } else if (connect == ECDevice.ECConnectState.CONNECT_FAILED) {
                mLayoutConnect.setVisibility(View.VISIBLE);
            } else if (connect == ECDevice.ECConnectState.CONNECT_SUCCESS) {
                mLayoutConnect.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh only rereads the database; it makes no server request.
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Clearing the adapter makes the next view's first getData create and attach a new
        // adapter.
        adapter = null;// 新的界面重新设置 adapter
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RecentCallFragment");
        // Reloading on each resume means calls stored while the page was hidden appear when it
        // comes back.
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecentCallFragment");
    }
}
