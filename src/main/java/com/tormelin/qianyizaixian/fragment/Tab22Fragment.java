/*
 * Shows a paged list of doctors for the user id stored in the "login" preferences. Rows are
 * fetched ten at a time by POST and parsed from JSON into DoctorBean objects behind one adapter
 * that shares the list. Three kinds of load go through getdata: 0 is the first load with a
 * full-area loading and retry view, 1 is pull-to-refresh and 3 is load-more. Loads 0 and 1 restart
 * at page 1, while load-more appends the page held in mypage. mypage and islast carry paging state
 * between calls and are reset only when a page-1 answer arrives; a login prompt replaces the list
 * while no user is logged in.
 */
package com.tormelin.qianyizaixian.fragment;

import android.content.Context;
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
import android.widget.Toast;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.DoctorAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.aty.LoginAty;
import com.tormelin.qianyizaixian.bean.DoctorBean;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab22Fragment extends Fragment implements View.OnClickListener {

    private TextView logon,loading_again,loading;
    private View logon_p,loading_view,fail_view;
    private SmartRefreshLayout refreshLayout;
    private DoctorAdp adp;
    private ListView doctor_list;
    /**
     * Next page for load-more; it starts at 2 because loads 0 and 1 always fetch page 1. After
     * page 1 and one load-more, the request asks for page 2, and on success mypage becomes 3.
     */
    private int mypage=2;
    private String user_id="";
    /**
     * The adapter keeps this same list object, so the list is cleared and appended in place and
     * notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<DoctorBean>list=new ArrayList<DoctorBean>();
    /**
     * Set when a page returns fewer than 10 rows; after that, load-more only shows a toast and
     * stops.
     */
    private boolean islast=false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.tab22_main,container,false);

        findID(view);

        return view;
    }

    private void findID(View view) {
        refreshLayout=(SmartRefreshLayout)view.findViewById(R.id.refrshlayout);
        logon=(TextView)view.findViewById(R.id.logon);
        logon_p=view.findViewById(R.id.logon_p);
        logon.setOnClickListener(this);
        doctor_list=(ListView)view.findViewById(R.id.doctor_list);
        loading_again=(TextView) view.findViewById(R.id.loading_again);
        loading=(TextView) view.findViewById(R.id.loading);
        loading_view=view.findViewById(R.id.loading_view);
        fail_view=view.findViewById(R.id.loading_fail);
        loading_again.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();

        // The default is "0" when no id was stored; getdata reads the value again on every
        // request, so an id saved by a later login is used.
        user_id=getContext().getSharedPreferences("login",Context.MODE_PRIVATE).getString("user_id","0");

        adp=new DoctorAdp(list ,getContext(),"1");
        doctor_list.setAdapter(adp);

        // When already logged in, the first load runs here for page 1 behind the full-area loading
        // view.
        if (ConstantSMS.getInstance().islogin(getContext())){
            logon_p.setVisibility(View.GONE);
            getdata(0,1);
        }else {
            logon_p.setVisibility(View.VISIBLE);
        }

    }

    private void init() {


        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (ConstantSMS.getInstance().islogin(getContext())){

                    getdata(1,1);
                }else{
                    refreshLayout.finishRefresh();
                }
            }
        });
        // Load-more may start even when the rows do not fill the screen, for example with a first
        // page of only a few doctors.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (ConstantSMS.getInstance().islogin(getContext())){
                    // islast comes from the previous page's size, so no request is made for a page
                    // already known to be past the end.
                    if (islast){
                        Toast.makeText(getContext(),getContext().getString(R.string.load_last),Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore();
                    }else{
                        getdata(3,mypage);
                    }

                }else{
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }


    private void getdata(final int mytype, final int page){
        //0初次加载数据
        //1下拉刷新
        //其他上拉加载

        String url= Api.USERATTENTION_LIST;
        // Only the first load covers the list with the loading view; refresh and load-more rely on
        // the layout's own header and footer.
        if (mytype==0){
            setLoadingshow();
        }
        MyOkhttpUtils http=new MyOkhttpUtils();
        Map<String,String> map=new HashMap<String,String>();
        user_id=getContext().getSharedPreferences("login",Context.MODE_PRIVATE).getString("user_id","0");
        map.put("user_id",user_id);
        map.put("page",page+"");
        // The page size of 10 must match the fewer-than-10 test that sets islast below.
        map.put("pagesize","10");

        http.post(url, map, new MyCallback() {
            @Override
            public void onFailure(String request) {
                // Network callbacks can come off the UI thread, so all view work goes through
                // runOnUiThread; a fragment that has left its screen drops the answer.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed first load shows the retry view; refresh and load-more only end
                        // their animation and keep the rows already shown.
                        if (mytype==0){
                            setLoadingagainshow();
                        }else{
                            if (mytype==1){
                                toastString("数据刷新失败！");
                                refreshLayout.finishRefresh();
                            }else{
                                toastString("数据加载失败！");
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }
                });
            }

            @Override
            public void onSucceed(final String json) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("mybody==="+json);
                        // The list is cleared only on an answer, so a refresh that cannot reach
                        // the server keeps the old rows visible.
                        if (mytype==0){
                            list.clear();
                            mypage=2;
                            islast=false;
                        }else{
                            if (mytype==1){
                                list.clear();
                                mypage=2;
                                islast=false;
                                refreshLayout.finishRefresh();
                            }else{
                                refreshLayout.finishLoadMore();
                            }
                        }
                        try {
                            JSONObject obj=new JSONObject(json);
                            // Missing fields give "" for Status and "[]" for Data, so an answer
                            // without Data parses as an empty page.
                            String Status=obj.optString("Status","");
                            // If Data holds a JSON array, optString returns its text form, which
                            // JSONArray parses again below.
                            String Data=obj.optString("Data","[]");
                            // Any Status other than "1" adds no rows; after a refresh the list was
                            // already cleared, so it then shows empty.
                            if (Status.equals("1")){
                                JSONArray array=new JSONArray(Data);
                                for (int i=0;i<array.length();i++){
                                    JSONObject item=array.getJSONObject(i);
                                    String ID=item.optString("ID","");
                                    String Name=item.optString("Name","");
                                    String Img=item.optString("Himg","");
                                    String Title=item.optString("Title","");
                                    String BeGood=item.optString("BeGood","");
                                    String Score=item.optString("Score","");
                                    String Remark=item.optString("Remark","");
                                    String HName=item.optString("HName","");
                                    String Hits=item.optString("Hits","");
                                    String KsName=item.optString("KsName","");

                                    DoctorBean bean=new DoctorBean();
                                    bean.setId(ID);
                                    bean.setName(Name);
                                    bean.setImg(Img);
                                    // The JSON keys reach the bean only under these numbered
                                    // attributes: Title in 1, Score in 2, BeGood in 3, Remark in
                                    // 4, HName in 5, Hits in 6 and KsName in 7.
                                    bean.setAttribute1(Title);
                                    bean.setAttribute2(Score);
                                    bean.setAttribute3(BeGood);
                                    bean.setAttribute4(Remark);
                                    bean.setAttribute5(HName);
                                    bean.setAttribute6(Hits);
                                    bean.setAttribute7(KsName);

                                    list.add(bean);
                                }

                                // A page with 7 rows sets islast. A page with exactly 10 rows
                                // leaves it false, so one more load-more may return 0 rows, and
                                // only that empty page sets it.
                                if (array.length()<10){
                                    islast=true;
                                }
                                // The page advances only once a load-more page has arrived.
                                if (mytype==3){
                                    mypage++;
                                }

                                adp.notifyDataSetChanged();

                                // The loading view is hidden only after a Status "1" answer; a
                                // failed first load leaves it showing with the retry part.
                                loading_view.setVisibility(View.GONE);

                            }else{
                                adp.notifyDataSetChanged();
                                if (mytype==0){
                                    setLoadingagainshow();
                                }
                            }

                        }catch (Exception e){
                            adp.notifyDataSetChanged();
                            if (mytype==0){
                                setLoadingagainshow();
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Shows the covering view with its loading text and hides the retry part.
     */
    private void setLoadingshow(){
        loading_view.setVisibility(View.VISIBLE);
        fail_view.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the same covering view with the retry part visible and the loading text hidden;
     * tapping loading_again then restarts load 0.
     */
    private void setLoadingagainshow(){
        loading_view.setVisibility(View.VISIBLE);
        fail_view.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        int id=v.getId();
        if (id==R.id.logon){
            Intent intent = new Intent(getContext(), LoginAty.class);
            getContext().startActivity(intent);
        }

        if (id==R.id.loading_again){
            // Retry repeats the first load from page 1, which also resets paging once an answer
            // arrives.
            getdata(0,1);
        }

    }

    @Override
    public void onResume() {
        // The prompt's visibility marks whether the list has been loaded. onActivityCreated hides
        // it when it loads, so the resume that follows does not load twice.
        if (ConstantSMS.getInstance().islogin(getContext())){
            // Back from a login started on the prompt, the followed doctors are loaded.
            if (logon_p.getVisibility()==View.VISIBLE){
                getdata(0,1);
            }
            logon_p.setVisibility(View.GONE);
        }else {
            logon_p.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    /**
     * Shows a short toast with the given text; used for refresh and load-more failures.
     */
    public void toastString(String text){
        Toast.makeText(getContext(),text,Toast.LENGTH_SHORT).show();
    }
}
