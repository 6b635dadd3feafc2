/*
 * Binds a list of food maps to grid cells, each showing the cover image, name, price, a shelf
 * toggle and an edit button. A toggle click writes action, typeid and foodid into adapter fields,
 * shows the loading dialog and starts a thread that posts them to shop_food.php. The reply comes
 * back through a Handler, which on success sets DataCenter's foodchange to 1 and asks the seller
 * home to reload the food data. Because all cells share the three fields, the thread sends
 * whichever values were written last. An edit click copies the item's fields into an Intent for
 * AddandExitFoodActivity.
 */
package com.zc.tanchi1.view.seller.food;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.ActivitySellerHome;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AllFoodGridViewAdapter extends BaseAdapter{
    Context context;
    List<Map<String,Object>> list;
    DisplayImageOptions options;
    /**
     * Shows the caip drawable while an image loads and when it fails. Images are cached in memory
     * and on disk and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
     */
    public AllFoodGridViewAdapter(Context context, List<Map<String,Object>> list) {
        this.context = context;
        this.list = list;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.caip)
                .showImageOnFail(R.drawable.caip)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero items, so the grid requests no cells.
        return (list==null||list.size()==0)?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @SuppressLint("ResourceAsColor") @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        final Map<String, Object> map;
        // View-holder pattern: the cell is inflated and its children looked up only for new cells.
        // Recycled cells reuse the Holder kept in the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.seller_food_manager_item, null);

            holder.iv_food = (ImageView) convertView.findViewById(R.id.iv_food);
            holder.tvfoodname = (TextView) convertView.findViewById(R.id.tv_food_name);
            holder.tvfoodprice = (TextView)convertView.findViewById(R.id.tv_food_price);
            holder.btnedit = (Button) convertView.findViewById(R.id.btn_edit);
            holder.btnshangjia = (Button) convertView.findViewById(R.id.btn_shanngjia);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        map = list.get(position);
        holder.tvfoodname.setText(String.valueOf(map.get("name")));
        String foodurl=""+list.get(position).get("cover");
        // Resets to the placeholder first, so a recycled cell does not show the previous food's
        // picture while the new one loads.
        holder.iv_food.setImageResource(R.drawable.caip);
        ImageLoader.getInstance().displayImage(foodurl, holder.iv_food, options);
        // The state is normalised with formatId before comparison. "1" shows the take-off (下架)
        // button and "2" shows the put-on (上架) button.
        final String state = api.formatId(String.valueOf(map.get("state")));
        String price = String.valueOf(map.get("price"));
        holder.tvfoodprice.setText("¥"+price);
        if(state.equals("1"))
        {   //下架
            holder.btnshangjia.setText("下架");
            holder.btnshangjia.setBackgroundResource(R.drawable.xiajia);
            holder.btnshangjia.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View arg0) {
                    // The dialog is attached to the food main screen through its static instance.
                    // SResultHandler dismisses it on every outcome.
                    LoadDialog.show(ActivitySellerFoodManagerMain.getInstance());
                    action ="off";
                    typeid="2";
                    // For an item in state "1" this sets action "off" and typeid "2". The put-on
                    // branch below sets "on" and "1". parseInt throws on the click if the
                    // formatted id is not numeric.
                    foodid = Integer.parseInt(api.formatId(String.valueOf(map.get("id"))));
                    new Thread(new AllFoodThread()).start();
                }

            });
        }
        else if(state.equals("2"))
        {
            holder.btnshangjia.setText("上架");
            holder.btnshangjia.setBackgroundResource(R.drawable.seller_red_bg);
            holder.btnshangjia.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    LoadDialog.show(ActivitySellerFoodManagerMain.getInstance());
                    action = "on";
                    typeid = "1";
                    foodid = Integer.parseInt(api.formatId(String.valueOf(map.get("id"))));
                    new Thread(new AllFoodThread()).start();
                }

            });
        }
        holder.btnedit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {

                // false marks an edit from the list, as opposed to the true that FragmentFoodAll's
                // add button sets.
                DataCenter.getInstance().setIswhereadd(false);//从列表编辑的标志
                Intent in = new Intent(ActivitySellerFoodManagerMain.getInstance(),AddandExitFoodActivity.class);
                in.putExtra("foodid",Integer.parseInt(api.formatId(String.valueOf(map.get("id")))));
                in.putExtra("name",String.valueOf(map.get("name")));
                in.putExtra("price",String.valueOf(map.get("price")));
                in.putExtra("storage",String.valueOf(map.get("storage")));
                in.putExtra("material",String.valueOf(map.get("material")));
                in.putExtra("isspec",api.formatId(String.valueOf(map.get("isspec"))));
                in.putExtra("classid",api.formatId(String.valueOf(map.get("classid"))));
                in.putExtra("tasteid",api.formatId(String.valueOf(map.get("tasteid"))));
                in.putExtra("content",String.valueOf(map.get("content")));
                in.putExtra("weight",String.valueOf(map.get("weight")));
                in.putExtra("state",api.formatId(String.valueOf(map.get("state"))));
                in.putExtra("typeid",api.formatId(String.valueOf(map.get("typeid"))));
                // Each attachment's full_attachment becomes one string in urllist. DataCenter's
                // URL list is replaced only when the item has at least one attachment.
                List<Map<String,Object>> urls = (List<Map<String, Object>>) map.get("attachment");
                List<String> urllist = new ArrayList<String>();
                if(urls.size()!=0)
                {
                    for(int i = 0;i<urls.size();i++)
                    {
                        urllist.add(String.valueOf(urls.get(i).get("full_attachment")));
                    }
                    DataCenter.getInstance().setUrllist(urllist);
                }
                ActivitySellerFoodManagerMain.getInstance().startActivity(in);
            }

        });
        return convertView;
    }
    /**
     * Codes the worker puts in msg.what for SResultHandler.
     */
    private final int ALLFOOD_SUCCESS = 0x110001;
    private final int INTERNET_FAULT = 0x110002;
    /**
     * Request fields written by the toggle listeners on the main thread and read by AllFoodThread
     * when it runs.
     */
    int foodid;
    private String typeid;
    private String action;
    /**
     * Created with the adapter, on its thread. It receives the raw reply under "MESSAGE_DATA".
     */
    Handler SResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ALLFOOD_SUCCESS:

                    try {
                        String getdata = msg.getData().getString("MESSAGE_DATA");
                        CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                        // On success the dialog closes, foodchange is set to 1 and the seller
                        // home's foodDataChange reloads the list. On failure the server's message
                        // is shown. A parse error shows the internet_fault text instead.
                        if (cr.getSuccess().equals("true")) {
                            LoadDialog.dismiss();
                            DataCenter.getInstance().setFoodchange(1);
                            ActivitySellerHome.getInstance_2().foodDataChange();//刷新list


                        } else {
                            LoadDialog.dismiss();
                            Toast.makeText(context, cr.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoadDialog.dismiss();
                        Toast.makeText(context, context.getString(R.string.internet_fault), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case INTERNET_FAULT:
                    LoadDialog.dismiss();
                    Toast.makeText(context, msg.getData().getString("MESSAGE_DATA"), 1000).show();
                    break;
            }
        }

    };

    /**
     * Sends foodid as an Integer, which is why the map holds Object values and goes through
     * CallApi2. The raw reply is posted on return; any exception posts the internet_fault string.
     */
    class AllFoodThread implements Runnable {
        @Override
        public void run() {
            try {
                //URL地址与参数
                //方法参数
                LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
                String method = "shop_food.php";
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("shopid", UserInstance.shopid);
                params.put("typeid",typeid);
                params.put("action",action);
                params.put("foodid",foodid);
                //处理访问后的信息
                String ret = api.CallApi2(method, params);
                Message message = new Message();
                message.what = ALLFOOD_SUCCESS;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                SResultHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", context.getString(R.string.internet_fault));
                message.setData(bu);
                SResultHandler.sendMessage(message);
            }

        }

    }
    /**
     * Holds one cell's child views so getView can skip findViewById on recycled cells.
     */
    static class Holder {
        ImageView iv_food;
        TextView tvfoodname;
        TextView tvfoodprice;
        Button btnedit;
        Button btnshangjia;
    }

}
