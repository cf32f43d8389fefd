/*
 * Loads a two-level disease catalogue from the server and shows it as two side-by-side lists:
 * departments in list1 and diseases in list2. onCreate binds both ListViews to adapters over the
 * field lists, then calls getdata. getdata posts to Api.DIS_ALL and, on the UI thread, rebuilds
 * the department list, attaching each department's diseases to its bean. list2 starts empty and is
 * replaced as a whole through setlist. A shared loading panel switches between a progress state
 * and a retry state, and tapping loading_again runs getdata again.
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

public class JBListAty extends BaseActivity implements KSJBInterface,
        View.OnClickListener {

    private ListView list1;
    private ListView list2;
    private KSJBAdp adp1;
    private KSJBChildAdp adp2;
    /**
     * Department rows shown by adp1; getdata clears and refills this same object rather than
     * replacing it, because the adapter keeps the reference it was built with.
     */
    private ArrayList<KSJBBean> KSJBBean_list = new ArrayList<KSJBBean>();
    /**
     * Diseases shown in list2; it stays empty until setlist swaps in another list.
     */
    private ArrayList<KSJBChildBean> KSJBChildBean_list = new ArrayList<KSJBChildBean>();
    private View fail_view;
    private View loading_view;
    private TextView loading_again;
    private TextView loading;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ks_jb_list);
        list1 = (ListView) findViewById(R.id.list1);
        list2 = (ListView) findViewById(R.id.list2);

        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("选择疾病");
        loading_again = (TextView) findViewById(R.id.loading_again);
        loading = (TextView) findViewById(R.id.loading);
        loading_view = findViewById(R.id.loading_view);
        fail_view = findViewById(R.id.loading_fail);
        loading_again.setOnClickListener(this);
        setLoadingshow();

        // adp1 is handed this activity as its KSJBInterface, the interface that setlist
        // implements; adp2 starts over the still-empty disease list.
        adp1 = new KSJBAdp(KSJBBean_list, this, this);
        adp2 = new KSJBChildAdp(KSJBChildBean_list, this, "2",
                "0");
        list1.setAdapter(adp1);
        list2.setAdapter(adp2);

        getdata();

    }

    /**
     * Runs at start-up and on every retry. The empty parameter map means the request sends no
     * fields, and the response must be JSON with Status "1" and a Data array, or the retry state
     * is shown.
     */
    private void getdata() {
        setLoadingshow();
        String url = Api.DIS_ALL;
        System.out.println("url======" + url);
        MyOkhttpUtils http = new MyOkhttpUtils();
        Map<String, String> map = new HashMap<String, String>();
        // Both callbacks post their work with runOnUiThread, so the list and the panel views are
        // only changed on the UI thread.
        http.post(url, map, new MyCallback() {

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
            public void onSucceed(String json) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 请求数据成功，解析数据
                        System.out.println("mycode===" + json);
                        System.out.println("mybody===" + json);
                        try {
                            JSONObject objc0 = new JSONObject(json);
                            String Status = objc0.optString("Status", "");
                            // A missing Data key defaults to "[]", so a Status "1" response
                            // without Data gives an empty department list rather than an error.
                            String Data = objc0.optString("Data", "[]");

                            // Any other Status, including a missing one that defaults to "", leads
                            // to the retry state and leaves the current list and adapter
                            // untouched.
                            if (Status.equals("1")) {
                                JSONArray array0 = new JSONArray(Data);
                                KSJBBean_list.clear();
                                for (int i = 0; i < array0.length(); i++) {
                                    JSONObject objc1 = array0.getJSONObject(i);
                                    // A missing id or name falls back to the string "0", not to
                                    // null.
                                    String ksid = objc1.optString("ksid", "0");
                                    String ksname = objc1.optString("ksname",
                                            "0");
                                    // A department's diseases come from two places: the "disease"
                                    // arrays inside each entry of "child", and the department's
                                    // own "disease" array. Both are read as strings and parsed
                                    // again, and an absent key gives "", which is skipped.
                                    String child = objc1.optString("child", "");
                                    String disease_p = objc1.optString(
                                            "disease", "");
                                    KSJBBean KSJBBean1 = new KSJBBean();
                                    KSJBBean1.setId(ksid);
                                    KSJBBean1.setName(ksname);

                                    // Both sources feed this one list, with child-group diseases
                                    // first in order and the department's direct ones after.
                                    // Example: one child holding two diseases plus one direct
                                    // disease gives three beans, with the direct one last.
                                    ArrayList<KSJBChildBean> KSJBChildBean_list0 = new ArrayList<KSJBChildBean>();
                                    System.out.println("child===" + child);
                                    if (!child.equals("")) {
                                        JSONArray array1 = new JSONArray(child);
                                        for (int j = 0; j < array1.length(); j++) {
                                            JSONObject objc2 = array1
                                                    .getJSONObject(j);
                                            String disease = objc2.optString(
                                                    "disease", "");
                                            if (!disease.equals("")) {
                                                JSONArray array2 = new JSONArray(
                                                        disease);
                                                for (int k = 0; k < array2
                                                        .length(); k++) {
                                                    JSONObject objc3 = array2
                                                            .getJSONObject(k);
                                                    String ksid_c = objc3
                                                            .optString("disID",
                                                                    "0");
                                                    String ksname_c = objc3
                                                            .optString(
                                                                    "disName",
                                                                    "0");

                                                    KSJBChildBean KSJBChildBean0 = new KSJBChildBean();
                                                    KSJBChildBean0
                                                            .setId(ksid_c);
                                                    KSJBChildBean0
                                                            .setName(ksname_c);
                                                    KSJBChildBean_list0
                                                            .add(KSJBChildBean0);
                                                }
                                            }

                                        }
                                    }

                                    if (!disease_p.equals("")) {
                                        JSONArray array3 = new JSONArray(
                                                disease_p);
                                        for (int j = 0; j < array3.length(); j++) {
                                            JSONObject objc3 = array3
                                                    .getJSONObject(j);
                                            String ksid_c = objc3.optString(
                                                    "disID", "0");
                                            String ksname_c = objc3.optString(
                                                    "disName", "0");

                                            KSJBChildBean KSJBChildBean0 = new KSJBChildBean();
                                            KSJBChildBean0.setId(ksid_c);
                                            KSJBChildBean0.setName(ksname_c);
                                            KSJBChildBean_list0
                                                    .add(KSJBChildBean0);
                                        }

                                    }
                                    KSJBBean1
                                            .setKSJBChildBean(KSJBChildBean_list0);

                                    // Items are appended to the list the adapter was built with,
                                    // so notifyDataSetChanged below is enough to show them. The
                                    // list is emptied first, so a retry does not add a second copy
                                    // of every department.
                                    KSJBBean_list.add(KSJBBean1);

                                }

                                // Only adp1 is refreshed here; list2 keeps whatever setlist last
                                // handed it.
                                adp1.notifyDataSetChanged();
                                // Hiding the whole panel uncovers the lists; fail_view was already
                                // hidden by setLoadingshow at the start of getdata.
                                loading_view.setVisibility(View.GONE);

                            } else {
                                System.out.println("加载失败1");
                                setLoadingagainshow();
                            }
                        } catch (Exception e) {
                            // Any parse error, such as a body that is not JSON or an array element
                            // that is not an object, lands here after the list was cleared and
                            // maybe partly refilled. The adapter is refreshed to match that
                            // partial list before the retry state covers it.
                            System.out.println("加载失败2==" + e);
                            adp1.notifyDataSetChanged();
                            setLoadingagainshow();
                        }
                    }
                });
            }
        });
    }

    /**
     * Progress state: the panel and its progress text are visible and the failure view is hidden.
     */
    private void setLoadingshow() {
        loading_view.setVisibility(View.VISIBLE);
        fail_view.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Retry state: the panel stays over the lists, the progress text is hidden and the failure
     * view is shown.
     */
    private void setLoadingagainshow() {
        loading_view.setVisibility(View.VISIBLE);
        fail_view.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    /**
     * Replaces list2's contents with the given diseases. A new adapter is built instead of
     * notifying adp2, because adp2 still holds the previous list object. The field is reassigned
     * before posting so the Runnable reads the new list.
     */
    @Override
    public void setlist(ArrayList<KSJBChildBean> KSJBChildBean_list1) {
        KSJBChildBean_list = KSJBChildBean_list1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adp2 = new KSJBChildAdp(KSJBChildBean_list,
                        JBListAty.this, "2", "0");
                list2.setAdapter(adp2);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // On a retry tap, getdata resets the panel to the progress state and requests the whole
        // catalogue again.
        if (v.getId() == R.id.loading_again) {
            getdata();
        }
    }

}
