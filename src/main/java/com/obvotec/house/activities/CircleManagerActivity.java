/*
 * Hosts two pager tabs for managing a circle, members at position 0 and topics at position 1, with
 * tab titles that show running counts. The starting counts come from intent extras, and the
 * receiver adds deltas broadcast under CIRCLE_MANAGER_NOTI, so titles update without a reload. Tab
 * clicks, page changes and scroll state keep the pager, the tab backgrounds and the topic
 * fragment's refresh in step.
 */
package com.obvotec.house.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obvotec.house.R;
import com.obvotec.house.fragments.BaseFragment;
import com.obvotec.house.fragments.ManagerMemberFragment;
import com.obvotec.house.fragments.ManagerTopicFragment;
import com.obvotec.house.views.TopLayoutView;

public class CircleManagerActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private TopLayoutView topLayout;
	private TextView tabAll, tabInto;
	private ViewPager viewpager;
	private FragmentAdapter adapter;
	private int memberCnt, postCnt;
	/**
	 * Broadcasts under this action carry memberCnt and topicCnt extras that are added to the
	 * counts, so negative values lower them.
	 */
	public static final String CIRCLE_MANAGER_NOTI = "circle_manmager_noti";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_manager);
		initViews();
		initLogic();
	}

	private void initLogic() {
		this.topLayout.setParameter(this, "管理圈子");
		this.tabInto.setOnClickListener(this);
		this.tabAll.setOnClickListener(this);
		// Missing extras default to 0, so the titles then start at zero.
		this.memberCnt += getIntent().getIntExtra("memberCnt", 0);
		this.postCnt += getIntent().getIntExtra("postCnt", 0);
		
		this.tabAll.setText("成员（" + memberCnt + "）");
		this.tabInto.setText("话题（" + postCnt + "）");

		adapter = new FragmentAdapter(getSupportFragmentManager());
		
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CIRCLE_MANAGER_NOTI);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Adds deltas, so a memberCnt extra of -1 turns a title of 12 members into 11.
			memberCnt += intent.getIntExtra("memberCnt", 0);
			postCnt += intent.getIntExtra("topicCnt", 0);
			
			tabAll.setText("成员（" + memberCnt + "）");
			tabInto.setText("话题（" + postCnt + "）");
			
		}
	};

	@Override
	public void onDestroy() {
		// Undoes the registration made in initLogic before the activity goes away.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void initViews() {
		this.viewpager = (ViewPager) findViewById(R.id.viewpager);
		this.tabAll = (TextView) findViewById(R.id.tabAll);
		this.tabInto = (TextView) findViewById(R.id.tabInto);
		this.topLayout = (TopLayoutView) findViewById(R.id.topLayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabAll:
			viewpager.setCurrentItem(0, true);
			break;
		case R.id.tabInto:
			viewpager.setCurrentItem(1, true);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			tabAll.setBackgroundResource(R.mipmap.friend_left_sel);
			tabInto.setBackgroundResource(R.mipmap.friend_right_nor);
		} else if (position == 1) {
			tabAll.setBackgroundResource(R.mipmap.friend_left_nor);
			tabInto.setBackgroundResource(R.mipmap.friend_right_sel);
			// Selecting the topics tab makes that fragment reload its data each time.
			adapter.fragments[1].onLogicRefresh();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Pull-to-refresh in the topic fragment is enabled only while the pager is idle, so a
		// horizontal swipe is not taken as a refresh.
		enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
	}

	private void enableDisableSwipeRefresh(boolean enabled) {
		try {
			SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) adapter.fragments[1].getView().findViewById(
					R.id.swipeRefresh);
			swipeRefreshLayout.setEnabled(enabled);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are forwarded to StatService in pairs.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	class FragmentAdapter extends FragmentPagerAdapter {
		/**
		 * The array starts with new fragments, and instantiateItem overwrites each entry with the
		 * instance the pager actually shows.
		 */
		private BaseFragment[] fragments = { new ManagerMemberFragment(), new ManagerTopicFragment() };

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter returns an already attached fragment when one exists, for
			// example after recreation. Storing it keeps fragments[1] pointing at the visible
			// instance.
			fragments[position] = (BaseFragment) super.instantiateItem(container, position);
			return fragments[position];
		}
	}
}
