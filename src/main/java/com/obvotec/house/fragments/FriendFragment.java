/*
 * Hosts a two-page pager with FriendAllFragment at position 0 and FriendJoinedFragment at position
 * 1, plus two tab labels that switch pages and swap their backgrounds when a page is selected. The
 * top-left label opens a city picker; the chosen city is saved through SharePre and shown in that
 * label. The top-right button needs a stored session: without one it opens login for a result, and
 * with one it goes through joinCircle's profile check. An "action_circle" broadcast carrying task
 * 1 jumps to page 1. The pager's scroll state turns the pages' pull-to-refresh on and off.
 */
package com.obvotec.house.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotec.house.R;
import com.obvotec.house.activities.ChoiceCircleActivity;
import com.obvotec.house.activities.JoinCircleActivity;
import com.obvotec.house.activities.CityActivity;
import com.obvotec.house.activities.LoginActivity;
import com.obvotec.house.activities.MyRepliesActivity;
import com.obvotec.house.activities.ProfileActivity;
import com.obvotec.house.beans.CityBean;
import com.obvotec.house.beans.UserBean;
import com.obvotec.house.logic.SharePre;

public class FriendFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    ///右上角图标
    private TextView rightBtn;
    /**
     * Created in initLogic and later read in onClick, joinCircle and onActivityResult for the
     * session, the user data and the chosen city.
     */
    private SharePre sharePre;
    //左上角图标
    private TextView leftText;
    //switch title
    private TextView tabAll, tabInto;

    private FragmentAdapter adapter;
    private ViewPager viewpager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because initLogic attaches listeners and the adapter to the
        // views it finds; in the other order those fields would still be null.
        initViews();
        initLogic();
    }

    private void initLogic() {

        sharePre = new SharePre(getActivity());
        tabInto.setOnClickListener(this);
        tabAll.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        leftText.setOnClickListener(this);

        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new FragmentAdapter(getChildFragmentManager());
        viewpager.setAdapter(adapter);
        // This listener drives the tab backgrounds, the refresh of page 1 and the swipe-refresh
        // toggle.
        viewpager.setOnPageChangeListener(this);
        registerBroadcast();
    }

    private void registerBroadcast() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_circle");
        // The receiver is registered on the host activity, so it stays live until onDestroy
        // unregisters it from the same activity.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra yields -1, so only an explicit task of 1 moves the pager; if page 1
            // is already current, nothing happens.
            int task = intent.getIntExtra("task", -1);
            if (task == 1) {
                if (viewpager.getCurrentItem() != 1)
                    viewpager.setCurrentItem(1, true);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void initViews() {

        // getView is non-null here only because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        View view = getView();
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        tabAll = (TextView) view.findViewById(R.id.tabAll);
        tabInto = (TextView) view.findViewById(R.id.tabInto);
        leftText = (TextView) view.findViewById(R.id.leftText);
        rightBtn = (TextView) view.findViewById(R.id.rightBtn);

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

            case R.id.leftText:
                Intent intent = new Intent(getActivity(), CityActivity.class);
                intent.putExtra("title", "选择城市");
                intent.putExtra("hintText", "城市");
                // Request code 2011 is matched in onActivityResult, where the chosen city is read.
                startActivityForResult(intent, 2011);
                break;

            case R.id.rightBtn:
                String session = sharePre.getStrValue("session");
                // TextUtils.isEmpty counts both a null and an empty session as logged out.
                if (TextUtils.isEmpty(session)) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    // After a successful login, request code 1221 makes onActivityResult call
                    // joinCircle, so the user continues straight into the join flow.
                    startActivityForResult(in, 1221);
                } else
                    joinCircle();

                break;

            default:
                break;

        }
    }

    private void joinCircle() {

        UserBean userBean = sharePre.getUserBean();
        // When the stored user reports empty data, a dialog offers to open ProfileActivity; the
        // negative button has no listener, so it only dismisses the dialog.
        if (userBean.dataIsEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.tip_fill_pro);
            builder.setPositiveButton("去完善", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent in = new Intent(getActivity(), ProfileActivity.class);
                    startActivity(in);
                }
            });
            builder.setNegativeButton("暂不", null);
            builder.show();
        } else {
            Intent intent = new Intent(getActivity(), JoinCircleActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, are ignored for every request
        // code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2011) {
                // The picker returns a CityBean under "data"; its id and name are saved together
                // with the user, and the name replaces the label text.
                CityBean bean = (CityBean) data.getSerializableExtra("data");
                sharePre.setWithUser("cityId", bean.getCityId());
                sharePre.setWithUser("cityName", bean.getCityName());
                leftText.setText(bean.getCityName());
            } else if (requestCode == 1221) {
                joinCircle();
            } else if (requestCode == 3031) {
                Intent in = new Intent(getActivity(), ChoiceCircleActivity.class);
                startActivity(in);
            } else if (requestCode == 3032) { //我的回复
                Intent in = new Intent(getActivity(), MyRepliesActivity.class);
                startActivity(in);
            }
        }
    }

    class FragmentAdapter extends FragmentPagerAdapter {

        /**
         * Both pages are kept in this array, and other code reaches them directly by index. After a
         * recreation the fragment manager restores its own pages without asking getItem, so
         * instantiateItem stores the instances actually shown.
         */
        private BaseFragment[] fragments = new BaseFragment[]{new FriendAllFragment(), new FriendJoinedFragment()};

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when no fragment is already attached for
            // that position, so it returns the pre-built instance.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires every page to be a BaseFragment, since onPageSelected and
            // enableDisableSwipeRefresh call BaseFragment members on the stored entries.
            fragments[position] = (BaseFragment) super.instantiateItem(container, position);
            return fragments[position];
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // The selected tab gets the "sel" background and the other gets "nor". Selecting page 1
        // also calls its onLogicRefresh, which in FriendJoinedFragment loads data only while its
        // list is empty.
        if (position == 0) {
            tabAll.setBackgroundResource(R.mipmap.friend_left_sel);
            tabInto.setBackgroundResource(R.mipmap.friend_right_nor);
        } else if (position == 1) {
            tabAll.setBackgroundResource(R.mipmap.friend_left_nor);
            tabInto.setBackgroundResource(R.mipmap.friend_right_sel);
            adapter.fragments[1].onLogicRefresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // Pull-to-refresh is enabled only while the pager is idle, so a horizontal swipe does not
        // also start a vertical refresh gesture.
        enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
    }

    private void enableDisableSwipeRefresh(boolean enable) {
        try {
            for (BaseFragment fragment : adapter.fragments) {
                // A page whose view does not exist yet makes getView return null; the resulting
                // exception is caught and ends the loop. For example, if page 0 has no view, page
                // 1 keeps its previous enabled state.
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipeRefresh);
                swipeRefreshLayout.setEnabled(enable);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
