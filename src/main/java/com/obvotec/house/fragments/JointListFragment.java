/*
 * Shows a paged list of shared-room listings that can be narrowed four ways: a district and plate
 * popup, rent and area popups, and a separate filter screen whose result arrives in
 * onActivityResult. Every filter choice writes into the one DataPage instance, resets its time
 * cursor to 0 and calls getHouseData, which posts that object's fields as the list request. Filter
 * options and area rows come from two further requests, whose responses fill moneyList, squareList
 * and the area popup. The filterLoad and locationLoad flags mark a request in flight, so a menu
 * tap doesn't start a second one. Responses and failures of all three requests are told apart by
 * request URL in success and faild.
 */
package com.obvotec.house.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.MoreListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.activities.JointCityActivity;
import com.obvotec.house.activities.JointDetailActivity;
import com.obvotec.house.activities.JointFilterActivity;
import com.obvotec.house.adapter.DistrictAdapter;
import com.obvotec.house.adapter.JointListAdapter;
import com.obvotec.house.adapter.PlateAdapter;
import com.obvotec.house.beans.AreaBean;
import com.obvotec.house.beans.FilterBean;
import com.obvotec.house.beans.FilterSimpleBean;
import com.obvotec.house.beans.IFilterBean;
import com.obvotec.house.beans.JointBean;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.ObvoTec;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class JointListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MoreListView.OnMoreRefresh, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;
    private MoreListView listView;
    private View emptyView;//listview 为空时显示
    /**
     * Single mutable parameter set shared by every list request; filters, refresh and load-more
     * all change it in place before calling getHouseData.
     */
    private DataPage dataPage;
    private JointListAdapter adapter;
    /**
     * Backing list handed to the adapter; success mutates this same list, so notifyDataSetChanged
     * is enough to redraw.
     */
    private ArrayList<JointBean> beans;
    private View line;//菜单隔断
    private FrameLayout qyLyt, moneyLyt, mjLyt;//筛选菜单，点击弹出 PopupWindow
    private TextView qyText, moneyText, mjText;
    private PopFilterWindow popFilterWindow;//筛选 区域
    /**
     * Set true when the options request starts and cleared by faild; while true, taps on the rent
     * or area menu send no second request.
     */
    private boolean filterLoad;//筛选数据 加载标识
    private boolean locationLoad;//区域数据 加载标识
    private FilterBean filterBean;//筛选数据
    /**
     * Null until filter options arrive; each list starts with a '不限' entry flagged showType 1,
     * followed by the server's strings flagged 0.
     */
    private ArrayList<? extends IFilterBean> moneyList;//租金列表
    private ArrayList<? extends IFilterBean> squareList;//面积列表
    private PopListWindow popMJList, popMoneyList;//面积 PopupWindow 租金 PopupWindow

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews must run before initLogic, which attaches listeners and the adapter to the
        // views it looks up through getView().
        super.onActivityCreated(savedInstanceState);
        initViews();
        initLogic();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_joint_list, container, false);
    }

    private void initLogic() {
        // The popups are created once here and reused on every menu tap; their item and dismiss
        // listeners are replaced each time a menu opens.
        dataPage = new DataPage();
        beans = new ArrayList<>();
        popFilterWindow = new PopFilterWindow();
        popMJList = new PopListWindow();
        popMoneyList = new PopListWindow();

        listView.setOnMoreRefresh(this);
        swipeRefresh.setOnRefreshListener(this);
        adapter = new JointListAdapter(getActivity(), beans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        //预留 listview 最后一个位置，添加空的 View
        View holderView = new View(getActivity());
        // Blank footer one button-height tall, so the last row can scroll clear of whatever sits
        // over the bottom of the list.
        holderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.btn_height)));
        listView.addFooterView(holderView);

        swipeRefresh.setColorScheme(R.color.blur_light, R.color.app_color, R.color.blur_light, R.color.app_color);
        // One loading dialog covers the three requests below, and success dismisses it on the
        // first response of any kind.
        Prompt.showLoadingDialog(R.string.loading, getActivity());

        getHouseData();
        getFitlerData();
        getLocationData();
    }

    private void initViews() {
        View view = getView();
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        listView = (MoreListView) view.findViewById(R.id.listView);
        // Attached as the list's empty view only after a first-page response or a failed list
        // request, so it doesn't show while the first load is pending.
        emptyView = view.findViewById(android.R.id.empty);

        qyLyt = (FrameLayout) view.findViewById(R.id.qyLyt);
        moneyLyt = (FrameLayout) view.findViewById(R.id.moneyLyt);
        mjLyt = (FrameLayout) view.findViewById(R.id.mjLyt);
        line = view.findViewById(R.id.line);

        qyText = (TextView) view.findViewById(R.id.qyText);
        moneyText = (TextView) view.findViewById(R.id.moneyText);
        mjText = (TextView) view.findViewById(R.id.mjText);

        qyLyt.setOnClickListener(this);
        moneyLyt.setOnClickListener(this);
        mjLyt.setOnClickListener(this);
        view.findViewById(R.id.leftText).setOnClickListener(this);
        view.findViewById(R.id.filterText).setOnClickListener(this);
    }

    @Override
    public void success(Request req, Object data) throws JSONException {
        // Runs for every kind of response, so a filter or area response that arrives first also
        // hides the dialog shown for the list.
        Prompt.dismissLoadingDialog();
        if ("https://api.flatmate.example/house/list.html".equals(req.getUrl())) {
            Type type = new TypeToken<ArrayList<JointBean>>() {
            }.getType();
            ArrayList<JointBean> tempBeans = HttpHelper.getGson().fromJson(data.toString(), type);

            // The time parameter doubles as a page cursor: "0" means a first page, from a refresh
            // or a new filter, while any other value is a follow-on page that appends.
            if ("0".equals(req.getParamMap().get("time"))) {//刷新状态，清空数据，隐藏刷新动画
                beans.clear();
                swipeRefresh.setRefreshing(false);
                listView.setEmptyView(emptyView);
            }

            if (tempBeans != null && (!tempBeans.isEmpty())) {
                beans.addAll(tempBeans);
                adapter.notifyDataSetChanged();
                // A full page of 20 rows (DataPage.limit) suggests more may follow. A shorter page
                // ends load-more.
                listView.setRefreshMore(tempBeans.size() >= ObvoTec.PAGE_LIMIT);
            } else {
                // An empty or null page still notifies, so a list just cleared above redraws
                // empty, and load-more is switched off.
                adapter.notifyDataSetChanged();
                listView.setRefreshMore(false);
            }
        } else if ("https://api.flatmate.example/house/select.html".equals(req.getUrl())) {
            filterBean = HttpHelper.getGson().fromJson(data.toString(), FilterBean.class);

            // Age and gender options each get a '不限' entry at index 0 with flag 1, so the first
            // row means no restriction and starts out selected.
            if (filterBean.getAge_objs() != null)
                filterBean.getAge_objs().add(0, new FilterBean.FilterFieldBean("不限", 1));

            if (filterBean.getGender_objs() != null)
                filterBean.getGender_objs().add(0, new FilterBean.FilterFieldBean("不限", 1));

            // These two lists are the only source for the rent and area popups; they stay null
            // when the server sends no strings.
            moneyList = generateList(filterBean.getMoney());
            squareList = generateList(filterBean.getSquare());
        } else if ("https://api.flatmate.example/location/regionscopes.html".equals(req.getUrl())) {
            // Cleared here so that, when no area rows came back, a later district-menu tap can
            // start a new request.
            locationLoad = false;
            Type type = new TypeToken<ArrayList<AreaBean>>() {
            }.getType();
            ArrayList<AreaBean> allData = HttpHelper.getGson().fromJson(data.toString(), type);
            if (allData != null && !allData.isEmpty()) {
                // Only a non-empty result fills the popup, so an empty dcBeans tells onClick that
                // area data is still missing.
                popFilterWindow.setListData(allData);
            }
        }
    }

    /**
     * Builds a list with a '不限' entry first (showType 1) and one entry per string (showType 0).
     * For two strings it returns three entries, and index 0 stands for no limit. Null or empty
     * input returns null, and the matching menu then doesn't open.
     */
    private ArrayList<? extends IFilterBean> generateList(String[] strs) {
        ArrayList list = null;
        if (strs != null && strs.length > 0) {
            list = new ArrayList();
            list.add(new FilterSimpleBean("不限", 1));
            for (int i = 0; i < strs.length; i++) {
                list.add(new FilterSimpleBean(strs[i], 0));
            }
        }
        return list;
    }

    @Override
    public void faild(Request req, int status, String message) {
        // After the base handling, only the state of whichever request failed is reset, picked out
        // by URL.
        super.faild(req, status, message);

        if ("https://api.flatmate.example/house/select.html".equals(req.getUrl())) {
            filterLoad = false;
        } else if ("https://api.flatmate.example/location/regionscopes.html".equals(req.getUrl())) {
            locationLoad = false;
        } else {

            // Any other URL is the list request: a failed first page stops the pull-to-refresh
            // spinner, and the empty view is attached either way.
            if ("0".equals(req.getParamMap().get("time"))) {
                swipeRefresh.setRefreshing(false);
            }
            listView.setEmptyView(emptyView);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftText://切换城市
                Intent intent = new Intent(getActivity(), JointCityActivity.class);
                startActivity(intent);
                break;
            case R.id.filterText:
                // 2011 is the request code that onActivityResult checks for the filter screen's
                // result.
                startActivityForResult(new Intent(getActivity(), JointFilterActivity.class), 2011);
                break;
            case R.id.qyLyt:
                // An empty dcBeans means area data hasn't arrived: a request starts only if none
                // is in flight, and the popup opens on a later tap.
                if (popFilterWindow.dcBeans.isEmpty()) {
                    if (!locationLoad) {
                        Prompt.showLoadingDialog("初始化数据...", getActivity());
                        getLocationData();
                    }
                } else {
                    // Installed on every open, and also called directly by
                    // PopFilterWindow.onItemClick when the whole city is picked, which works
                    // because the popup can only be shown through this branch.
                    popFilterWindow.plateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AreaBean areaBean = popFilterWindow.visPalateBeans.get(position);
                            dataPage.plate_id = areaBean.getId();

                            // Row 0 is the region-wide entry: with region "0" the label goes back
                            // to the menu title, otherwise it shows the district name saved in
                            // qyName; other rows show the plate's own name.
                            if (position == 0) {
                                if ("0".equals(dataPage.region_id)) {
                                    qyText.setText("区域");
                                } else {
                                    qyText.setText(popFilterWindow.qyName);
                                }
                            } else {
                                qyText.setText(areaBean.getCname());
                            }

                            popFilterWindow.dismiss();

                            // With the cursor reset, success treats the response as a first page
                            // and replaces the rows.
                            dataPage.time = 0;
                            Prompt.showLoadingDialog(R.string.loading, getActivity());
                            getHouseData();
                        }
                    });

                    popFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // A label equal to the menu title means nothing is chosen, so status 0
                            // makes it dark; otherwise status 2 keeps the highlight.
                            if ("区域".equals(qyText.getText())) {
                                switchStatus(qyText, 0);
                            } else {
                                switchStatus(qyText, 2);
                            }
                        }
                    });
                    // Status 1 shows the up arrow and highlight while the popup is open; the
                    // dismiss listener above switches it back.
                    switchStatus(qyText, 1);
                    popFilterWindow.showAsDropDown(line);
                }
                break;
            case R.id.moneyLyt:
                // A null list means filter options haven't loaded, and the tap only starts a
                // request when filterLoad is false.
                if (moneyList == null) {
                    if (!filterLoad) {
                        Prompt.showLoadingDialog("初始化数据...", getActivity());
                        getFitlerData();
                    }
                } else {
                    // A fresh adapter on each open shows the showType flags changed by the
                    // previous pick.
                    popMoneyList.setListData(moneyList);
                    popMoneyList.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Row 0 is the '不限' entry and restores the menu title; positions match
                            // moneyList indices because this list view has no header.
                            if (position == 0)
                                moneyText.setText("租金");
                            else
                                moneyText.setText(moneyList.get(position).getText());

                            markSel(moneyList, position);
                            popMoneyList.dismiss();

                            // Finds the entry markSel flagged and reads its text as a range: no
                            // digits clears both bounds, '以下' gives 0..n, '以上' gives
                            // n..Integer.MAX_VALUE, otherwise the first number is the min and the
                            // second the max. For '1500-2500' this sets min 1500 and max 2500; for
                            // '3000以上', min 3000 and max Integer.MAX_VALUE.
                            for (IFilterBean iFilterBean : moneyList) {
                                if (iFilterBean.getShowType() == 1) {
                                    String text = iFilterBean.getText();
                                    Matcher matcher = Pattern.compile("\\d+").matcher(text);
                                    if (!matcher.find()) {
                                        dataPage.money_max = 0;
                                        dataPage.money_min = 0;
                                    } else if (text.contains("以下")) {
                                        dataPage.money_max = Integer.valueOf(matcher.group());
                                        dataPage.money_min = 0;
                                    } else if (text.contains("以上")) {
                                        dataPage.money_max = Integer.MAX_VALUE;
                                        dataPage.money_min = Integer.valueOf(matcher.group());
                                    } else {
                                        dataPage.money_min = Integer.valueOf(matcher.group());
                                        if (matcher.find())
                                            dataPage.money_max = Integer.valueOf(matcher.group());
                                    }

                                    // markSel leaves exactly one flagged entry, so the scan can
                                    // stop at the first match.
                                    break;
                                }
                            }
                            dataPage.time = 0;
                            Prompt.showLoadingDialog(R.string.loading, getActivity());
                            getHouseData();
                        }
                    });

                    popMoneyList.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if ("租金".equals(moneyText.getText())) {//返回 文字颜色 黑色
                                switchStatus(moneyText, 0);
                            } else {
                                switchStatus(moneyText, 2);
                            }

                        }
                    });

                    switchStatus(moneyText, 1);
                    popMoneyList.showAsDropDown(line);
                }
                break;
            case R.id.mjLyt:
                if (squareList == null) {
                    if (!filterLoad) {
                        Prompt.showLoadingDialog("初始化数据...", getActivity());
                        getFitlerData();
                    }
                } else {
                    // Same flow as the rent menu, writing the square bounds instead; the text
                    // parses the same way, so '50以下' gives min 0 and max 50.
                    popMJList.setListData(squareList);
                    popMJList.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0)
                                mjText.setText("面积");
                            else
                                mjText.setText(squareList.get(position).getText());

                            markSel(squareList, position);
                            popMJList.dismiss();

                            for (IFilterBean iFilterBean : squareList) {
                                if (iFilterBean.getShowType() == 1) {
                                    String text = iFilterBean.getText();
                                    Matcher matcher = Pattern.compile("\\d+").matcher(text);
                                    if (!matcher.find()) {
                                        dataPage.square_max = 0;
                                        dataPage.square_min = 0;
                                    } else if (text.contains("以下")) {
                                        dataPage.square_max = Integer.valueOf(matcher.group());
                                        dataPage.square_min = 0;
                                    } else if (text.contains("以上")) {
                                        dataPage.square_max = Integer.MAX_VALUE;
                                        dataPage.square_min = Integer.valueOf(matcher.group());
                                    } else {
                                        dataPage.square_min = Integer.valueOf(matcher.group());
                                        if (matcher.find())
                                            dataPage.square_max = Integer.valueOf(matcher.group());
                                    }
                                    break;
                                }
                            }
                            dataPage.time = 0;
                            Prompt.showLoadingDialog(R.string.loading, getActivity());
                            getHouseData();
                        }
                    });

                    popMJList.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if ("面积".equals(mjText.getText())) {
                                switchStatus(mjText, 0);
                            } else {
                                switchStatus(mjText, 2);
                            }

                        }
                    });
                    switchStatus(mjText, 1);
                    popMJList.showAsDropDown(line);
                }
                break;
        }
    }

    /**
     * Status 0 is dark text with a down arrow (nothing chosen), 1 is the app colour with an up
     * arrow (popup open), 2 is the app colour with a down arrow (value chosen); any other value
     * changes nothing.
     */
    private void switchStatus(TextView textView, int status) {
        if (status == 0) {
            textView.setTextColor(getResources().getColor(R.color.dark_black));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.joint_down_icon, 0);
        } else if (status == 1) {
            textView.setTextColor(getResources().getColor(R.color.app_color));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.joint_up_icon, 0);
        } else if (status == 2) {
            textView.setTextColor(getResources().getColor(R.color.app_color));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.joint_down_icon, 0);
        }
    }

    /**
     * Clears every flag, then flags the entry at pos, so exactly one entry has showType 1 on
     * return; the range parsers and the popup adapter both read that flag.
     */
    private void markSel(ArrayList<? extends IFilterBean> list, int pos) {
        for (IFilterBean iFilterBean : list) {
            iFilterBean.setShowType(0);
        }
        IFilterBean bean = list.get(pos);
        if (bean.getShowType() == 1) {
            bean.setShowType(0);
        } else {
            bean.setShowType(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer spacer takes the position after the last row, so positions at or past
        // beans.size() are ignored.
        if (beans.size() > position) {
            Intent intent = new Intent(getActivity(), JointDetailActivity.class);
            intent.putExtra("room_id", beans.get(position).getRoom_id());
            startActivity(intent);
        }
    }

    @Override
    public void loadMore() {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        JointBean lastBean = beans.get(beans.size() - 1);
        // The last row's update time is sent as the cursor, and a nonzero time makes success
        // append instead of clear.
        dataPage.time = lastBean.getUpdate_time();
        getHouseData();
    }

    @Override
    public void onRefresh() {
        // Time 0 asks for a first page with the current filters; success then stops the spinner
        // and replaces the rows.
        dataPage.time = 0;
        getHouseData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen leaves the current filters unchanged.
        if (resultCode == Activity.RESULT_CANCELED) return;
        if (requestCode == 2011) {
            // The filter screen's result replaces region, plate, both ranges, gender and age range
            // together; missing int extras give 0 for the ranges and -1 for gender, the same as
            // DataPage's defaults.
            dataPage.region_id = data.getStringExtra("region_id");
            dataPage.plate_id = data.getStringExtra("plate_id");

            dataPage.money_max = data.getIntExtra("money_max", 0);
            dataPage.money_min = data.getIntExtra("money_min", 0);
            dataPage.square_max = data.getIntExtra("square_max", 0);
            dataPage.square_min = data.getIntExtra("square_min", 0);

            dataPage.gender = data.getIntExtra("gender", -1);
            dataPage.age_range = data.getStringExtra("age_range");
            dataPage.time = 0;
            Prompt.showLoadingDialog(R.string.loading, getActivity());
            getHouseData();
        }
    }

    /**
     * 合租 筛选数据获取
     */
    private void getFitlerData() {
        // Set before sending, so repeated rent or area taps don't queue a second request.
        filterLoad = true;
        LouRequest louRequest = new LouRequest(getActivity());
        louRequest.setUrl("https://api.flatmate.example/house/select.html");
        // Options are requested with a cache validity of ObvoTec.HTTP_CACHE_DAY, while the list
        // request sets none.
        louRequest.setCacheValid(ObvoTec.HTTP_CACHE_DAY);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setResult(this);
        louRequest.execute();
    }

    /**
     * 区域 数据获取
     */
    private void getLocationData() {
        // Set before sending so district-menu taps wait for this request; success and faild both
        // clear it.
        locationLoad = true;
        LouRequest louRequest = new LouRequest(getActivity());
        louRequest.setUrl("https://api.flatmate.example/location/regionscopes.html");
        louRequest.setCacheValid(ObvoTec.HTTP_CACHE_DAY);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setResult(this);
        louRequest.execute();
    }

    /**
     * 合租 房源列表
     */
    private void getHouseData() {
        // Each call sends a new request built from dataPage as it stands; the caller picks replace
        // or append by how it set time.
        LouRequest louRequest = new LouRequest(getActivity());
        louRequest.setUrl("https://api.flatmate.example/house/list.html");
        // This object's fields, as they stand now, are posted as the request parameters, so a later
        // refresh or page can't change a request still waiting to be sent. Their names are what the
        // list API receives.
        louRequest.setParams(dataPage);
        louRequest.setParams(louRequest.getParamMap());
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setResult(this);
        louRequest.execute();
    }

    /**
     * 请求参数
     */
    class DataPage {
        /**
         * Paging cursor: 0 asks for a first page, otherwise it holds the update time of the last
         * row shown.
         */
        long time = 0;//更新时间
        /**
         * success compares each page's size against the same constant to decide whether load-more
         * stays on.
         */
        int limit = ObvoTec.PAGE_LIMIT;//每页数量 默认 20
        int sort = -1;//排序方式 默认 -1
        /**
         * "0" here means the whole city, which the plate handler and PopFilterWindow both test
         * for.
         */
        String region_id = "";//区域
        String plate_id = "";//板块
        /**
         * Rent bounds come from the chosen entry's text; Integer.MAX_VALUE as max is the '以上'
         * case, and a text without digits gives 0 for both.
         */
        int money_max;//租金区间
        int money_min;
        int square_max;//面积
        int square_min;

        int gender = -1;//性别 默认 -1
        String age_range = "";//年龄段

        @Override
        public String toString() {
            return "DataPage{" +
                    "time=" + time +
                    ", limit=" + limit +
                    ", sort=" + sort +
                    ", region_id='" + region_id + '\'' +
                    ", plate_id='" + plate_id + '\'' +
                    ", money_max=" + money_max +
                    ", money_min=" + money_min +
                    ", square_max=" + square_max +
                    ", square_min=" + square_min +
                    ", gender=" + gender +
                    ", age_range=" + age_range +
                    '}';
        }
    }

    /***************************************区域筛选窗口*************************************************/
    class PopFilterWindow extends PopupWindow implements AdapterView.OnItemClickListener {
        /**
         * dcBeans feeds the left list (a whole-city entry plus districts), plateBeans keeps every
         * plate, and visPalateBeans is the subset for the chosen district shown on the right.
         */
        ListView dcListView;
        ListView plateListView;
        ArrayList<AreaBean> dcBeans;
        ArrayList<AreaBean> plateBeans;//所有板块，用 parent_id 对应区域
        ArrayList<AreaBean> visPalateBeans;//要显示的版块

        BaseAdapter dcAdapter, plateAdapter;

        String qyName;//区域名称

        public PopFilterWindow() {
            // A full-screen, focusable popup on a dark translucent background; a click on its
            // content view dismisses it.
            super(View.inflate(getActivity(), R.layout.pop_filter, null), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);

            setBackgroundDrawable(getResources().getDrawable(android.R.drawable.screen_background_dark_transparent));
            getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopFilterWindow.this.dismiss();
                }
            });

            dcListView = (ListView) getContentView().findViewById(R.id.dcListView);
            plateListView = (ListView) getContentView().findViewById(R.id.plateListView);

            setOutsideTouchable(true);

            dcBeans = new ArrayList<>();
            plateBeans = new ArrayList<>();
            visPalateBeans = new ArrayList<>();

            dcListView.setOnItemClickListener(this);
            // The adapters hold the same lists that setListData and refreshPlateData mutate, so
            // those methods only need notifyDataSetChanged.
            dcAdapter = new DistrictAdapter(getActivity(), dcBeans);
            plateAdapter = new PlateAdapter(getActivity(), visPalateBeans);
            dcListView.setAdapter(dcAdapter);
            plateListView.setAdapter(plateAdapter);
        }

        /**
         * Adds a whole-city entry with id "0" first, then splits rows by parent_id: "0" marks a
         * district, anything else a plate under that district id. It appends without clearing
         * existing rows.
         */
        void setListData(ArrayList<AreaBean> beans) {
            dcBeans.add(new AreaBean("不限", "0"));//默认 全城
            for (AreaBean bean : beans) {
                if ("0".equals(bean.getParent_id())) {
                    dcBeans.add(bean);
                } else {
                    plateBeans.add(bean);
                }
            }
            dcAdapter.notifyDataSetChanged();
            plateAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chosen district becomes region_id, and its name is kept in qyName for the plate
            // handler's row-0 label.
            AreaBean bean = dcBeans.get(position);

            dataPage.region_id = bean.getId();
            qyName = bean.getCname();

            // This is the window's own markSel taking an AreaBean, not the fragment's list
            // version.
            markSel(bean);
            dcAdapter.notifyDataSetChanged();

            refreshPlateData(bean.getId());
            if ("0".equals(dataPage.region_id)) {//如果点击 全城 默认右侧版块选中
                // Picking the whole city needs no plate choice, so it calls the plate listener for
                // row 0 directly; that listener ignores the null parent and view, closes the popup
                // and reloads the list.
                plateListView.getOnItemClickListener().onItemClick(null, null, 0, 0);
            }
        }

        /**
         * Rebuilds the right list: row 0 is an entry with id "0", blank for the whole city and
         * '不限' for a district, followed by the plates whose parent_id equals regionId, so row 0 is
         * there even when a district has no plates.
         */
        private void refreshPlateData(String regionId) {
            visPalateBeans.clear();
            if ("0".equals(dataPage.region_id)) {
                visPalateBeans.add(new AreaBean("", "0"));
            } else {
                visPalateBeans.add(new AreaBean("不限", "0"));
            }

            for (AreaBean plateBean : plateBeans) {
                if (regionId.equals(plateBean.getParent_id())) {
                    visPalateBeans.add(plateBean);
                }
            }
            plateAdapter.notifyDataSetChanged();
        }

        /**
         * Leaves only the clicked district with isShow true.
         */
        private void markSel(AreaBean bean) {
            for (AreaBean bean1 : dcBeans) {
                bean1.setIsShow(false);
            }
            bean.setIsShow(true);
        }
    }

    /**
     * One class serves both the rent and the area menu; onClick gives it the list and the item
     * listener each time it opens.
     */
    class PopListWindow extends PopupWindow {
        ArrayList<? extends IFilterBean> beans;
        ListView listView;

        public PopListWindow() {
            // Same full-screen, focusable, click-to-dismiss setup as the district popup.
            super(View.inflate(getActivity(), R.layout.pop_simple_list, null), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);

            setBackgroundDrawable(getResources().getDrawable(android.R.drawable.screen_background_dark_transparent));
            getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopListWindow.this.dismiss();
                }
            });
            setOutsideTouchable(true);

            listView = (ListView) getContentView().findViewById(R.id.listView);
        }

        /**
         * Keeps the caller's list and installs a new adapter, so flags changed by markSel show the
         * next time the popup opens.
         */
        void setListData(ArrayList<? extends IFilterBean> beans) {
            this.beans = beans;
            listView.setAdapter(new ListAdapter());
        }

        class ListAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                // Reads the outer beans field on every call, so it follows the list given to the
                // latest setListData.
                return beans.size();
            }

            @Override
            public Object getItem(int position) {
                return beans.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder views = null;
                // A row is inflated once and its TextView kept in the tag, then reused when the
                // list recycles that view for another position.
                if (convertView == null) {
                    views = new ViewHolder();
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_list_item, parent, false);
                    views.textView = (TextView) convertView.findViewById(R.id.textView);
                    convertView.setTag(views);
                } else {
                    views = (ViewHolder) convertView.getTag();
                }

                IFilterBean iFilterBean = beans.get(position);

                views.textView.setText(iFilterBean.getText());
                // showType 1 marks the chosen entry, drawn in the app colour; every other entry is
                // dark.
                if (iFilterBean.getShowType() == 1) {
                    views.textView.setTextColor(getResources().getColor(R.color.app_color));
                } else {
                    views.textView.setTextColor(getResources().getColor(R.color.dark_black));
                }

                return convertView;
            }

            class ViewHolder {
                TextView textView;
            }
        }
    }
}
