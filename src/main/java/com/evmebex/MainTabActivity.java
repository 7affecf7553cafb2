/*
 * Hosts four bottom tabs, each a Fragment kept in mTabs. A tab's fragment is created the first
 * time the tab is selected; after that it is only hidden and shown, so its web page survives
 * switching. onCreate registers the activity with ExitApplication, starts NotificationService,
 * wires each tab layout to onClick and selects tab 0. setSelect is the one place that changes the
 * visible fragment, the tab icons and text colours, and mCurrentTab. Launching with an argsBundle
 * extra also opens WebviewShow on top, and activity results are passed to the current tab's
 * fragment.
 */
package com.evmebex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmebex.common.ExitApplication;
import com.evmebex.notification.NotificationService;
import com.evmebex.webview.WebviewShow;

/**
 * 主界面：底部四个标签（主界面、订单查询、找工厂、我的）
 */
public class MainTabActivity extends Activity implements View.OnClickListener {
	/**
	 * The five arrays are parallel: index i in each one belongs to the same tab. setSelect relies
	 * on all of them having the same length as mTabs, which is 4.
	 */
	private static final int[] TAB_LAYOUTS = { R.id.main_tab_layout1, R.id.main_tab_layout2, R.id.main_tab_layout3,
			R.id.main_tab_layout4 };
	private static final int[] TAB_IMAGES = { R.id.main_tab_image1, R.id.main_tab_image2, R.id.main_tab_image3,
			R.id.main_tab_image4 };
	private static final int[] TAB_TEXTS = { R.id.main_tab_text1, R.id.main_tab_text2, R.id.main_tab_text3,
			R.id.main_tab_text4 };
	private static final int[] ICONS_NORMAL = { R.drawable.icon_1_normal, R.drawable.icon_2_normal,
			R.drawable.icon_3_normal, R.drawable.icon_4_normal };
	private static final int[] ICONS_SELECTED = { R.drawable.icon_1_selected, R.drawable.icon_2_selected,
			R.drawable.icon_3_selected, R.drawable.icon_4_selected };
	// 每个标签的Fragment，切换回来时保留其网页
	private Fragment[] mTabs = new Fragment[4];
	/**
	 * Index of the visible tab. Only setSelect sets it, so after onCreate it is in 0..3 and mTabs
	 * at that index is non-null.
	 */
	private int mCurrentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ExitApplication.getInstance().addActivity(this);// 加入Activity容器
		startService(new Intent(this, NotificationService.class));// 启动消息通知服务
		for (int id : TAB_LAYOUTS) {
			findViewById(id).setOnClickListener(this);
		}
		// Selecting tab 0 here makes sure mCurrentTab has a fragment before any onActivityResult
		// can arrive.
		setSelect(0);
		// 应用未运行时点击通知：由启动页打开消息页面
		Bundle argsBundle = getIntent().getBundleExtra("argsBundle");
		// A plain launch intent has no argsBundle, so nothing extra opens. The tabs are set up
		// first, so the message page opens above them.
		if (argsBundle != null) {
			Intent intent = new Intent(this, WebviewShow.class);
			intent.putExtra("webUrl", argsBundle.getString("webUrl"));
			intent.putExtra("visible_more", argsBundle.getString("visible_more"));
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_LAYOUTS.length; i++) {
			// Every layout id is compared. A view whose id is not in TAB_LAYOUTS changes nothing.
			if (v.getId() == TAB_LAYOUTS[i]) {
				setSelect(i);
			}
		}
	}

	// 显示第i个标签，并标记为选中
	private void setSelect(int i) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Every fragment added so far is hidden first, so only the chosen one is visible after
		// commit.
		for (Fragment tab : mTabs) {
			if (tab != null) {
				transaction.hide(tab);
			}
		}
		if (mTabs[i] == null) {
			// Each index gets its fragment only once. For example, the first tap on layout3 (i =
			// 2) creates MainTab3 and adds it to R.id.content; later taps only show it.
			mTabs[i] = i == 0 ? new MainTab1() : i == 1 ? new MainTab2() : i == 2 ? new MainTab3() : new MainTab4();
			transaction.add(R.id.content, mTabs[i]);
		} else {
			transaction.show(mTabs[i]);
		}
		transaction.commit();
		// All four tabs are restyled, not just the old and new ones. For example, i = 1 gives tab
		// 2 the selected icon and status_bgcolor text, and the other three get the normal icon and
		// black text.
		for (int j = 0; j < TAB_LAYOUTS.length; j++) {
			((ImageView) findViewById(TAB_IMAGES[j])).setImageResource(j == i ? ICONS_SELECTED[j] : ICONS_NORMAL[j]);
			((TextView) findViewById(TAB_TEXTS[j]))
					.setTextColor(getResources().getColor(j == i ? R.color.status_bgcolor : R.color.black));
		}
		mCurrentTab = i;
	}

	// 选择图片上传的结果交给当前标签的网页
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the visible tab, so the fragment that opened the picture chooser
		// receives the picked image.
		mTabs[mCurrentTab].onActivityResult(requestCode, resultCode, data);
	}
}
