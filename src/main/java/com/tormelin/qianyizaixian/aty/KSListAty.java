/*
 * Lets the user pick a department for the hospital whose id arrives in the intent extra "id".
 * getdata posts that id with isHot "0" to Api.KS_LIST, parses the reply into parent beans that
 * each carry their own child list, and refreshes the first list in place. The second list changes
 * only through setlist, the KSJBInterface callback given to the first list's adapter, which swaps
 * in a new child adapter. The loading container is shown while a request runs and becomes a retry
 * prompt on failure; tapping retry calls getdata again with the same id.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.KSJBAdp;
import com.tormelin.qianyizaixian.adp.KSJBChildAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.KSJBBean;
import com.tormelin.qianyizaixian.bean.KSJBChildBean;
import com.tormelin.qianyizaixian.myinterface.KSJBInterface;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KSListAty extends BaseActivity implements KSJBInterface,View.OnClickListener {
    private ListView list1,list2;
    private KSJBAdp adp1;
    private KSJBChildAdp adp2;
    /**
     * Shared by reference with adp1, so it is cleared and refilled in place rather than
     * reassigned; notifyDataSetChanged then shows the new contents.
     */
    private ArrayList<KSJBBean> KSJBBean_list=new ArrayList<KSJBBean>();
    /**
     * Holds the child list last passed to setlist, where it is replaced wholesale and followed by
     * a new adapter.
     */
    private ArrayList<KSJBChildBean> KSJBChildBean_list=new ArrayList<KSJBChildBean>();
    private String myhos_id;
    private TextView loading_again,loading;
    private View loading_view,fail_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ks_jb_list);
        list1= (ListView) findViewById(R.id.list1);
        list2= (ListView) findViewById(R.id.list2);
        TextView tv= (TextView) findViewById(R.id.title_name);
        tv.setText("选择科室");
        loading_again= (TextView) findViewById(R.id.loading_again);
        loading= (TextView) findViewById(R.id.loading);
        loading_view=findViewById(R.id.loading_view);
        fail_view=findViewById(R.id.loading_fail);
        loading_again.setOnClickListener(this);
        setLoadingshow();
        adp1=new KSJBAdp(KSJBBean_list,this,this);
        adp2=new KSJBChildAdp(KSJBChildBean_list,this,"1",myhos_id);
        list1.setAdapter(adp1);
        list2.setAdapter(adp2);
        // Requires the starting intent to carry extras with an "id" string; the value is reused by
        // setlist and by the retry button.
        myhos_id=getIntent().getExtras().getString("id");
        getdata(myhos_id);
    }
    private void getdata(String id){
        // Every call, retries included, first returns the view to the loading state, hiding any
        // earlier fail view.
        setLoadingshow();
        final String url= Api.KS_LIST;
        MyOkhttpUtils myhttp=new MyOkhttpUtils();
        Map<String,String> map=new HashMap<>();
        map.put("hos_id",id);
        map.put("isHot","0");
        // Both callbacks hand their work to runOnUiThread, which runs it at once on the UI thread
        // and otherwise posts it, so view and adapter changes happen on the UI thread.
        myhttp.post(url, map, new MyCallback() {
            @Override
            public void onFailure(String request) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingagainshow();
                    }
                });

            }

            @Override
            public void onSucceed(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("mybody==="+json);
                        try {
                            JSONObject jsonObject=new JSONObject(json);
                            // A missing Status yields "" and a missing Data yields "[]", so Status
                            // "1" with no Data gives an empty department list rather than an
                            // error.
                            String Status=jsonObject.optString("Status","");
                            String  Data=jsonObject.optString("Data","[]");
                            if(Status.equals("1")){
                                JSONArray jsonArray=new JSONArray(Data);
                                // Cleared only after Status passes, so a non-"1" reply leaves the
                                // previous list in the adapter.
                                KSJBBean_list.clear();
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jb=jsonArray.getJSONObject(i);
                                    String ksid=jb.optString("ksid","0");
                                    String ksname=jb.optString("ksname","0");
                                    // optString turns a nested array back into its JSON text,
                                    // which is parsed again below; a missing child field becomes
                                    // an empty child list.
                                    String child=jb.optString("child","[]");
                                    System.out.println("child==="+child);
                                    KSJBBean ksjbBean=new KSJBBean();
                                    ksjbBean.setId(ksid);
                                    ksjbBean.setName(ksname);
                                    JSONArray cjsonArray=new JSONArray(child);
                                    ArrayList<KSJBChildBean> cbean_list=new ArrayList<KSJBChildBean>();
                                    for (int j=0;j<cjsonArray.length();j++){
                                        JSONObject cjb=cjsonArray.getJSONObject(j);
                                        String ksid_c=cjb.optString("ksid","0");
                                        String ksname_c=cjb.optString("ksname","0");
                                        KSJBChildBean mbean=new KSJBChildBean();
                                        mbean.setId(ksid_c);
                                        mbean.setName(ksname_c);
                                        cbean_list.add(mbean);
                                    }
                                    ksjbBean.setKSJBChildBean(cbean_list);
                                    // Entries are appended to the list emptied above, and the
                                    // adapter shares this same list instance.
                                    KSJBBean_list.add(ksjbBean);

                                }
                                // The loading container is hidden only here; both failure paths
                                // leave it visible with the fail view.
                                adp1.notifyDataSetChanged();
                                loading_view.setVisibility(View.GONE);
                            }else{
                                System.out.println("加载失败1");
                                setLoadingagainshow();
                            }

                        } catch (Exception e) {
                            System.out.println("加载失败2=="+e);
                            // A parse error after the clear leaves the entries added so far in the
                            // list; notifying keeps the adapter in step with them while the fail
                            // view is shown.
                            adp1.notifyDataSetChanged();
                            setLoadingagainshow();
                        }

                    }
                });

            }



        });
    }
    private void setLoadingshow() {
        loading_view.setVisibility(View.VISIBLE);
        fail_view.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

    }

    private void setLoadingagainshow() {
        loading_view.setVisibility(View.VISIBLE);
        fail_view.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    @Override
    public void setlist(ArrayList<KSJBChildBean> KSJBChildBean_list1) {
        this.KSJBChildBean_list=KSJBChildBean_list1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adp2=new KSJBChildAdp(KSJBChildBean_list,KSListAty.this,"1",myhos_id);
                list2.setAdapter(adp2);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.loading_again:
                // Retries with the hospital id read in onCreate.
                getdata(myhos_id);
                break;
        }

    }
}
