/*
 * Shows the logged-in user's chat list, which is read in full from the local database under the
 * user's IM name. When nobody is logged in, a login prompt shows instead. The list reloads on
 * resume, on pull-to-refresh and whenever the NewChat callback fires, and each reload swaps in a
 * fresh list and adapter. The fragment registers itself with DemoHelper once its activity exists
 * and unregisters in onDestroy, so no callback reaches it after it is destroyed.
 */
package com.tormelin.qianyizaixian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.DemoHelper;
import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.ChatListAdp;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.aty.LoginAty;
import com.tormelin.qianyizaixian.bean.ChatListBean;
import com.tormelin.qianyizaixian.db.MyDB;
import com.tormelin.qianyizaixian.myinterface.NewChat;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class Tab21Fragment extends Fragment implements View.OnClickListener,NewChat {

    private TextView logon;
    private View logon_p;
    private SmartRefreshLayout refreshLayout;
    private ChatListAdp adp;
    private ListView chat_list;
    /**
     * getdata replaces this reference wholesale rather than filling it in place, so the adapter
     * that holds it is replaced as well.
     */
    private List<ChatListBean> list=new ArrayList<ChatListBean>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.tab21_main,container,false);
        findID(view);
        return view;
    }



    private void findID(View view) {

        refreshLayout=(SmartRefreshLayout) view.findViewById(R.id.refrshlayout);
        logon=(TextView)view.findViewById(R.id.logon);
        logon_p=view.findViewById(R.id.logon_p);
        chat_list=(ListView)view.findViewById(R.id.chat_list);
        logon.setOnClickListener(this);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with an empty list; real rows come from getdata in onResume, which
        // runs after this method.
        adp=new ChatListAdp(list,getContext(),getActivity());
        chat_list.setAdapter(adp);
        // Registration comes after the adapter and list view exist, because newdata goes straight
        // to getdata, which uses both.
        DemoHelper.getInstance().setNewChat(Tab21Fragment.this);
        init();
    }

    private void init() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                System.out.println("刷新刷新-------------");

                // With no one logged in there is no user to query, so the refresh animation is
                // simply stopped.
                if (ConstantSMS.getInstance().islogin(getContext())){
                    getdata(1);
                    System.out.println("onResume===1===");
                }else{
                    refreshLayout.finishRefresh();
                }

            }
        });
        // Load-more only ends at once, because the whole list is read from the local database at
        // once.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.logon){
            Intent intent = new Intent(getContext(), LoginAty.class);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        //登陆后刷新数据
        if (ConstantSMS.getInstance().islogin(getContext())){
            // A logged-in user sees the list, so the prompt that covers it is hidden.
            logon_p.setVisibility(View.GONE);
            getdata(2);
            System.out.println("onResume===1===");
        }else {
            System.out.println("onResume====2==");
            logon_p.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    private void getdata(int type){
        //type 1：下拉刷新，需结束刷新动画

        System.out.println("getdata======");
        if (list==null){
            list=new ArrayList<ChatListBean>();
        }
        list.clear();
        // The query is keyed by the current user's IM name. onResume and pull-to-refresh check
        // islogin before getting here, but newdata calls in without that check.
        list= MyDB.getInstance().selector(ChatListBean.class,ConstantSMS.getInstance().getUser(getContext()).getIm_name());
        // A null query result becomes an empty list, so the adapter below never receives null.
        if (list==null){
            list=new ArrayList<ChatListBean>();
        }
        // Only type 1 (pull-to-refresh) has a running header animation to end; onResume passes 2
        // and newdata passes 0.
        if (type==1) {
            refreshLayout.finishRefresh();
        }
        // A new adapter is needed because list now points to a different object than the old
        // adapter holds, so notifyDataSetChanged on the old one would keep showing the old rows.
        adp=new ChatListAdp(list,getContext(),getActivity());
        chat_list.setAdapter(adp);
    }




    @Override
    public void newdata() {

        System.out.println("通知更新数据");
        // The callback may arrive on any thread, while getdata touches views, so the work is
        // posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getdata(0);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops newdata from calling into a fragment whose views are gone.
        DemoHelper.getInstance().removeNewChat();
        super.onDestroy();
    }
}
