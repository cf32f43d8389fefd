/*
 * Hosts two fragment pages in one container and switches between them with two tab labels.
 * onCreate sizes a spacer view to the status bar height, adds both fragments once under the tags
 * "tab21" and "tab22" (or finds them again after recreation), then calls select(0). Each label
 * click calls select with 0 or 1. select shows one fragment, hides the other and recolours both
 * labels, so neither fragment is destroyed when the user switches pages.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.fragment.Tab21Fragment;
import com.tormelin.qianyizaixian.fragment.Tab22Fragment;

//我的医生：我的咨询（聊天列表）和我的关注（关注的医生）两页
public class Tab2Aty extends FragmentActivity implements View.OnClickListener {
    private TextView tab2_zx;// 我的咨询
    private TextView tab2_gz;// 我的关注
    private Fragment fragment1;
    private Fragment fragment2;

    /**
     * Status bar height in pixels, 0 when the platform has no such dimen.
     */
    public int getStatusBarHeight() {
        // getIdentifier returns 0 when no resource has that name, so the check leaves the result
        // at 0 instead of looking up a missing dimen.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab2_main);

        View title_top = findViewById(R.id.title_top);
        ViewGroup.LayoutParams layoutParams = title_top.getLayoutParams();
        // This changes the existing LayoutParams object during onCreate, before the first layout
        // pass, so the spacer is laid out at this height. For example, a 24 dp bar at density 3
        // gives 72 px.
        layoutParams.height = getStatusBarHeight();
        findViewById(R.id.back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_name)).setText("我的医生");

        tab2_zx = (TextView) findViewById(R.id.tab2_zx);
        tab2_gz = (TextView) findViewById(R.id.tab2_gz);
        tab2_zx.setOnClickListener(this);
        tab2_gz.setOnClickListener(this);

        // 两个页面都先加入，之后只切换显示；重建时沿用恢复的两个页面
        if (savedInstanceState == null) {
            fragment1 = new Tab21Fragment();
            fragment2 = new Tab22Fragment();
            // Both pages go into the same container in one transaction; the tags are the only
            // handles used to find them again.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tab2_content, fragment1, "tab21")
                    .add(R.id.tab2_content, fragment2, "tab22")
                    .commit();
        } else {
            // After recreation the FragmentManager restores both fragments itself, so adding new
            // ones here would stack duplicate pages in the container; looking them up by the same
            // tags points the fields at the restored instances.
            fragment1 = getSupportFragmentManager().findFragmentByTag("tab21");
            fragment2 = getSupportFragmentManager().findFragmentByTag("tab22");
        }
        // Page 0 is shown on every create, including after recreation, so a previously selected
        // page is not kept.
        select(0);
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view match no case and do nothing.
        switch (view.getId()) {
            case R.id.tab2_zx:
                select(0);
                break;
            case R.id.tab2_gz:
                select(1);
                break;
        }
    }

    /**
     * 显示第index页（0 我的咨询，1 我的关注），并高亮对应的标签。
     */
    private void select(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Index 0 takes the first branch and every other value takes the else branch, so any
        // nonzero index shows fragment2.
        if (index == 0) {
            transaction.show(fragment1).hide(fragment2);
        } else {
            transaction.show(fragment2).hide(fragment1);
        }
        transaction.commit();
        // The highlight uses exact comparisons, so with an index other than 0 or 1 fragment2 is
        // shown but neither label is highlighted.
        setLabel(tab2_zx, index == 0);
        setLabel(tab2_gz, index == 1);
    }

    private void setLabel(TextView label, boolean selected) {
        // A selected label gets color_FFF text on color_main, and an unselected one gets color_40
        // text on color_E0.
        label.setTextColor(getResources().getColor(selected ? R.color.color_FFF : R.color.color_40));
        label.setBackgroundColor(getResources().getColor(selected ? R.color.color_main : R.color.color_E0));
    }
}
