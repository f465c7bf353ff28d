/*
 * Plans a bus, driving or walking route between a start and an end typed by the user, using the
 * Baidu map SDK's MKSearch and the BMapManager held by MyApplication. After onCreate builds the
 * views and listeners, initData reads the intent extras, loads the saved input history and usually
 * triggers a tab click. A tab click either resolves both typed places through geocode or POI
 * callbacks and then searches, or searches at once with the points already stored on the
 * application. Each route callback fills a RouteInfoEntity list shown through RouteInfoAdapter.
 * Tapping a row stores that route's points on the application and opens BusinessMapRouteActivity.
 */
package dordevia.huidian.activitys.buss;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.FileUtil;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.nearby.NearbyActivityGroup;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.activitys.privilege.ProductDetailsActivity;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.hot.StoresActivity;
import dordevia.huidian.widget.CustomProgressDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The three Boolean mode flags below are set together by the tab handlers, so after any tab click
 * exactly one is true. The item click listener, the adapter and the address callbacks all read
 * them to decide which result to use.
 */
public class MainActivity extends Activity {

    // 选择公交或驾车或步行查询线路
    Boolean isBusSelected = false; // 选择公共交通
    /**
     * Stays false until the car tab is clicked, so a bus or walk search never reads it as true.
     */
    Boolean isDrivingSelected = false; // 选择驾车
    Boolean isWalkingSelected = false; // 选择步行
    /**
     * Application object that holds the shared map manager, the current location and the route
     * points passed to the map screen.
     */
    MyApplication myApp;
    /**
     * Its handler runs back(), the same path as the hardware back key.
     */
    private Button btnBack; // 返回按钮

    // 百度地图相关定义
    BMapManager mBMapMan = null; // 管理百度地图类
    /**
     * Created in initData with MyMKSearchListener, so every geocode, POI and route result arrives
     * in that listener.
     */
    MKSearch mMKSearch = null; // 负责搜索建议、公交查询、驾车查询、步行查询等
    /**
     * Start node; its pt is set from geoPoints[0] just before each route search.
     */
    MKPlanNode start = new MKPlanNode(); // 保存开始输入地点坐标的类
    /**
     * End node; its pt is set from geoPoints[1] just before each route search.
     */
    MKPlanNode end = new MKPlanNode(); // 保存结束输入地点坐标的类
    /**
     * Two entries: index 0 is the start and index 1 is the end. Taken from the application in
     * onCreate and filled again by the geocode and POI callbacks.
     */
    GeoPoint[] geoPoints; // 获取开始、结束输入地点的坐标实例
    /**
     * One point per step of the first walking route. It is replaced on each walking result and
     * passed to the map screen whatever row is tapped.
     */
    GeoPoint[] walkingGeoPoints; // 步行路线经过的坐标
    /**
     * One point per step of the first driving route. It is replaced on each driving result and, as
     * with walking, used for any tapped row.
     */
    GeoPoint[] drivingGeoPoints; // 驾车行驶路线经过的坐标汇总数组
    /**
     * One array per transit plan, in plan order, so a list position picks the matching plan. Each
     * array holds the boarding stop of every line in that plan.
     */
    private List<GeoPoint[]> busGeoPointList = new ArrayList<GeoPoint[]>();// 保存公交换乘路线
    // 显示查询路线AutoCompleteTextView
    AutoCompleteTextView startET; // 输入起点
    /**
     * Only its text counts as input. The hints set in initData leave the text empty, so a tab
     * click then searches with the stored points.
     */
    AutoCompleteTextView endET; // 输入终点
    /**
     * This button and the two tab buttons below share a keydown/keyup image pair that marks the
     * selected mode.
     */
    ImageButton busTabImage; // 公交查询
    ImageButton carTabImage; // 驾车查询
    ImageButton walkTabImage; // 步行查询
    /**
     * Shows the rows from the latest route result and hands the tapped position to the map screen.
     */
    ListView routeSearchInfoList; // 路线展示列表
    // 前一个Activity传过来的id
    String id;
    // 来自那个页面的跳转
    int index_jump;
    // 地址解析部分
    private String address;// 地址
    /**
     * Passed to geocode, POI and transit searches. Comes from the intent extras, or from a fixed
     * default when no city extra is given.
     */
    private String city; // 城市

    // 地址搜索索引
    int index;

    // 适配器
    RouteInfoAdapter adapter;

    // 保存步行、驾车、公交路线搜索结果
    private List<RouteInfoEntity> walkingRouteInfoList = new ArrayList<RouteInfoEntity>();
    /**
     * Cleared and refilled with a single entry on each driving result.
     */
    private List<RouteInfoEntity> drivingRouteInfoList = new ArrayList<RouteInfoEntity>();
    /**
     * Cleared on each transit result and refilled with one entry per plan, in the same order as
     * busGeoPointList.
     */
    private List<RouteInfoEntity> transitRouteInfoList = new ArrayList<RouteInfoEntity>();

    /**
     * Typed places, oldest first. The same list is persisted to "input.histery" and shown newest
     * first as suggestions in both inputs.
     */
    private List<String> list_array = new ArrayList<String>();
    /**
     * Rebuilt from a reversed copy of list_array each time the history changes, and shared by both
     * inputs.
     */
    private ArrayAdapter<String> arrayAdapter;

    // 对外接口使用的公钥
    final String BAIDU_MAP_API_KEY = "YOUR_BAIDU_MAP_API_KEY";

    // 加载对话框
    CustomProgressDialog dialog;

    // 用于完成数据更新界面操作的类
    public static MyHandler handler;

