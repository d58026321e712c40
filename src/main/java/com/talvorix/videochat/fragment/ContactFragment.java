/*
 * Shows the signed-in user's friends. Each new view first fills list_contact from the local
 * database, then requests the list from the server. A successful reply replaces the list, creates
 * or refreshes the adapter, and rewrites the local cache on a background thread. Pull-to-refresh
 * repeats only the server request. Tapping an avatar opens user details, and tapping a name starts
 * a voice call. The call button asks MainActivity for QR capture, and a scan result that reaches
 * onActivityResult opens a user search.
 */
package com.talvorix.videochat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.MainActivity;
import com.talvorix.videochat.activity.SearchUserActivity;
import com.talvorix.videochat.activity.UserInfoActivity;
import com.talvorix.videochat.adapter.ContactAdapter;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.listener.OnItemClickListener;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.FriendObjects;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.ToastUtil;
import com.talvorix.videochat.util.Util;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人 fragment
 */
public class ContactFragment extends Fragment implements OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    @Bind(R.id.recyclerView_contact)
    UltimateRecyclerView mRecyclerView;
    /**
     * A null value means the current view has no adapter yet. Both getData and the success
     * callback check it to decide between creating an adapter and notifying the existing one.
     */
    private ContactAdapter adapter = null;
    /**
     * The list is cleared and refilled in place and never reassigned. This same instance is the
     * one passed to every ContactAdapter.
     */
    private List<ClientUser> list_contact = new ArrayList<>();
    @Bind(R.id.root_layout)
    RelativeLayout rootLayout;
    /**
     * Set only when the first load finds no cached friends. It is dismissed in the request's
     * onFinish.
     */
    private MaterialDialog dialog_loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // The fields must be bound before onViewCreated runs, because initView uses mRecyclerView
        // straight away.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // getData runs first so cached friends appear at once and the waiting dialog exists before
        // the request that dismisses it is sent.
        getData();
        getFriends();
    }

    /**
     * 初始化界面
     */
    private void initView() {

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A pull gesture calls onRefresh, which only repeats the server request.
        mRecyclerView.setDefaultOnRefreshListener(this);
    }

    /**
     * 从数据库获取数据
     */
    private void getData() {
        List<ClientUser> cachedFriends = DBUtil.getInstance().searchAllFriends(ClientUserManager.getUserId());
        // With nothing cached and no adapter yet (it is null on a fresh view), a waiting dialog
        // covers the wait for the server. Otherwise the cached friends are shown right away.
        if (cachedFriends == null || cachedFriends.size() == 0) {
            if (adapter == null) {
                dialog_loading = DialogUtil.showWaitingDialog(getActivity());
            }
        } else {
            list_contact.clear();
            list_contact.addAll(cachedFriends);
            adapter = new ContactAdapter(list_contact, this);
            mRecyclerView.setAdapter(adapter);
        }
    }

    public void getFriends() {
        RequestParams params = new RequestParams();
        // The user id is the only parameter, and the reply is parsed as FriendObjects.
        params.put("uid", ClientUserManager.getUserId());
        SingletonHttpClient.getInstance(getActivity()).post(
                "http://203.0.113.10:8080/blooma-phonecall/friend/list", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // mRecyclerView is nulled by unbind, so a reply that arrives after the
                        // view was destroyed is dropped.
                        if (mRecyclerView == null) {// 界面已销毁
                            return;
                        }
                        FriendObjects object = JsonUtils.fromJson(new String(
                                responseBody), FriendObjects.class);
                        // If the body cannot be parsed into an object, nothing changes apart from
                        // the cleanup in onFinish.
                        if (object != null) {
                            if (object.isFlag()) {
                                final List<ClientUser> friendList = object.getFriendlist();
                                // When the server reports no friends, the empty view is shown and
                                // any displayed entries are cleared. The database cache is left as
                                // it is in this branch.
                                if (friendList == null || friendList.size() == 0) {
                                    mRecyclerView.showEmptyView();
                                    if (adapter != null) {
                                        list_contact.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    list_contact.clear();
                                    list_contact.addAll(friendList);
                                    if (adapter == null) {
                                        adapter = new ContactAdapter(list_contact,
                                                ContactFragment.this);
                                        mRecyclerView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }

                                    mRecyclerView.hideEmptyView();
                                    // The cache is rewritten off the main thread. All stored
                                    // friends are deleted before the new list is inserted under
                                    // the current user id, so friends removed on the server also
                                    // leave the cache.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DBUtil.getInstance().deleteAllFriends();
                                            //更新好友
                                            DBUtil.getInstance().insertAndUpdateListFriendToDataBases(friendList, ClientUserManager.getUserId(), 1);
                                        }
                                    }).start();
                                }
                            } else {
                                // When the server's flag is false, the message it returned is
                                // shown instead.
                                ToastUtil.showMessage(object.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        if (rootLayout != null) {
                            // The network error snackbar is shown only while the view is still
                            // bound.
                            ToastUtil.showSnackbar(rootLayout, getResources().getString(R.string.error_network_tips));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish follows both success and failure, so the waiting dialog and the
                        // refresh spinner are stopped either way.
                        if (dialog_loading != null) {
                            dialog_loading.dismiss();
                        }
                        if (mRecyclerView != null) {
                            mRecyclerView.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * 点击头像查看详情，点击名字拨打电话
     */
    @Override
    public void onItemClick(View view, Object object) {
        // The adapter is expected to pass a ClientUser. A null item or any other clicked view id
        // does nothing.
        ClientUser user = (ClientUser) object;
        if (user != null) {
            switch (view.getId()) {
                case R.id.iv_face:
                    goToUserInfo(user.getUID());
                    break;
                case R.id.tv_name:
                    ClientUserManager.callVoIPAction(getActivity(),
                            user.getUSERNAME(), user.getVOIPACCOUNT());
                    break;

            }
        }
    }

    /**
     * 跳转到用户详情界面
     */
    private void goToUserInfo(int uid) {
        if (!Util.isFastDoubleClick()) {
            Intent i = new Intent(getActivity(), UserInfoActivity.class);
            // isFriend is always true here, since every entry comes from the friend list.
            i.putExtra("isFriend", true);
            i.putExtra("uid", uid);
            startActivity(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only a RESULT_OK reply with data is handled. A missing or empty "result" string is
            // ignored, and any other value is passed to SearchUserActivity under the key
            // "serachId".
            case 1230:
                if (resultCode == getActivity().RESULT_OK && data != null) {
                    //扫码完成
                    String scanResult = data.getExtras().getString("result");
                    if (scanResult != null && !scanResult.equals("")) {
                        Intent intent = new Intent(getActivity(), SearchUserActivity.class);
                        intent.putExtra("serachId", scanResult);
                        startActivity(intent);
                    }
                }
                break;

        }
    }

    /**
     * The cast requires the fragment to be hosted by MainActivity. Any other host throws
     * ClassCastException.
     */
    @OnClick(R.id.btn_call)
    void Onclick(View view) {
        ((MainActivity) getActivity()).goToQRCapture();
    }

    @Override
    public void onRefresh() {
        getFriends();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Clearing the adapter makes the next view create a new adapter for its new list, rather
        // than notifying an adapter tied to the destroyed one.
        adapter = null;// 新的界面重新设置 adapter
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start and end calls in onResume and onPause bracket one visible period of this page
        // for analytics.
        MobclickAgent.onPageStart("ContactFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContactFragment");
    }
}
