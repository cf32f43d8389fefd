/*
 * Shows a paged list of medicine records from one of three endpoints, picked by the intent extra
 * "loadtype", which also sets the title and the fields read from each row. onCreate binds the
 * views, sets up the refresh layout and requests page 1. getdata posts areacode, page and
 * pagesize, then on the UI thread either replaces the shared list (first load or pull-to-refresh)
 * or adds to it (load-more). Each row becomes a MainBean whose content is font-tagged text built
 * by html_str. The fields mypage and islaste carry paging state between calls.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.YiYaoDBAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.MainBean;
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

public class YiYaoDBListAty extends BaseActivity implements View.OnClickListener{

    /**
     * Backing list handed to the adapter at creation, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<MainBean> list = new ArrayList<>();
    private ListView listview;
    private YiYaoDBAdp adp;
    /**
     * Page number the next load-more asks for; it starts at 2 because the first load always
     * fetches page 1.
     */
    private int mypage=2;
    /**
     * When true, load-more shows a toast instead of requesting. Set when a page returns fewer than
     * 10 rows; every reset clears it.
     */
    private boolean islaste=false;
    private TextView title_name = null,title_dq,loading_again,loading;
    private View fail_view,loading_view;
    private SmartRefreshLayout refreshLayout;
    /**
     * Sent as "areacode" with every request; nothing in this class changes it.
     */
    private String areacode="520000";
    /**
     * Overwritten in onCreate from the intent; the values "1", "2" and "3" each pick a title, an
     * endpoint and a row layout.
     */
    private String loadtype="1";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yiyaodblist);
        // With any other value no title is set and getdata posts to an empty URL.
        loadtype=getIntent().getExtras().getString("loadtype");
        title_dq=(TextView)this.findViewById(R.id.title_dq);
        findId();
        init();
        // Type 0 is the first load: it shows the full-screen loading view and fetches page 1.
        getdata(0,1);
    }
    private void findId() {
        title_name=(TextView)this.findViewById(R.id.title_name);
        if(loadtype.equals("1")){
            title_name.setText("中标查询");
        }
        if(loadtype.equals("2")){
            title_name.setText("医保查询");
        }
        if(loadtype.equals("3")){
            title_name.setText("CFDA查询");
        }
        loading_again=(TextView)this.findViewById(R.id.loading_again);
        loading=(TextView)this.findViewById(R.id.loading);
        loading_view=this.findViewById(R.id.loading_view);
        fail_view=this.findViewById(R.id.loading_fail);
        listview=(ListView)this.findViewById(R.id.listview);
        adp=new YiYaoDBAdp(list,this);
        listview.setAdapter(adp);
        loading_again.setOnClickListener(this);
    }
    /**
     * mytype selects the mode: 0 is a first load or retry with the loading overlay, 1 is
     * pull-to-refresh and 2 is load-more; page is the page number sent to the server.
     */
    private void getdata(final int mytype,int page) {
        String url="";
        if(loadtype.equals("1")){
            url= Api.MEDICINE_BIDLIST;
        }
        if(loadtype.equals("2")){
            url=Api.MEDICINE_INSURANCELIST;
        }
        if(loadtype.equals("3")){
            url=Api.MEDICINE_CFDALIST;
        }
        if(mytype==0){
            setLoadingshow();
        }
        MyOkhttpUtils http=new MyOkhttpUtils();
        Map<String,String> map=new HashMap<>();
        map.put("areacode",areacode);
        map.put("page",page+"");
        // The page-size of 10 must match the "fewer than 10" end-of-data check after parsing.
        map.put("pagesize","10");
        http.post(url, map, new MyCallback() {
            @Override
            public void onFailure(String request) {
                // The list and views are touched only inside runOnUiThread, so the callback's
                // thread does not matter.
                YiYaoDBListAty.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed first load shows the retry view; a failed refresh or load-more
                        // only toasts and stops its indicator, keeping the rows already shown.
                        if(mytype==0){
                            setLoadingagainshow();
                        }else if(mytype==1){
                            toastString("数据刷新失败！");
                            refreshLayout.finishRefresh();
                        }else {
                            toastString("数据加载失败！");
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }

            @Override
            public void onSucceed(final String json) {
                YiYaoDBListAty.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("mybody==="+json);
                        // Modes 0 and 1 clear the list and reset paging before parsing, so the new
                        // page 1 replaces the old rows; mode 2 keeps them and appends.
                        if(mytype==0){
                            mypage=2;
                            list.clear();
                            islaste=false;
                        }else if(mytype==1){
                            mypage=2;
                            list.clear();
                            islaste=false;
                            // The refresh and load-more indicators are stopped before parsing, so
                            // they end even when parsing fails or Status is not "1".
                            refreshLayout.finishRefresh();
                        }else {
                            refreshLayout.finishLoadMore();
                        }

                        try {
                            JSONObject objc0=new JSONObject(json);
                            // A missing Status becomes "" and takes the failure branch; a missing
                            // Data becomes "[]" and yields no rows.
                            String Status=objc0.optString("Status","");
                            String Data=objc0.optString("Data","[]");
                            if(Status.equals("1")){
                                JSONArray array0=new JSONArray(Data);
                                for(int i=0;i<array0.length();i++){
                                    JSONObject objc1=array0.getJSONObject(i);
                                    String createCompany,form,price,source,spec,category,number;
                                    String Name="",approvalNumber,content_str="";

                                    // Which fields are read depends on loadtype, and the last
                                    // field of each layout passes isbr=false so the text has no
                                    // trailing break.
                                    if(loadtype.equals("1")){
                                        Name=objc1.optString("name","");
                                        price=objc1.optString("price","0");
                                        createCompany=objc1.optString("createCompany","");
                                        spec=objc1.optString("spec","");
                                        form=objc1.optString("form","");
                                        source=objc1.optString("source","");
                                        content_str=html_str("规格",spec,true,"","");
                                        content_str+=html_str("剂型",form,true,"","");
                                        content_str+=html_str("厂家",createCompany,true,"","");
                                        content_str+=html_str("来源",source,true,"","");
                                        // Only the price gets a colour attribute, so it is the one
                                        // value drawn in red.
                                        content_str+=html_str("议价",price,false,"","color=\"#f00000\"");
                                    }

                                    if(loadtype.equals("2")){
                                        Name=objc1.optString("name","");
                                        source=objc1.optString("source","0");
                                        category=objc1.optString("category","");
                                        number=objc1.optString("number","");
                                        form=objc1.optString("form","");
                                        content_str=html_str("剂型",form,true,"","");
                                        content_str+=html_str("类别",category,true,"","");
                                        content_str+=html_str("编号",number,true,"","");
                                        content_str+=html_str("来源",source,false,"","");
                                    }

                                    if(loadtype.equals("3")){
                                        Name=objc1.optString("name","");
                                        approvalNumber=objc1.optString("approvalNumber","0");
                                        createCompany=objc1.optString("createCompany","");
                                        form=objc1.optString("form","");
                                        content_str=html_str("批准文号",approvalNumber,true,"","");
                                        content_str+=html_str("生产厂家",createCompany,true,"","");
                                        content_str+=html_str("规格/剂型",form,false,"","");
                                    }

                                    System.out.println("content_str=="+content_str);

                                    MainBean bean=new MainBean();
                                    bean.setTitle(Name);
                                    bean.setContent(content_str);
                                    list.add(bean);

                                }
                                // A short page marks the end. For example, if pages 1 and 2 return
                                // 10 rows and page 3 returns 4, mypage goes 2→3→4, islaste becomes
                                // true, and the next load-more only shows a toast.
                                if(array0.length()<10){
                                    islaste=true;
                                }
                                // mypage advances only once a load-more page has arrived.
                                if(mytype==2){
                                    mypage++;
                                }
                                adp.notifyDataSetChanged();
                                // The loading overlay is hidden only after a successful parse; for
                                // a first load the failure branches leave it up in its retry
                                // state.
                                loading_view.setVisibility(View.GONE);
                            }else{
                                System.out.println("加载失败1");
                                // For modes 0 and 1 the list was already cleared above, so this
                                // refresh shows it empty when Status is not "1".
                                adp.notifyDataSetChanged();
                                if(mytype==0){
                                    setLoadingagainshow();
                                }
                            }
                        } catch (Exception e) {
                            System.out.println("加载失败2=="+e);
                            adp.notifyDataSetChanged();
                            if(mytype==0){
                                setLoadingagainshow();
                            }
                        }
                    }
                });
            }
        });
    }
    /**
     * Joins a label and a value into two font tags, with the attribute strings put into the tags
     * as given. For example, html_str("剂型","片剂",true,"","") gives "<font >剂型:</font><font
     * >片剂</font><br>".
     */
    private String html_str(String name,String value,boolean isbr,String color_name,String color_value){
        String s="<font "+color_name+">"+name+":</font>" +
                "<font "+color_value+">"+value+"</font>";
        if(isbr){
            s+="<br>";
        }
        return s;
    }
    /**
     * Overlay in its loading state: spinner text visible, failure view hidden.
     */
    private void setLoadingshow() {
        loading_view.setVisibility(View.VISIBLE);
        fail_view.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Overlay in its failure state: failure view with its retry button visible, spinner text
     * hidden.
     */
    private void setLoadingagainshow() {
        loading_view.setVisibility(View.VISIBLE);
        fail_view.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }
    private void init() {
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refrshlayout);
        // Lets load-more fire even when fewer rows than fill the screen are shown, so a short list
        // still reaches the islaste toast.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getdata(1,1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Once the last page is known, no request is sent, and finishLoadMore must still
                // be called to end the indicator.
                if(islaste){
                    toastString("已经是最后一页了！");
                    refreshLayout.finishLoadMore();
                }else{
                    getdata(2,mypage);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Retry starts over from page 1 in mode 0, which shows the loading overlay again and
        // resets the paging state when it succeeds.
        if(v.getId()==R.id.loading_again){
            getdata(0,1);
        }
    }


}