    /**
     * 创建该类
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The manager must be started before MKSearch is created and bound to it in initData.
        super.onCreate(savedInstanceState);

        // The application context is cast to MyApplication, so the app's manifest must declare
        // that class.
        myApp = (MyApplication) getApplicationContext();
        mBMapMan = myApp.mBMapMan;
        // Matched by stop in onPause, back and onDestroy, and restarted in onResume while the
        // field is not null.
        mBMapMan.start();
        // 设置该类上显示内容
        setContentView(R.layout.activity_privilege_item_routeinfo);
        // 获取当前位置地理点坐标和目标地理点坐标
        geoPoints = myApp.getGeoPoints();
        // 初始化组件信息
        initView();
        // 初始监听事件
        initEvents();
        // 初始化上个Activity传过来的数据
        initData();
    }

    /**
     * 初始化所有组件列表
     */
    private void initView() {
        // Both inputs are autocomplete fields so the saved history can be offered as suggestions.
        startET = (AutoCompleteTextView) findViewById(R.id.editText1);
        endET = (AutoCompleteTextView) findViewById(R.id.editText2);
        busTabImage = (ImageButton) findViewById(R.id.busTabImage);
        carTabImage = (ImageButton) findViewById(R.id.carTabImage);
        walkTabImage = (ImageButton) findViewById(R.id.walkTabImage);
        routeSearchInfoList = (ListView) findViewById(R.id.routeSearchInfoList);
        // Created once and reused. Each tab click shows it again, and each result or failure path
        // cancels it.
        if (dialog == null) {
            dialog = CustomProgressDialog.createDialog(this);
            dialog.setMessage("");
            dialog.setCancelable(true);
        }
        // Shown before initData runs, so an automatic search triggered there already has the
        // dialog up.
        dialog.show();
        // Looked up here because initEvents attaches its click listener right after.
        btnBack = (Button) findViewById(R.id.btnBack);
    }

