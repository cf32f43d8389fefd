/*
 * Loads a list of channels from the server and turns each one into a page of a swipeable tab bar,
 * with a loading or failure overlay around the request. initDatas shows the loading state and
 * sends a GET to Api.BK_CHANNEL. On a reply whose Status is "1", it parses each entry's Name and
 * ID into a ColumnBean in list2, then calls setdata. setdata builds one VpSimpleFragment per
 * column, gives the fragments to the pager adapter and the titles to the indicator, and binds the
 * indicator to the pager. The retry button runs initDatas again; the lists are cleared first, so a
 * reload replaces the tabs instead of adding to them.
 */
package com.tormelin.qianyizaixian.aty;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.FragmentViewPagerAdapter;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.ColumnBean;
import com.tormelin.qianyizaixian.bean.FragmentBean;
import com.tormelin.qianyizaixian.fragment.VpSimpleFragment;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;
import com.tormelin.qianyizaixian.view.BounceScrollView;
import com.tormelin.qianyizaixian.view.ViewPagerIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that hosts the channel pager; it listens to clicks itself so the retry button can
 * restart the load.
 */
public class Tab3Aty extends FragmentActivity implements
        View.OnClickListener {

    // 各种初始化
    private ViewPagerIndicator mIndicator;// 指示栏实例对象
    private ViewPager mViewPager;// 页卡实例对象
    private PagerAdapter mAdapter;// viewpager适配器实例对象

    private BounceScrollView mScrollView;// 弹性滑动scrollview实例对象

    private ImageView mImageView;// 图标实例对象
    /**
     * One FragmentBean per column, in the order the server sent them; the pager adapter is built
     * on this list, so index i here matches titles index i.
     */
    private ArrayList<FragmentBean> mTabContents = new ArrayList<FragmentBean>();// 每个fragment类的集合
    /**
     * Holds the same FragmentBean objects as mTabContents, copied at the end of each setdata.
     */
    private ArrayList<FragmentBean> mTabContents_test = new ArrayList<FragmentBean>();// 每个fragment类的集合

    private ArrayList<String> titles = new ArrayList<String>();// 每个fragment显示的标题
    private ArrayList<String> titles_test = new ArrayList<String>();// 每个fragment显示的标题

    /**
     * Parsed columns, typed as Object but filled only with ColumnBean; setdata casts every element
     * back and the indicator also receives this list.
     */
    private ArrayList<Object> list2 = new ArrayList<Object>();

    // 再次加载按钮
    private TextView loading_again;
    /**
     * Loading text; it is shown while a request runs and hidden once the request ends, whether it
     * succeeded or failed.
     */
    private TextView loading;

    private View loading_view;
    private View fail_view;

    private SharedPreferences preferences;

    private String parentcity;
    private String childcity;
    private String parentid;
    private String childid;

    private static PopupWindow statistics_pwd;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the platform dimension named status_bar_height; getIdentifier returns 0 when no
     * such resource exists, so the result stays 0 in that case.
     */
    public int getStatusBarHeight() {

        int result = 0;

        int resourceId = getResources().getIdentifier("status_bar_height",

                "dimen", "android");

        if (resourceId > 0) {

            result = getResources().getDimensionPixelSize(resourceId);

        }

        return result;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab3_main);

        // Sizes the title_top view to the status bar height (0 if the lookup fails); the calls
        // after it must keep their order, because initView assigns the views that setListener and
        // initDatas use.
        View title_top = findViewById(R.id.title_top);
        ViewGroup.LayoutParams layoutParams = title_top.getLayoutParams();
        layoutParams.height = getStatusBarHeight();

        // 初始化控件
        initView();
        // 设置监听
        setListener();
        // 初始化数据
        initDatas();

    }

    /**
     * Runs on first create and on every retry; both callbacks pass their view changes to
     * runOnUiThread, so the views and lists are only touched on the main thread.
     */
    private void initDatas() {

        String url = Api.BK_CHANNEL;

        // Resets to the loading state: failure view hidden, loading text and overlay shown.
        fail_view.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        loading_view.setVisibility(View.VISIBLE);

        MyOkhttpUtils http = new MyOkhttpUtils();
        http.get(url, new MyCallback() {

            @Override
            public void onFailure(String request) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On a network failure the overlay stays up with the failure view, so the
                        // retry button can be reached.
                        fail_view.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        loading_view.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onSucceed(final String json) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        {
                            System.out.println("mybody===" + json);
                            loading_view.setVisibility(View.VISIBLE);
                            fail_view.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            try {
                                // 先清除
                                mTabContents.clear();
                                // Clearing before parsing keeps repeated successful loads from
                                // stacking duplicate tabs; parsing starts from empty lists each
                                // time.
                                mTabContents_test.clear();
                                list2.clear();
                                titles.clear();

                                JSONObject objc0 = new JSONObject(json);
                                // Any Status other than "1" takes the failure branch; a missing
                                // Data field falls back to "[]", so the loop does not run and
                                // setdata is called with no columns.
                                if (objc0.optString("Status", "").equals("1")) {
                                    String Data = objc0.optString("Data", "[]");
                                    // Data is read as text and parsed again; optString on a JSON
                                    // array returns its JSON text, so this works whether the
                                    // server sends Data as an array or as a string holding one.
                                    JSONArray array = new JSONArray(Data);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject objc1 = array
                                                .getJSONObject(i);
                                        String Name = objc1.optString("Name",
                                                "");
                                        String ID = objc1.optString("ID", "");
                                        // Every column gets p_id "1" and type "0"; a missing Name
                                        // or ID becomes an empty string.
                                        ColumnBean bean1 = new ColumnBean();
                                        bean1.setId(ID);
                                        bean1.setP_id("1");
                                        bean1.setType("0");
                                        bean1.setTitle(Name);
                                        list2.add(bean1);
                                    }
                                    // 设置数据
                                    setdata();
                                    // The overlay is hidden only after setdata finishes; a
                                    // malformed body, or an array element that is not an object,
                                    // throws into the catch and shows the failure view instead.
                                    loading_view.setVisibility(View.GONE);
                                } else {
                                    loading_view.setVisibility(View.VISIBLE);
                                    fail_view.setVisibility(View.VISIBLE);
                                    loading.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                loading_view.setVisibility(View.VISIBLE);
                                fail_view.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);

                            }
                        }
                    }
                });

            }
        });

    }

    /**
     * 设置数据
     */
    private void setdata() {

        // 初始化条目数据
        for (int i = 0; i < list2.size(); i++) {

            // Only the first column is built with "0" as the last fragment argument, the rest with
            // "1"; for three columns the arguments are "0", "1", "1", and the third argument is
            // always "1".
            ColumnBean bean = (ColumnBean) list2.get(i);

            titles.add(bean.getTitle());

            if (i == 0) {
                VpSimpleFragment fragment1 = VpSimpleFragment.newInstance(
                        bean.getTitle(), bean.getId(),
                        "1", "0");
                FragmentBean fgbean1 = new FragmentBean();
                fgbean1.setFragment(fragment1);
                mTabContents.add(fgbean1);
            } else {
                VpSimpleFragment fragment1 = VpSimpleFragment.newInstance(
                        bean.getTitle(), bean.getId(),
                        "1", "1");
                FragmentBean fgbean1 = new FragmentBean();
                fgbean1.setFragment(fragment1);
                mTabContents.add(fgbean1);
            }
        }

        // After all fragments exist, each FragmentBean gets its list position as its id: 0, 1, 2
        // for three columns.
        for (int i = 0; i < mTabContents.size(); i++) {
            mTabContents.get(i).setId(i);
            mTabContents_test.add(mTabContents.get(i));
        }

        for (int i = 0; i < titles.size(); i++) {
            titles_test.add(titles.get(i));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The adapter and the indicator both read lists filled by the same loop, so page i and
        // title i describe the same column.
        mAdapter = new FragmentViewPagerAdapter(fragmentManager, mTabContents);

        mIndicator.setTabItemTitles(titles);
        mViewPager.setAdapter(mAdapter);
        // 注意：在初始化数据的时候这个方法一定要放在最后边，因为前面的所有设置都依赖于viewpager对象
        mIndicator.setViewPager(mViewPager, mScrollView, 0, list2);

    }

    /**
     * 初始化控件
     */
    private void initView() {

        mScrollView = (BounceScrollView) findViewById(R.id.id_scrollview);
        mViewPager = (ViewPager) findViewById(R.id.id_vp);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        mImageView = (ImageView) findViewById(R.id.id_rotat_imageView);
        loading_again = (TextView) findViewById(R.id.loading_again);

        loading = (TextView) findViewById(R.id.loading);

        loading_view = findViewById(R.id.loading_view);
        fail_view = findViewById(R.id.loading_fail);

        // Starting state before any request: no failure view, loading text visible.
        fail_view.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

    }

    /**
     * 设置监听事件
     */
    private void setListener() {

        // The icon is routed to onClick, but onClick has a branch only for loading_again, so
        // tapping the icon does nothing here.
        mImageView.setOnClickListener(this);
        loading_again.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loading_again:
                // Retry reruns the whole load, including the clearing of the lists.
                initDatas();
                break;
        }
    }

    /**
     * Takes a View so it can act as a click handler; it opens the doctor search screen with no
     * extras.
     */
    public void search(View view) {
        Intent intent = new Intent(this, SearchDoctorAty.class);
        startActivity(intent);
    }

}
