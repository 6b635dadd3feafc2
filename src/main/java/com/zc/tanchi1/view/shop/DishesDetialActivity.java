/*
 * Shows one dish's detail screen from a field map that DataCenter supplies. It fills text views, a
 * shop logo and a rotating image strip from that map, and wires taps for like, favourite, share,
 * opening the shop and adding the dish to the cart. Like, favourite and shop loads run on worker
 * threads that call the api and post the reply as a Message to DisResultHandler, which updates
 * views on the UI thread. The islove and isfavfood flags are shared by the tap handler, the worker
 * threads and the handler, and they decide which action the next request sends. The flags must be
 * read before initView, and initView must run before initData, which writes into the views that
 * initView looks up.
 */
package com.zc.tanchi1.view.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loveplusplus.demo.image.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.BitmapUtils;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Address;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.Pricemodel;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.RestDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.CircularImage;
import com.zc.tanchi1.widgets.ScrollImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DishesDetialActivity extends MyBaseActivity implements View.OnClickListener {
    private ImageView ivfoodnear;
    private ImageView ivzan;
    private RelativeLayout llzan;
    private ImageView ivfavs;
    private ScrollImage scrollImage;
    private ImageView ivfabu, ivcar;
    private RelativeLayout relbuy;
    private Button btnt,btnq,btns;
    private TextView shopname, address, dishname, tvprice, tvbuyqty, tvoverqty, lovenum, tvcail, tvcontent;
    private CircularImage iv;
    private int number;
    private LinearLayout llkit;
    private BitmapUtils bit;
    private ImageView ivShare;
    private String id;
    ScrollView scrollView;
    private List<ImageView> listBitmap;
    /**
     * "1" means the current user has already favourited this dish. The request thread and the
     * reply handler compare it against "0" and "1", and the handler replaces it with the server's
     * value after each successful reply.
     */
    private String isfavfood = "";
    /**
     * Same convention as isfavfood, for the like state: "1" means liked, and the server reply
     * overwrites it.
     */
    private String islove = "";
    private String shopid;
    private String foodid;
    int rveffect;
    RatingBar rb;
    private TextView tvac, tvkitc, tvzanc;
    private KitchenActivity kactivity;
    String shareurl = "";
	/* 请求图片的options */
    DisplayImageOptions options;

    /*获得店铺传过来的内容*/
    private Map<String, Object> dishmap;
    /**
     * Each buy tap appends one Pricemodel, and the whole list is then handed to DataCenter as the
     * dish list.
     */
    List<Pricemodel> disinserList;
    List<Address> adresslist;

    /**
     * Share controller. Utils.share fills its content in onCreate, and the share tap opens its
     * panel.
     */
    final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");

    private WeakReference<KitchenActivity> weak;
    /**
     * Message code for KitThread's reply. It must differ from 11, 22 and 1121, because
     * DisResultHandler picks its branch by this value alone.
     */
    private final int KIT_SUCCESS = 588;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dishes_detial);
        UserInstance.read_from_preferences(this);

        // Only a weak reference to the kitchen screen's instance is held, so this screen does not
        // keep that activity alive. kactivity is read from it once, here.
        weak = new WeakReference<KitchenActivity>(KitchenActivity.getInstance());
        kactivity = weak.get();
        // Used for both the slideshow images and the shop logo. The same placeholder shows while
        // loading and on a decode or load failure, and RGB_565 uses two bytes per pixel instead of
        // four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.caip)    //设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.caip)
                // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)         //设置下载的图片是否缓存的内存中
                .cacheOnDisk(true)           //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();                    //创建配置过得DisplayImagerOption对象

        disinserList = new ArrayList<Pricemodel>();
        dishmap = DataCenter.getInstance().getDishmap();
        // The 500 ms delay shows the dialog after the screen is laid out. An "isbiz" value of "1"
        // is the same flag that makes the buy tap show a toast instead of adding to the cart.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (api.formatId(dishmap.get("isbiz") + "").equals("1")) {
                    RestDialog.show(DishesDetialActivity.this);
                }
            }
        }, 500);

        // Both flags are read before initView, because initView picks the favourite and like icons
        // from them.
        isfavfood = api.formatId(dishmap.get("isfavfood") + "");
        islove = api.formatId(dishmap.get("islove") + "");
        initView();
        // shopid and foodid are sent as parameters by every network request this screen makes.
        shopid = api.formatId(String.valueOf(dishmap.get("shopid")));
        foodid = api.formatId(String.valueOf(dishmap.get("id")));
        if (dishmap != null) {
            initData();
        }
        scrollImage = (ScrollImage) findViewById(R.id.simage);
        listBitmap = new ArrayList<ImageView>();
        // "attach" is expected to be a list of maps, each with a "full_attachment" image URL.
        // strurllist keeps those URLs in the same order so that a slideshow position indexes it
        // directly.
        final List<Map<String, Object>> adlist = (List<Map<String, Object>>) dishmap.get("attach");
        final List<String> strurllist = new ArrayList<String>();
        for (int i = 0; adlist != null && i < adlist.size(); i++) {
            strurllist.add("" + adlist.get(i).get("full_attachment"));
        }
        if (adlist != null && adlist.size() > 0) {
            // The first attachment becomes the share image. With no attachments, shareurl stays
            // "".
            shareurl = String.valueOf(adlist.get(0).get("full_attachment"));
        }
        // The share content is a dish page link built from foodid, the image chosen above, the
        // dish name as title and its intro as text.
        Utils.share(this, mController, "http://www.dishes.example/wap/food/info/id/" + foodid + ".html", shareurl, String.valueOf(dishmap.get("name")),
                String.valueOf(dishmap.get("intro")));

        List<String> urlist = new ArrayList<String>();
        ImageView iv;
        // One ImageView is built per attachment, and each image loads asynchronously into its
        // view. List order matches attachment order, so a slideshow position of 2 opens the third
        // URL in the browser.
        if (adlist != null && adlist.size() > 0) {
            for (int i = 0; i < adlist.size(); i++) {
                iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = String.valueOf(adlist.get(i).get("full_attachment"));
                urlist.add(url);
                ImageLoader.getInstance().displayImage(url, iv, options);
                listBitmap.add(iv);
            }
            // The same URL list is also stored in DataCenter for other screens to read.
            DataCenter.getInstance().setMyurllist(urlist);
            scrollImage.setBitmapList(listBitmap);
            // Rotates every 6000 ms, while the placeholder slideshow uses 3000 ms.
            scrollImage.start(6000);
            scrollImage.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int position = scrollImage.getPosition();
                    imageBrower(position, strurllist.toArray(new String[strurllist
                            .size()]));
                }
            });
        } else {
            // With no attachments, a single placeholder image fills the slideshow instead.
            adverterror();
        }


    }

    /**
     * Opens the full-screen image pager at the tapped image, passing the URL array and start index
     * as the "image_urls" and "image_index" extras. The Intent is built on MainTabActivity's
     * context rather than this activity's.
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(MainTabActivity.getInstance(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Looks up every view that initData and the click handlers use, then sets the favourite and
     * like icons and the like-count colour from the two flags.
     */
    private void initView() {
        iv = (CircularImage) findViewById(R.id.roundImage_network);
        relbuy = (RelativeLayout) findViewById(R.id.rl_buy);
        tvac = (TextView) findViewById(R.id.tv_actity);
        tvzanc = (TextView) findViewById(R.id.tv_fav_count);
        tvkitc = (TextView) findViewById(R.id.tv_kitchange);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        rb = (RatingBar) findViewById(R.id.ratingbar_kitchen);
        shopname = (TextView) findViewById(R.id.kit_name);
        address = (TextView) findViewById(R.id.adress);
        dishname = (TextView) findViewById(R.id.dis_name);
        tvprice = (TextView) findViewById(R.id.price);
        tvbuyqty = (TextView) findViewById(R.id.yimai);
        tvoverqty = (TextView) findViewById(R.id.dis_spnum);
        lovenum = (TextView) findViewById(R.id.num);
        tvcail = (TextView) findViewById(R.id.tv_cailiao);//成分
        tvcontent = (TextView) findViewById(R.id.tv_dishcontent);
        ivzan = (ImageView) findViewById(R.id.zan);
        llzan = (RelativeLayout) findViewById(R.id.ll_fav);
        llkit = (LinearLayout) findViewById(R.id.llkit);
        ivfavs = (ImageView) findViewById(R.id.shouc);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        btnt = (Button) findViewById(R.id.btn_tang);
        btnq = (Button) findViewById(R.id.btn_qu);
        btns = (Button) findViewById(R.id.btn_song);

        if (isfavfood.equals("1")) {
            ivfavs.setBackgroundResource(R.drawable.shoucy);
        } else {
            ivfavs.setBackgroundResource(R.drawable.shouc1);
        }

        if (islove.equals("1")) {
            ivzan.setBackgroundResource(R.drawable.zan);
            tvzanc.setTextColor(getResources().getColor(R.color.myred));
        } else {
            ivzan.setBackgroundResource(R.drawable.zanq);
            tvzanc.setTextColor(getResources().getColor(R.color.mygray));
        }
    }

    /**
     * Copies the dish fields into the views and registers this activity as click listener for the
     * six tappable views. Integer.parseInt needs "rveffect" to be numeric after formatting;
     * otherwise it throws NumberFormatException out of onCreate.
     */
    private void initData() {
        String logourl = String.valueOf(dishmap.get("shoplogo"));
        if (!"".equals(logourl)) {
            ImageLoader.getInstance().displayImage(logourl, iv, options);
        }
        rveffect = Integer.parseInt(api.formatId(String.valueOf(dishmap.get("rveffect"))));
        shopname.setText(String.valueOf(dishmap.get("shopname")));
        dishname.setText(String.valueOf(dishmap.get("name")));
        tvprice.setText("¥" + dishmap.get("price"));
        tvbuyqty.setText(api.formatId(String.valueOf(dishmap.get("buyqty"))));
        tvoverqty.setText(api.formatId(String.valueOf(dishmap.get("overqty"))));
        lovenum.setText(api.formatId(String.valueOf(dishmap.get("love"))));
        tvcail.setText(String.valueOf(dishmap.get("material")));
        tvcontent.setText(String.valueOf(dishmap.get("content")));
        address.setText(String.valueOf(dishmap.get("address")));

        // The numeric "rveffect" value is converted by Utils.getrating into the star value shown
        // on the rating bar.
        rb.setRating(Utils.getrating(rveffect));
        ivzan.setOnClickListener(this);
        llzan.setOnClickListener(this);
        ivfavs.setOnClickListener(this);
        relbuy.setOnClickListener(this);
        llkit.setOnClickListener(this);
        ivShare.setOnClickListener(this);

        // Each of the three service buttons gets one background when its flag ("istake", "isrest",
        // "isdelivery") is "1" and the other background otherwise.
        if (api.formatId(String.valueOf(dishmap.get("istake"))).equals("1")) {
            btnq.setBackgroundResource(R.drawable.btn_r1);
        } else {
            btnq.setBackgroundResource(R.drawable.btn_g1);
        }
        if (api.formatId(String.valueOf(dishmap.get("isrest"))).equals("1")) {
            btnt.setBackgroundResource(R.drawable.btn_r);
        } else {
            btnt.setBackgroundResource(R.drawable.btn_g);
        }
        if (api.formatId(String.valueOf(dishmap.get("isdelivery"))).equals("1")) {
            btns.setBackgroundResource(R.drawable.btn_r2);
        } else {
            btns.setBackgroundResource(R.drawable.btn_g2);
        }
    }

    /**
     * Placeholder slideshow with one local image. Its click listener only reads the position and
     * opens no browser, because there are no URLs to show.
     */
    public void adverterror() {
        //轮播图
        ImageView img1 = new ImageView(this);
        img1.setBackgroundResource(R.drawable.caipin);
        listBitmap.add(img1);
        scrollImage.setBitmapList(listBitmap);
        scrollImage.start(3000);
        scrollImage.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int position = scrollImage.getPosition();
            }
        });
    }

    /**
     * Every request thread is created after zanorfavs is set. MemberropThread copies that value
     * when it is constructed, so the order on these lines decides whether the request is a like or
     * a favourite.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zan:
                zanorfavs = "1";
                new Thread(new MemberropThread()).start();
                break;
            case R.id.iv_share:
                // Two platforms are removed from the share panel before it opens, so the panel
                // never lists them.
                mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
                mController.openShare(this, false);
                break;
            case R.id.shouc:
                zanorfavs = "2";
                new Thread(new MemberropThread()).start();
                break;
            case R.id.ll_fav:
                zanorfavs = "1";
                new Thread(new MemberropThread()).start();
                break;
            case R.id.llkit:
                // If the kitchen screen is already open, finishing returns to it. Otherwise NameIn
                // is set first, because the KIT_SUCCESS branch opens KitchenActivity only when
                // that flag is true.
                DataCenter.getInstance().setFooddetialIn(false);
                if (DataCenter.getInstance().isKitopen()) {
                    finish();
                } else {
                    DataCenter.getInstance().setNameIn(true);
                    finish();
                    new Thread(new KitThread()).start();
                }
                break;
            case R.id.rl_buy:
                // An empty user_id means nobody is logged in, so the login screen opens instead.
                if (UserInstance.user_id.length() > 0) {
                    if (api.formatId(dishmap.get("isbiz") + "").equals("1")) {
                        Toast.makeText(this, "该商家暂停营业", 1000).show();
                    } else {
                        DataCenter.getInstance().setFooddetialIn(true);
                        // Builds a cart entry with quantity 1, using the dish price as both the
                        // unit price and the line total. Double.valueOf needs "weight" and "price"
                        // to be numeric strings; otherwise NumberFormatException propagates out of
                        // onClick.
                        Pricemodel pricemodel = new Pricemodel();
                        pricemodel.setName(String.valueOf(dishmap.get("name")));
                        pricemodel.setNumber(1);
                        pricemodel.setIncar(true);
                        pricemodel.setContent(String.valueOf(dishmap.get("content")));
                        pricemodel.setCover(String.valueOf(dishmap.get("cover")));
                        pricemodel.setWeight(Double.valueOf(String.valueOf(dishmap.get("weight"))));
                        pricemodel.setBuyqty(api.formatId(String.valueOf(dishmap.get("buyqty"))));
                        pricemodel.setOverqty(api.formatId(String.valueOf(dishmap.get("overqty"))));
                        pricemodel.setId(api.formatId(String.valueOf(dishmap.get("id"))));
                        pricemodel.setSunprice(Double.valueOf(String.valueOf(dishmap.get("price"))));
                        pricemodel.setAllprive(Double.valueOf(String.valueOf(dishmap.get("price"))));
                        // "activity" and "coupon" are optional, and either may be null or an empty
                        // string. They are cast only when present, and a coupon list is attached
                        // only if it has entries.
                        if (dishmap.get("activity") != null && !dishmap.get("activity").equals("")) {
                            Map<String, Object> map = (Map<String, Object>) dishmap.get("activity");
                            pricemodel.setAcmap(map);
                        }

                        if (dishmap.get("coupon") != null && !dishmap.get("coupon").equals("")) {
                            ArrayList<Map<String, Object>> coulist = (ArrayList<Map<String, Object>>) dishmap.get("coupon");
                            if (coulist != null && coulist.size() > 0) {
                                pricemodel.setCoulist(coulist);
                            }
                        }

                        disinserList.add(pricemodel);
                        DataCenter.getInstance().setDishList(disinserList);

                        // When the kitchen screen is open, its first list is refreshed and this
                        // dish's price is added with a count of 1 before returning to it.
                        // Otherwise the shop is fetched and KitchenActivity is opened from the
                        // reply.
                        if (DataCenter.getInstance().isKitopen()) {
                            FragmentListOne.getInstance().init();
                            KitchenActivity.getInstance().setText(pricemodel.getSunprice(), 1);
                            finish();
                        } else {
                            DataCenter.getInstance().setNameIn(true);
                            finish();
                            new Thread(new KitThread()).start();
                        }
                    }
                } else {
                    ChangeActivityFunc.enter_activity_slide(this, ActivityLogin.class);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Asks "foodnear.php" for dishes near this one, using the shop and food ids plus the location
     * in DataCenter. Session credentials are sent only when a user is logged in, and any exception
     * is reported as the network-fault message.
     */
    class FoodNearThread implements Runnable {
        @Override
        public void run() {
            try {
                String method = "foodnear.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

                if (UserInstance.user_id.length() > 0) {
                    params.put("session_mid", UserInstance.session_mid);
                    params.put("session_mtoken", UserInstance.session_mtoken);
                }
                params.put("shopid", shopid);
                params.put("foodid", foodid);
                params.put("lng", DataCenter.getInstance().getLongitude());
                params.put("lat", DataCenter.getInstance().getLatitude());
                String ret = api.CallApi(method, params);
                Log.d("result", ret);
                Message message = new Message();
                message.what = FOOD_NEAR_SUCCESS;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                DisResultHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = DIS_MUMBERROP_INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                DisResultHandler.sendMessage(message);
            }
        }
    }

    /**
     * "1" selects a like request and "2" a favourite request. It is set on the UI thread just
     * before a MemberropThread is constructed.
     */
    private String zanorfavs;
    private final int DIS_MUMBERROP_SUCCESS = 11;
    private final int DIS_MUMBERROP_INTERNET_FAULT = 22;
    private double allprivce;
    private int pageNum = 1;
    private final int FOOD_NEAR_SUCCESS = 1121;

    /**
     * Toggles like or favourite on the server. The action follows the current flag: for example,
     * with islove "0" a like tap sends "lovefood", and with islove "1" it sends "del_lovefood".
     */
    class MemberropThread implements Runnable {
        // Captured on the UI thread when the tap creates this request.
        private final String type = zanorfavs;

        @Override
        public void run() {
            try {
                String method = "memberop.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);

                if (type.equals("1")) {
                    if (islove.equals("0")) {
                        params.put("action", "lovefood");
                    } else {
                        params.put("action", "del_lovefood");
                    }
                } else if (type.equals("2")) {
                    // Adding a favourite clears favfoodid in DataCenter, while removing one stores
                    // this foodid there, which records the dish that was just unfavourited.
                    if (isfavfood.equals("0")) {
                        params.put("action", "favfood");
                        DataCenter.getInstance().setFavfoodid("");
                    } else {
                        params.put("action", "del_favfood");
                        DataCenter.getInstance().setFavfoodid(foodid);
                    }
                }

                params.put("shopid", shopid);
                params.put("itemid", foodid);

                String ret = api.CallApi(method, params);
                Log.d("result", ret);
                Message message = new Message();
                message.what = DIS_MUMBERROP_SUCCESS;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                // The type travels with the reply, so the handler updates the right icon even if
                // another tap has changed zanorfavs in the meantime.
                bu.putString("TYPE", type);
                message.setData(bu);
                DisResultHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = DIS_MUMBERROP_INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                DisResultHandler.sendMessage(message);
            }
        }

    }

    /**
     * Created as a field while the activity is built on the main thread, so the handler is bound
     * to the main looper. All view updates from the worker threads therefore happen here.
     */
    Handler DisResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            CommonResponse cr;
            switch (msg.what) {
                case DIS_MUMBERROP_SUCCESS:
                    try {
                        String getdata = msg.getData().getString("MESSAGE_DATA");
                        cr = CommonResponse.getResponseFromJson(getdata);
                        if (cr.getSuccess().equals("true")) {
                            // Branches on the type carried with the reply, so it follows the tap
                            // that started this request.
                            String type = msg.getData().getString("TYPE");
                            if ("1".equals(type)) {
                                Map<String, Object> map = (Map<String, Object>) cr.getData();
                                String zannum = api.formatId("" + map.get("love"));
                                lovenum.setText(zannum);

                                // The icon is chosen from the flag as it was before the request.
                                // An old value of "0" means this tap was a like, so the liked icon
                                // shows, and the flag is then replaced with the server's value so
                                // the next tap sends the opposite action.
                                if (islove.equals("0")) {
                                    ivzan.setBackgroundResource(R.drawable.zan);
                                    tvzanc.setTextColor(getResources().getColor(R.color.myred));
                                } else {
                                    ivzan.setBackgroundResource(R.drawable.zanq);
                                    tvzanc.setTextColor(getResources().getColor(R.color.mygray));
                                }

                                islove = api.formatId("" + map.get("islove"));
                            } else if ("2".equals(type)) {
                                // Uses the same old-flag logic as the like branch. A favourite tap
                                // from "0" shows the favourited icon, and isfavfood then takes the
                                // server's "isfavfood" value.
                                if (isfavfood.equals("0")) {
                                    ivfavs.setBackgroundResource(R.drawable.shoucy);
                                } else {
                                    ivfavs.setBackgroundResource(R.drawable.shouc1);
                                }
                                Map<String, Object> map1 = (Map<String, Object>) cr.getData();
                                isfavfood = api.formatId("" + map1.get("isfavfood"));
                            }
                        } else if (cr.getSuccess().equals("false")) {
                            String code = cr.getCode();
                            if (code.equals("30023"))
                            {
                                Toast.makeText(DishesDetialActivity.this, "请勿重复点赞", 1000).show();
                            } else if (code.equals("30035"))
                            {
                                Toast.makeText(DishesDetialActivity.this, "请勿重复收藏", 1000).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(DishesDetialActivity.this, getString(R.string.internet_fault), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DIS_MUMBERROP_INTERNET_FAULT:
                    Toast.makeText(DishesDetialActivity.this, msg.getData().getString("MESSAGE_DATA"), 1000).show();
                    break;
                // Stores the shop map in DataCenter and opens KitchenActivity only when NameIn is
                // true. Both code paths that start KitThread set NameIn first, and any exception
                // here is ignored without a toast.
                case KIT_SUCCESS:
                    try {
                        String getdata = msg.getData().getString("MESSAGE_DATA");
                        cr = CommonResponse.getResponseFromJson(getdata);
                        if (cr.getSuccess().equals("true")) {
                            Map<String, Object> kitMap = (Map<String, Object>) cr.getData();
                            DataCenter.getInstance().setKitmap(kitMap);
                            if (DataCenter.getInstance().isNameIn()) {
                                Intent it = new Intent();
                                it.setClass(DishesDetialActivity.this, KitchenActivity.class);
                                startActivity(it);
                            }
                        }
                    } catch (Exception e) {

                    }

                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Loads the shop record from "shop.php" for shopid. An empty result is thrown into the catch
     * block, so it is reported like a network failure with the same fault message.
     */
    class KitThread implements Runnable {
        @Override
        public void run() {
            try {
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                String method = "shop.php";
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("shopid", shopid);
                String result = api.CallApi(method, params);
                if (!"".equals(result)) {
                    Message message = new Message();
                    message.what = KIT_SUCCESS;
                    Bundle bu = new Bundle();
                    bu.putString("MESSAGE_DATA", result);
                    message.setData(bu);
                    DisResultHandler.sendMessage(message);
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                Message message = new Message();
                message.what = DIS_MUMBERROP_INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                DisResultHandler.sendMessage(message);
            }
        }

    }
}