    /**
     * 注册所有列表监听事件
     */
    private void initEvents() {
        // 注册返回事件
        btnBack.setOnClickListener(new View.OnClickListener() {
            // Runs the same path as the hardware back key.
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // 首页底部公共交通
        busTabImage.setOnClickListener(new View.OnClickListener() {
            // Selects transit mode, then either resolves both typed places or searches at once
            // with the stored points.
            @Override
            public void onClick(View v) {
                // 显示加载图标
                dialog.show();
                // Set before any search is sent, because the address and POI callbacks read these
                // flags to pick the route search.
                isBusSelected = true;
                isDrivingSelected = false;
                isWalkingSelected = false;
                busTabImage
                        .setImageResource(R.drawable.icon_routesearch_bus_keydown);
                carTabImage
                        .setImageResource(R.drawable.icon_routesearch_car_keyup);
                walkTabImage
                        .setImageResource(R.drawable.icon_routesearch_walking_keyup);
                // The two-step lookup runs only when both inputs have text. If either is empty,
                // control falls to the else branch and the stored geoPoints are used as they are.
                if (!startET.getText().toString().equals("") && !endET.getText().toString().equals("")) {
                    // 获取输入的起点、终点坐标点并显示在地图上
                    if (startET.getText().toString().endsWith("号")) {
                        // Text ending in "号" is treated as a street address and geocoded. Any
                        // other text goes to a POI search in the city, and the end input is
                        // resolved later, in the callback.
                        mMKSearch.geocode(startET.getText().toString(), city);
                    } else {
                        mMKSearch.poiSearchInCity(city, startET.getText()
                                .toString());
                    }
                    // b1 and b2 stay true only when the start or end text is not yet in the
                    // history, so duplicates are never added.
                    boolean b1 = true;
                    boolean b2 = true;
                    // Linear scan with exact, case-sensitive matching.
                    for (int i = 0; i < list_array.size(); i++) {
                        if (list_array.get(i).equals(startET.getText().toString())) {
                            b1 = false;
                            break;
                        }
                    }
                    // Same exact-match scan, this time for the end text.
                    for (int i = 0; i < list_array.size(); i++) {
                        if (list_array.get(i).equals(endET.getText().toString())) {
                            b2 = false;
                            break;
                        }
                    }
                    // When both texts are already stored, the handler returns early. The search
                    // sent above still runs, but the history and its adapter are left unchanged.
                    if (b1 == false && b2 == false) {
                        return;
                    } else if (b1 && b2) {
                        // Two new entries: the oldest two are dropped when the list passes 20. For
                        // example, 19 entries plus 2 makes 21, and removing 2 leaves 19.
                        list_array.add(startET.getText().toString());
                        list_array.add(endET.getText().toString());
                        // The list is written to the file in the background on both branches. Only
                        // the trimming differs.
                        if (list_array.size() <= 20) {
                            new writeInputHisteryTask().execute("");
                            System.out.println("<20 String was put");
                        } else {
                            // Index 0 holds the oldest entry, so removing it twice drops the two
                            // oldest.
                            list_array.remove(0);
                            list_array.remove(0);
                            new writeInputHisteryTask().execute("");
                            System.out.println(">20 String was put");
                        }
                    } else if (b1) {
                        // Only the start text is new. One entry is added, and one removed if the
                        // total passes 20.
                        list_array.add(startET.getText().toString());
                        if (list_array.size() <= 20) {
                            new writeInputHisteryTask().execute("");
                            System.out.println("<20 String was put");
                        } else {
                            list_array.remove(0);
                            new writeInputHisteryTask().execute("");
                            System.out.println(">20 String was put");
                        }
                    } else if (b2) {
                        list_array.add(endET.getText().toString());
                        if (list_array.size() <= 20) {
                            new writeInputHisteryTask().execute("");
                            System.out.println("<20 String was put");
                        } else {
                            list_array.remove(0);
                            new writeInputHisteryTask().execute("");
                            System.out.println(">20 String was put");
                        }
                    }
                    // The copy is reversed so the newest entries come first in the suggestion
                    // dropdown.
                    List<String> historyList = new ArrayList<String>();
                    for (int i = list_array.size() - 1; i >= 0; i--) {
                        historyList.add(list_array.get(i));
                    }
                    // A new adapter is needed because ArrayAdapter was given a fresh list.
                    arrayAdapter = new ArrayAdapter<String>(MainActivity.this,
                            R.layout.list_item_array_adapter, historyList);
                    // Both inputs share one adapter, so each offers the same history.
                    startET.setAdapter(arrayAdapter);
                    endET.setAdapter(arrayAdapter);
                }
                else {
                    // 查询公交换乘信息
                    routeTransitSearch();
                }

            }
        });

        // 首页底部驾车
        carTabImage.setOnClickListener(new View.OnClickListener() {
            // Same flow as the bus tab, but selects driving, so the address callbacks end in
            // routeDrivingSearch.
            @Override
            public void onClick(View v) {
                // 显示加载图标
                dialog.show();
                isBusSelected = false;
                isDrivingSelected = true;
                isWalkingSelected = false;
                busTabImage
                        .setImageResource(R.drawable.icon_routesearch_bus_keyup);
                carTabImage
                        .setImageResource(R.drawable.icon_routesearch_car_keydown);
                walkTabImage
                        .setImageResource(R.drawable.icon_routesearch_walking_keyup);
                // As in the bus handler: lookup when both inputs have text, otherwise a direct
                // search with the stored points.
                if (!startET.getText().toString().equals("") && !endET.getText().toString().equals("")) {
                    // 获取输入的起点、终点坐标点并显示在地图上
                    if (startET.getText().toString().endsWith("号")) {
                        mMKSearch.geocode(startET.getText().toString(), city);
                    } else {
                        mMKSearch.poiSearchInCity(city, startET.getText()
                                .toString());
                    }
                    boolean b1 = true;
                    boolean b2 = true;
                    for (int i = 0; i < list_array.size(); i++) {
                        if (list_array.get(i).equals(startET.getText().toString())) {
                            b1 = false;
                            break;
                        }
                    }
                    for (int i = 0; i < list_array.size(); i++) {
                        if (list_array.get(i).equals(endET.getText().toString())) {
                            b2 = false;
                            break;
                        }
                    }
                    // Both places already in the history: return early, leaving the suggestions as
                    // they were.
                    if (b1 == false && b2 == false) {
                        return;
                    } else if (b1 && b2) {
                        list_array.add(startET.getText().toString());
                        list_array.add(endET.getText().toString());
                        if (list_array.size() <= 20) {
                            new writeInputHisteryTask().execute("");
                            System.out.println("<20 String was put");
                        } else {
                            list_array.remove(0);
                            list_array.remove(0);
                            new writeInputHisteryTask().execute("");
                            System.out.println(">20 String was put");
                        }
                    } else if (b1) {
                        list_array.add(startET.getText().toString());
                        if (list_array.size() <= 20) {
                            new writeInputHisteryTask().execute("");
                            System.out.println("<20 String was put");
                        } else {
                            list_array.remove(0);
                            new writeInputHisteryTask().execute("");
                            System.out.println(">20 String was put");
                        }
                    } else if (b2) {
                        list_array.add(endET.getText().toString());
                        if (list_array.size() <= 20) {
                            new writeInputHisteryTask().execute("");
                            System.out.println("<20 String was put");
                        } else {
                            list_array.remove(0);
                            new writeInputHisteryTask().execute("");
                            System.out.println(">20 String was put");
                        }
                    }
                    // Newest-first copy for the suggestions, as in the bus handler.
                    List<String> historyList = new ArrayList<String>();
                    for (int i = list_array.size() - 1; i >= 0; i--) {
                        historyList.add(list_array.get(i));
                    }
                    arrayAdapter = new ArrayAdapter<String>(MainActivity.this,
                            R.layout.list_item_array_adapter, historyList);
                    startET.setAdapter(arrayAdapter);
                    endET.setAdapter(arrayAdapter);
                }
                else {
                    // 查询驾车路线
                    routeDrivingSearch();
                }

            }
        });

        // 首页底部步行
        walkTabImage.setOnClickListener(new View.OnClickListener() {
            // Same flow as the bus tab, but selects walking, so the address callbacks end in
            // routewalkingSearch.
            @Override
            public void onClick(View v) {
                // 显示加载图标
                dialog.show();
                isBusSelected = false;
                isDrivingSelected = false;
                isWalkingSelected = true;
                busTabImage
                        .setImageResource(R.drawable.icon_routesearch_bus_keyup);
                carTabImage
                        .setImageResource(R.drawable.icon_routesearch_car_keyup);
                walkTabImage
                        .setImageResource(R.drawable.icon_routesearch_walking_keydown);
                // Lookup when both inputs have text, otherwise a direct walking search with the
                // stored points.
                if (!startET.getText().toString().equals("") && !endET.getText().toString().equals("")) {
                    // 获取输入的起点、终点坐标点并显示在地图上
                    if (startET.getText().toString().endsWith("号")) {
                        mMKSearch.geocode(startET.getText().toString(), city);
                    } else {
                        mMKSearch.poiSearchInCity(city, startET.getText()
                                .toString());
                    }
                    boolean b1 = true;
                    boolean b2 = true;
                    for (int i = 0; i < list_array.size(); i++) {
                        if (list_array.get(i).equals(startET.getText().toString())) {
                            b1 = false;
                            break;
                        }
                    }
                    for (int i = 0; i < list_array.size(); i++) {
                        if (list_array.get(i).equals(endET.getText().toString())) {
                            b2 = false;
                            break;
                        }
                    }
                    // Both places already in the history: return early, leaving the suggestions as
                    // they were.
                    if (b1 == false && b2 == false) {
                        return;
                    } else if (b1 && b2) {
                        list_array.add(startET.getText().toString());
                        list_array.add(endET.getText().toString());
                        if (list_array.size() <= 20) {
                            new writeInputHisteryTask().execute("");
                            System.out.println("<20 String was put");
                        } else {
                            list_array.remove(0);
                            list_array.remove(0);
                            new writeInputHisteryTask().execute("");
                            System.out.println(">20 String was put");
                        }
                    } else if (b1) {
                        list_array.add(startET.getText().toString());
                        if (list_array.size() <= 20) {
                            new writeInputHisteryTask().execute("");
                            System.out.println("<20 String was put");
                        } else {
                            list_array.remove(0);
                            new writeInputHisteryTask().execute("");
                            System.out.println(">20 String was put");
                        }
                    } else if (b2) {
                        list_array.add(endET.getText().toString());
                        if (list_array.size() <= 20) {
                            new writeInputHisteryTask().execute("");
                            System.out.println("<20 String was put");
                        } else {
                            list_array.remove(0);
                            new writeInputHisteryTask().execute("");
                            System.out.println(">20 String was put");
                        }
                    }
                    // Newest-first copy for the suggestions, as in the bus handler.
                    List<String> historyList = new ArrayList<String>();
                    for (int i = list_array.size() - 1; i >= 0; i--) {
                        historyList.add(list_array.get(i));
                    }
                    arrayAdapter = new ArrayAdapter<String>(MainActivity.this,
                            R.layout.list_item_array_adapter, historyList);
                    startET.setAdapter(arrayAdapter);
                    endET.setAdapter(arrayAdapter);
                }
                else {
                    // 查询步行路线
                    routewalkingSearch();
                }

            }
        });

        // 路线列表项点击事件
        routeSearchInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Picks the point array for the tapped row, stores it on the application and opens the
            // route map screen with the mode and row position.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 判断选择路线方式
                String routeType = "";
                // When no flag is set, for example when initData shows a tab without clicking it,
                // the row is treated as walking.
                if (isBusSelected) {
                    routeType = "bus";
                } else if (isDrivingSelected) {
                    routeType = "driving";
                } else {
                    routeType = "walking";
                }

                // 将坐标点传送到mapActivity
                if (routeType.equals("bus")) {
                    // Only transit has several plans, so only here does the position pick a
                    // different array.
                    myApp.setGeoPoints_nav(busGeoPointList.get(position));
                } else if (routeType.equals("driving")) {
                    // Driving always has one plan, so the same step array is sent for any row.
                    myApp.setGeoPoints_nav(drivingGeoPoints);
                } else if (routeType.equals("walking")) {
                    myApp.setGeoPoints_nav(walkingGeoPoints);
                }

                // 将站点选择信息传送到mapActivity
                Bundle bundle = new Bundle();
                bundle.putString("routeType", routeType);
                bundle.putInt("index_jump", index_jump);
                bundle.putInt("routePlanNum", position);
                bundle.putBoolean("isDestroy", false);
                // ChangeViewUtil is given the bundle, which carries the mode, plan number and
                // origin code to BusinessMapRouteActivity.
                ChangeViewUtil.change(MainActivity.this,
                        BusinessMapRouteActivity.class, bundle);
            }
        });
    }

    /**
     * 初始化上个activity传过来的数据
     **/
    private void initData() {
        // 获取数据
        new GetInputHisteryTask().execute("");
        // getExtras() must not be null here. A missing key gives 0, which matches none of the
        // codes in back(), so back then navigates nowhere.
        index_jump = this.getIntent().getExtras().getInt("index_jump");

        // 创建搜索对象
        mMKSearch = new MKSearch();

        // 设置地图监听器
        mMKSearch.init(mBMapMan, new MyMKSearchListener());

        // 获得上个activity传过来的数据
        Bundle bundle = this.getIntent().getExtras();
        // address may be null. When it is, the auto search in the "type" branch is skipped.
        address = bundle.getString("address");
        city = bundle.getString("city");
        // Without a city extra, a fixed default city is used for every city-scoped search.
        if (city == null)
            city = "天津";

        // With a "type" extra, the matching tab is highlighted and clicked only when an address
        // was passed. Without one, the bus tab is selected and clicked unconditionally.
        if (bundle.containsKey("type")) {
            // One exact located-address string is replaced by a different fixed string for
            // display. Any other current address is shown as returned.
            if (MyApplication.loc.getAddrStr().equals("天津市南开区科技西路10号")) {
                startET.setText("天津市南开区科研西路10号");
            } else
                startET.setText(MyApplication.loc.getAddrStr());

            // Only a hint is set. The end text stays empty, so the later performClick takes the
            // direct-search branch using the stored points.
            endET.setHint("请输入地址或名称");
            // The type values checked are "bus", "drive" and "walk". Any other value highlights no
            // tab and starts no search.
            if (bundle.getString("type").equals("bus")) {
                busTabImage
                        .setImageResource(R.drawable.icon_routesearch_bus_keydown);
                if (address != null) {
                    // 模拟点击操作
                    endET.setHint(address);
                    // performClick runs the tab handler at once, which sets the mode flag and
                    // starts the search.
                    busTabImage.performClick();
                }
            } else if (bundle.getString("type").equals("drive")) {
                carTabImage
                        .setImageResource(R.drawable.icon_routesearch_car_keydown);
                if (address != null) {
                    // 模拟点击操作
                    endET.setHint(address);
                    carTabImage.performClick();
                }
            } else if (bundle.getString("type").equals("walk")) {
                walkTabImage
                        .setImageResource(R.drawable.icon_routesearch_walking_keydown);
                if (address != null) {
                    // 模拟点击操作
                    endET.setHint(address);
                    walkTabImage.performClick();
                }
            }
            // 没有地址时不自动查询，关闭加载框等用户点选
            if (address == null)
                dialog.cancel();
        } else {
            // Set directly as well as by the click that follows, so the bus image and flag agree
            // before the handler runs.
            isBusSelected = true;
            busTabImage
                    .setImageResource(R.drawable.icon_routesearch_bus_keydown);
            if (MyApplication.loc.getAddrStr().equals("天津市南开区科技西路10号")) {
                startET.setText("天津市南开区科研西路10号");
            } else
                startET.setText(MyApplication.loc.getAddrStr());
            // Shows the passed destination as a hint only. The end text stays empty, so the click
            // searches transit with the stored points.
            endET.setHint("目标名称:"
                    + this.getIntent().getExtras().getString("destination"));
            busTabImage.performClick();
        }

        // Assigned last and published through a static field for other code to post to.
        // handleMessage expects a route result to have already set the adapter.
        handler = new MyHandler();

    }

    /**
     * 上一个Activity
     */
    public void back() {
        // The keyboard is hidden before leaving so it does not stay over the next screen.
        DialogUtil.dismissKeyboard(MainActivity.this, endET);
        // Stopped and then nulled, so the null checks in onPause, onResume and onDestroy skip the
        // manager from here on.
        if (mBMapMan != null) {
            mBMapMan.stop();
            mBMapMan = null;
        }
        // index_jump is the origin code from the intent: 1 to 5 each return to one screen, and any
        // other value leaves the user here.
        if (index_jump == 1) {// 来自NearbyActivity
            ChangeViewUtil.change(MainActivity.this, NearbyActivityGroup.class);
        } else if (index_jump == 2) {// 来自StoresActivity
            ChangeViewUtil.change(MainActivity.this, StoresActivity.class);
        } else if (index_jump == 3) {// 来自ProductDetailsActivity
            ChangeViewUtil.change(MainActivity.this, ProductDetailsActivity.class);
        }else if (index_jump == 4){//来自GuideMapActivity
            Bundle bundle=new Bundle();
            // GuideMapActivity gets back the "list" extra it passed in, plus the address (when not
            // null) and the city.
            bundle.putSerializable("list",getIntent().getExtras().getSerializable("list"));
            if (address != null) {
                bundle.putString("address", address);
            }
            bundle.putString("city", city);
            ChangeViewUtil.change(MainActivity.this, GuideMapActivity.class, bundle);
        }else if (index_jump == 5){//来自PrivilegeDetailsActivity
            ChangeViewUtil.change(MainActivity.this, PrivilegeDetailsActivity.class);
        }
    }

    /**
     * 驾车路线查询
     */
    private void routeDrivingSearch() {
        // A NullPointerException, for example when geoPoints was never set, only closes the
        // loading dialog. The result arrives in onGetDrivingRouteResult.
        try {
            start.pt = geoPoints[0];
            end.pt = geoPoints[1];
            // The policy value 0 is passed to the SDK, with a null city for both ends.
            mMKSearch.setDrivingPolicy(0);
            // Only the points in start and end are used here, since both city arguments are null.
            mMKSearch.drivingSearch(null, start, null, end);
        } catch (NullPointerException npe) {
            dialog.cancel();
        }
    }

    /**
     * 步行路线查询
     */
    private void routewalkingSearch() {
        // Same point setup as the driving search. The result arrives in onGetWalkingRouteResult.
        try {
            start.pt = geoPoints[0];
            end.pt = geoPoints[1];
            mMKSearch.walkingSearch(null, start, null, end);
        } catch (NullPointerException npe) {
            dialog.cancel();
        }
    }

    /**
     * 公交换乘查询
     */
    private void routeTransitSearch() {
        // Transit is the only search scoped to the city. The result arrives in
        // onGetTransitRouteResult.
        try {
            start.pt = geoPoints[0];
            end.pt = geoPoints[1];
            mMKSearch.transitSearch(city, start, end);
        } catch (NullPointerException npe) {
            dialog.cancel();
        }
    }

    /**
     * 监听系统自带返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that back() picks the destination screen. Other keys get the
        // default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 监听activity起到停止作用
     */
    protected void onPause() {
        // Skipped once back() has nulled the manager.
        if (mBMapMan != null) {
            mBMapMan.stop();
        }
        super.onPause();
    }

    /**
     * 监听activity起到启动作用
     */
    protected void onResume() {
        // Restarts the manager paused in onPause, unless back() has already nulled it.
        if (mBMapMan != null) {
            mBMapMan.start();
        }
        super.onResume();
    }

    /**
     * 监听activity销毁
     */
    protected void onDestroy() {
        // Stops the manager only if back() has not already stopped and nulled it.
        super.onDestroy();
        if (mBMapMan != null) {
            mBMapMan.stop();
        }
    }

    // *****************************************************异步任务*****************************************************//

    class GetInputHisteryTask extends AsyncTask<String, String, String> {
        /**
         * Set on the background thread and read in onPostExecute on the UI thread. It stays null
         * when nothing was read.
         */
        Object obj = null;

        @Override
        protected String doInBackground(String... params) {
            // Reads the same file name that writeInputHisteryTask writes.
            obj = FileUtil.readObject(MainActivity.this, "input.histery");
            return null;
        }

        /**
         * Runs on the UI thread, so it can replace list_array and set the input adapters.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (obj != null) {
                // The stored object is cast to a list of strings and replaces the in-memory
                // history.
                list_array = (ArrayList<String>) obj;
                if (list_array != null) {
                    // Newest-first copy for the suggestions, as in the tab handlers.
                    List<String> historyList = new ArrayList<String>();
                    for (int i = list_array.size() - 1; i >= 0; i--) {
                        historyList.add(list_array.get(i));
                    }
                    arrayAdapter = new ArrayAdapter<String>(MainActivity.this,
                            R.layout.list_item_array_adapter, historyList);
                    startET.setAdapter(arrayAdapter);
                    endET.setAdapter(arrayAdapter);
                }
            }
        }
    }

    /**
     * Saves list_array in the background. It writes whatever the list holds when doInBackground
     * runs, and has no onPostExecute.
     */
    class writeInputHisteryTask extends AsyncTask<String, String, String> {
        public String doInBackground(String... params) {
            // Same file that GetInputHisteryTask reads at startup.
            FileUtil.writeObject(MainActivity.this, list_array, "input.histery");
            return null;
        }
    }

    // *****************************************************内部类*****************************************************//

    // 地址搜索监听事件
    class MyMKSearchListener implements MKSearchListener {

        /**
         * 根据geo坐标获得地址详细信息结果回调
         */
        @Override
        public void onGetAddrResult(MKAddrInfo res, int error) {
            // Handles geocode results for the start and end in turn, with the index field counting
            // how many of the two are resolved.
            System.out.println("地址解析");
            // 关闭软键盘
            DialogUtil.dismissKeyboard(MainActivity.this, endET);
            // Any error resets both points and the counter, so the next tab click starts again
            // from the start input.
            if (error != 0) {
                dialog.cancel();
                Toast.makeText(MainActivity.this, "未找到搜索结果", Toast.LENGTH_LONG).show();
                geoPoints[0] = null;
                geoPoints[1] = null;
                index = 0;
            } else {
                // Only geocode results are counted. Other address result types are ignored.
                if (res.type == MKAddrInfo.MK_GEOCODE) {
                    // 当前为地理编码结果
                    GeoPoint pt = res.geoPt;
                    // index is 0 for the start and 1 for the end. The increment moves to the next
                    // slot.
                    geoPoints[index] = pt;
                    index++;
                    // Once the start is resolved, the end is looked up the same way: geocode when
                    // it ends in "号", POI search otherwise. Its result returns to this listener.
                    if (index == 1) {
                        start.pt = geoPoints[0]; // 设置出发点
                        if (endET.getText().toString().endsWith("号")) {
                            mMKSearch.geocode(endET.getText().toString(), city);
                        } else {
                            mMKSearch.poiSearchInCity(city, endET.getText().toString());
                        }
                    }
                    // With both points known, the counter is reset for the next lookup and the
                    // route search for the selected mode is run.
                    if (index == 2) {
                        index = 0;
                        // Stores the resolved pair on the application before searching.
                        myApp.setGeoPoints(geoPoints);
                        if (isBusSelected) {
                            routeTransitSearch(); // 公车路线查询
                        } else if (isWalkingSelected) {
                            routewalkingSearch(); // 步行路线查询
                        } else if (isDrivingSelected) {
                            routeDrivingSearch(); // 驾车路线查询
                        }
                    }

                }
            }

        }

        /**
         * Mirrors onGetAddrResult for POI lookups and advances the same index counter.
         */
        @Override
        public void onGetPoiResult(MKPoiResult res, int arg1, int error) {
            System.out.println("onGetPoiResult");
            // 关闭软键盘
            DialogUtil.dismissKeyboard(MainActivity.this, endET);
            // A null result, an error code or zero POIs closes the dialog and resets both points
            // and the counter.
            if (error != 0 || res == null || res.getCurrentNumPois() == 0) {
                dialog.cancel();
                Toast.makeText(MainActivity.this, "暂时无导航信息...",
                        Toast.LENGTH_LONG).show();
                geoPoints[0] = null;
                geoPoints[1] = null;
                index = 0;
                return;
            }

            // The first POI found is taken as the place.
            GeoPoint pt = res.getPoi(0).pt;
            geoPoints[index] = pt;
            index++;
            // After the start, the end is always resolved by POI search here, even if its text
            // ends in "号".
            if (index == 1) {
                start.pt = geoPoints[0]; // 设置出发点
                // Searches the end text in the same city. Its result comes back here with index 1.
                mMKSearch.poiSearchInCity(city, endET.getText().toString()); // 搜索结束输入地址
            }
            // Both points ready: the counter resets and the route search for the selected mode is
            // run.
            if (index == 2) {
                index = 0;
                myApp.setGeoPoints(geoPoints);
                if (isBusSelected) {
                    routeTransitSearch(); // 公车路线查询
                } else if (isWalkingSelected) {
                    routewalkingSearch(); // 步行路线查询
                } else if (isDrivingSelected) {
                    routeDrivingSearch(); // 驾车路线查询
                }
            }
        }

        /**
         * 取公共信息poi详细信息结果回调
         */
        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
        }

        /**
         * 取得poi详细信息结果回调
         */
        @Override
        public void onGetPoiDetailSearchResult(int arg0, int arg1) {
        }

        /**
         * Suggestion results are not used.
         */
        @Override
        public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
        }

        /**
         * 取公交换乘路线详细信息结果回调
         */
        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
            // Builds one row and one boarding-stop array per transit plan.
            System.out.println("开始公交检索");
            // Returns early on failure. The previous rows and busGeoPointList stay as they were.
            if (res == null || error != 0) {
                dialog.cancel();
                Toast.makeText(MainActivity.this, "暂时无导航信息...",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // A fresh list, so its positions match the rows added to transitRouteInfoList below.
            busGeoPointList = new ArrayList<GeoPoint[]>();
            transitRouteInfoList.clear();

            // 获得所有方案
            for (int i = 0; i < res.getNumPlan(); i++) {
                // Plan i becomes row i, so a tapped position selects both this text and
                // busGeoPointList.get(i).
                MKTransitRoutePlan transitRoutePlan = res.getPlan(i); // 某一种公交方式方案
                StringBuilder planInfo = new StringBuilder(); // 用于保存路线信息----公交
                // Distance divided by 1000 to get kilometres. The time is 5 minutes per km,
                // truncated, with a minimum of 1. For example, 6300 gives 6.30 and 31 minutes.
                Double distance = (double) transitRoutePlan.getDistance() / 1000;
                String dis = String.format("%.2f", distance);
                int costTime = (int) Math.max(1, distance * 5);
                String strDes = MessageFormat.format(
                        "距离：{0}，大约需要{1}分钟", dis, costTime);
                // One slot per line in the plan, each filled with that line's boarding stop.
                GeoPoint[] busGeoPoints = new GeoPoint[transitRoutePlan
                        .getNumLines()];
                for (int j = 0; j < transitRoutePlan.getNumLines(); j++) {
                    // Each line adds "title(board-alight)" plus a newline to the row text.
                    planInfo.append(transitRoutePlan.getLine(j).getTitle())
                            .append("(");
                    planInfo.append(
                            transitRoutePlan.getLine(j).getGetOnStop().name)
                            .append("-");
                    planInfo.append(
                            transitRoutePlan.getLine(j).getGetOffStop().name)
                            .append(")\n");
                    busGeoPoints[j] = transitRoutePlan.getLine(j).getGetOnStop().pt;
                }
                busGeoPointList.add(busGeoPoints);

                // planNum records the plan's index, the same as its row position.
                RouteInfoEntity routeInfoEntity = new RouteInfoEntity();
                routeInfoEntity.setPlanNum(i);
                routeInfoEntity.setRouteInfo(planInfo.toString());
                routeInfoEntity.setRouteDistance(strDes);
                transitRouteInfoList.add(routeInfoEntity);
            }

            // 更新ListView
            adapter = new RouteInfoAdapter(
                    MainActivity.this,
                    transitRouteInfoList);
            // The new adapter replaces the one from any earlier mode.
            routeSearchInfoList.setAdapter(adapter);
            dialog.cancel();
            adapter.notifyDataSetChanged();
        }

        /**
         * 取得预驾车路线详细信息结果回调
         */
        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
            // Only the first plan's first route is used, giving a single row.
            Log.d("onGetDrivingRouteResult", "iError  = " + error);
            if (res == null || error != 0) {
                dialog.cancel();
                Toast.makeText(MainActivity.this, "暂时无导航信息...",
                        Toast.LENGTH_LONG).show();
                return;
            }
            StringBuilder infoDriving = new StringBuilder();
            // The first route of the first plan. Its steps supply both the row text and
            // drivingGeoPoints.
            MKRoute route = res.getPlan(0).getRoute(0);
            // One point per step, in step order.
            drivingGeoPoints = new GeoPoint[route.getNumSteps()];
            for (int i = 0; i < route.getNumSteps(); i++) {
                infoDriving.append(route.getStep(i).getContent()).append("\n");
                drivingGeoPoints[i] = route.getStep(i).getPoint();
            }
            // Kilometres at 1.5 minutes each, truncated, with a minimum of 1. For example, 10
            // gives 15 and 0.4 gives 1. This text has a km unit after the number.
            Double distance = (double) res.getPlan(0).getRoute(0).getDistance() / 1000;
            String dis = String.format("%.2f", distance);
            int costTime = (int) Math.max(1, distance * 1.5);
            String strDescription = MessageFormat.format(
                    "距离：{0}公里，大约需要{1}分钟", dis, costTime);

            // Plan number is always 0, since only one route is kept.
            RouteInfoEntity routeInfoEntity = new RouteInfoEntity();
            routeInfoEntity.setPlanNum(0);
            routeInfoEntity.setRouteInfo(infoDriving.toString());
            routeInfoEntity.setRouteDistance(strDescription);
            // The list is cleared in place and then set with one new entry.
            drivingRouteInfoList.clear();
            drivingRouteInfoList.add(routeInfoEntity);
            // The new adapter wraps drivingRouteInfoList directly, so its one entry is what the
            // row shows.
            adapter = new RouteInfoAdapter(
                    MainActivity.this,
                    drivingRouteInfoList);
            routeSearchInfoList.setAdapter(adapter);
            dialog.cancel();
            adapter.notifyDataSetChanged();
        }

        /**
         * 取得预步行路线详细信息结果回调
         */
        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
            // On failure, the previous walking points and rows are kept.
            if (res == null || error != 0) {
                dialog.cancel();
                Toast.makeText(MainActivity.this, "暂时无导航信息...",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Only the first plan's first route is used, as for driving.
            MKRoute route = res.getPlan(0).getRoute(0);
            StringBuilder infoWalking = new StringBuilder();
            // One point per step, in step order, for the map screen.
            walkingGeoPoints = new GeoPoint[route.getNumSteps()];
            for (int i = 0; i < route.getNumSteps(); i++) {
                infoWalking.append(route.getStep(i).getContent()).append("\n");
                walkingGeoPoints[i] = route.getStep(i).getPoint();
            }

            // Kilometres at 12 minutes each, truncated, with a minimum of 1. For example, 2.5
            // gives 30 minutes.
            Double distance = (double) route.getDistance() / 1000;
            String dis = String.format("%.2f", distance);
            int costTime = (int) Math.max(1, distance * 12);
            String strDes = MessageFormat.format(
                    "距离：{0}，大约需要{1}分钟", dis, costTime);
            String strInfo = infoWalking.toString();
            Log.d("walkingRouteStepInfo", strInfo);
            Log.d("walkingRouteDistance", strDes);
            // Looks up the same list view by id again before setting its adapter.
            routeSearchInfoList = (ListView) MainActivity.this
                    .findViewById(R.id.routeSearchInfoList);

            // Single entry with plan number 0.
            RouteInfoEntity routeInfoEntity = new RouteInfoEntity();
            routeInfoEntity.setPlanNum(0);
            routeInfoEntity.setRouteInfo(strInfo);
            routeInfoEntity.setRouteDistance(strDes);
            // Cleared in place and then set with one new entry, as for driving.
            walkingRouteInfoList.clear();
            walkingRouteInfoList.add(routeInfoEntity);

            // Wraps walkingRouteInfoList, so the row shows this single result.
            adapter = new RouteInfoAdapter(
                    MainActivity.this,
                    walkingRouteInfoList);
            routeSearchInfoList.setAdapter(adapter);
            dialog.cancel();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 底部驾车、步行、公交方案的数据适配器
     */
    class RouteInfoAdapter extends BaseAdapter {
        /**
         * Inflates a new row view whenever no recycled view is given.
         */
        private LayoutInflater layoutInflater;
        /**
         * Kept by reference, not copied, so the activity's list is the source of the rows.
         */
        private List<RouteInfoEntity> list;
        private Context mContext;

        /**
         * The raw List is assigned to the typed field, so callers must pass RouteInfoEntity
         * elements.
         */
        public RouteInfoAdapter(Context context, List routeInfoList) {
            mContext = context;
            layoutInflater = LayoutInflater.from(mContext);
            list = routeInfoList;
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the entity.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Formats each row according to whichever mode flag is set when the row is drawn.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                // Rows come from the same item layout whatever the mode.
                convertView = layoutInflater
                        .inflate(
                                R.layout.activity_privilege_item_routeinfo_listviewitem,
                                null);
            }

            // All three text views are looked up on every call, since no holder is cached.
            TextView routeSerialNum = (TextView) convertView
                    .findViewById(R.id.routeSerialNum);
            TextView routePathInfo = (TextView) convertView
                    .findViewById(R.id.routePathInfo);
            TextView routeCostInfo = (TextView) convertView
                    .findViewById(R.id.routeCostInfo);
            if (isBusSelected) {
                // The row number is two digits, starting at 1: position 0 shows "01".
                routeSerialNum.setText(String.format("%02d", 1 + position));
                if (list != null && list.size() > 0) {
                    routePathInfo.setText(list.get(position).getRouteInfo());
                    routeCostInfo.setText(list.get(position).getRouteDistance());
                } else {
                    routeSerialNum.setText("未查找到公交信息..");
                }

            }

            // Driving and walking always read entry 0, because their lists hold a single route.
            if (isDrivingSelected) {

                routeSerialNum.setText(String.format("%02d", 1 + position));
                if (list != null && list.size() > 0) {
                    // Reads entry 0 rather than position, since driving lists have one entry.
                    routePathInfo.setText(list.get(0).getRouteInfo());
                    routeCostInfo.setText(list.get(0).getRouteDistance());
                } else {
                    routeSerialNum.setText("未查找到驾车路线..");
                }

            }

            // Walking rows are formatted like driving ones.
            if (isWalkingSelected) {
                routeSerialNum.setText(String.format("%02d", 1 + position));
                if (list != null && list.size() > 0) {
                    routePathInfo.setText(list.get(0).getRouteInfo());
                    routeCostInfo.setText(list.get(0).getRouteDistance());
                } else {
                    routeSerialNum.setText("未查找到步行路线..");
                }

            }

            // Returns the view whether it was recycled or newly inflated.
            return convertView;
        }
    }

    /**
     * Plain row holder filled by the route callbacks: the plan index, the multi-line route text
     * and the distance/time text.
     */
    class RouteInfoEntity {
        // 用于保存路线序号--公交
        int planNum;
        // 用于保存路线信息--公交、步行、驾车
        String routeInfo;
        // 用于保存路线的描述性信息--公交、步行、驾车
        String routeDistance;

        /**
         * The plan index set by the route callbacks.
         */
        public int getPlanNum() {
            return planNum;
        }

        /**
         * Transit sets each plan's index, driving and walking always set 0.
         */
        public void setPlanNum(int planNum) {
            this.planNum = planNum;
        }

        /**
         * Returns the text shown in the path view of the row.
         */
        public String getRouteInfo() {
            return routeInfo;
        }

        /**
         * Set to the newline-separated steps or lines of a route.
         */
        public void setRouteInfo(String routeInfo) {
            this.routeInfo = routeInfo;
        }

        /**
         * Returns the text shown in the cost view of the row.
         */
        public String getRouteDistance() {
            return routeDistance;
        }

        /**
         * Set to the formatted distance and minutes string.
         */
        public void setRouteDistance(String routeDistance) {
            this.routeDistance = routeDistance;
        }

    }

    /**
     * 更新UI消息类
     */
    public class MyHandler extends Handler {
        /**
         * Created on the UI thread in initData, so posted messages run on that thread.
         */
        public MyHandler() {
        }

        /**
         * Every message, whatever its content, refreshes the list and binds a new search listener.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Needs an adapter from an earlier route result.
            adapter.notifyDataSetChanged();

            // The manager is fetched again from the application because back() may have set the
            // field to null.
            myApp = (MyApplication) getApplicationContext();
            mBMapMan = myApp.mBMapMan;
            // Restarted before MKSearch is bound to it again.
            mBMapMan.start();
            // Rebinds the search to the manager with a new listener, so later results still reach
            // this activity.
            mMKSearch.init(mBMapMan, new MyMKSearchListener());
        }
    }
}
