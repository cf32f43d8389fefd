/*
 * Shows the browsing history: the MainBean records MyDB returns are loaded once in onCreate and
 * handed to NewMainAdp for the list.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.NewMainAdp;
import com.tormelin.qianyizaixian.bean.MainBean;
import com.tormelin.qianyizaixian.db.MyDB;

import java.util.ArrayList;

public class LiuLangAty extends BaseActivity {
    private ListView main_list;
    private NewMainAdp adp;
    private ArrayList<MainBean> arrayList=new ArrayList<MainBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liulang);

        TextView tv= (TextView) findViewById(R.id.title_name);
        tv.setText("浏览历史");
        main_list= (ListView) findViewById(R.id.list2);
        // A null result is replaced with an empty list so the adapter always receives a non-null
        // list.
        arrayList= (ArrayList) MyDB.getInstance().findMainBeanAll(MainBean.class);
        if(arrayList==null){
            arrayList=new ArrayList<MainBean>();
        }
        adp=new NewMainAdp(arrayList,this);
        main_list.setAdapter(adp);
    }
}
