/*
 * Backs a list view of one user's posts, where each row is a map of server fields, binding its
 * text, picture count and background colour through a cached view holder. Tapping a row fetches
 * that post's detail on a worker thread and hands the reply to a Handler, which stores it in
 * DataCenter and opens PostDetailV2Activity. Other Runnable and Handler pairs like, unlike,
 * favourite, unfavourite and unfollow. Each success either refetches the row through
 * RefreshPostThread or removes it. These pairs share the itemid, typeid and index fields, so the
 * fields must hold the target row before a thread starts.
 */
package com.zc.tanchi1.v2.view.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人动态
 */
public class MySpaceStoryAdapter extends BaseAdapter {

    /**
     * Backing rows, keyed by server field names such as id, typeid, content, pcount, bg_color,
     * coverset and isnew. It must not be null, because getCount, getView and every lookup
     * dereference it.
     */
    private List<Map<String, Object>> mList;
    private Context mContext;
    private List<String> pics;
    /**
     * Used to show the loading dialog, to start other screens and to read string resources from
     * worker threads.
     */
    Activity activity;
    private TextView delete;
    private TextView tv_name;
    private TextView tv_sign;
    private ImageView iv_head, iv_notify;
    /**
     * Formatted id of the row last targeted. It is written by the lookups and by row clicks, and
     * read by the worker Runnables when they run.
     */
    String itemid;
    private TextView tv_posts_count;
    /**
     * Type id sent with itemid to friendzone_detail.php. It is set together with itemid.
     */
    String typeid;
    /**
     * Sent as the itemmid parameter by ZanThread and CancelZanThread.
     */
    String itemmid;
    /**
     * Sent as the itemid parameter by UnFollowThread, so unfollow targets a member rather than a
     * post.
     */
    String userid;
    String postid;
    /**
     * Position found by the last successful lookup. RefreshPostHandler writes the refreshed row
     * back to this position.
     */
    int index;
    int maxWidth;
    String classid;
    private LayoutInflater inflater;
    /**
     * Image options with a placeholder for loading and failure, memory and disk caching, and
     * RGB_565 decoding. RGB_565 uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;

    /**
     * Stores the caller's list by reference, so later edits here are visible to the caller. The
     * Handler fields are initialised before this body runs, on the constructing thread, and bind
     * to that thread's Looper.
     */
    public MySpaceStoryAdapter(Context context, List<Map<String, Object>> items,
                               Activity activity) {
        this.mList = items;
        this.mContext = context;
        this.activity = activity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chi_big) // resource or drawable
                .showImageOnFail(R.drawable.chi_big) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Swaps in a new list without calling notifyDataSetChanged, so the caller must notify after
     * this.
     */
    public void setItem(List<Map<String, Object>> items) {
        this.mList = items;
    }

    /**
     * Appends into the current list, which may be the caller's own list, and does not notify
     * either.
     */
    public void addItem(List<Map<String, Object>> items) {
        mList.addAll(items);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when rows are inserted or removed.
        return position;
    }

    /**
     * Linear search for the first row whose formatted id equals itemId. itemId must not be null. A
     * match also records itemid, typeid and index as a side effect. With no match, the list, the
     * fields and the view are left untouched.
     */
    protected void removeItem(String itemId) {
        boolean find = false;
        for (int i = 0; i < mList.size(); i++) {
            Map<String, Object> item = mList.get(i);
            // Concatenating with an empty string turns numeric ids into text and a missing id into
            // the text "null" before formatId runs, so every row compares as a string.
            String id = api.formatId("" + item.get("id"));
            if (itemId.equals(id)) {
                find = true;
                itemid = id;
                typeid = api.formatId("" + item.get("typeid"));
                index = i;
                break;
            }
        }
        if (find) {
            mList.remove(index);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the matching row with map at the same position. The old row's coverset is copied
     * into map when present, so a server-fresh map keeps the cover settings this list already had.
     * The caller's map is mutated.
     */
    public void motifyItem(String itemId, Map<String, Object> map) {
        boolean find = false;
        for (int i = 0; i < mList.size(); i++) {
            Map<String, Object> item = mList.get(i);
            String id = api.formatId("" + item.get("id"));
            if (itemId.equals(id)) {
                find = true;
                itemid = id;
                typeid = api.formatId("" + item.get("typeid"));
                index = i;
                break;
            }
        }
        if (find) {
            Map<String, Object> oldmap = mList.get(index);
            if (oldmap.get("coverset") != null) {
                map.put("coverset", oldmap.get("coverset"));
            }
            // Removing and then inserting at the same index keeps the row in place, so other rows
            // do not shift.
            mList.remove(index);
            mList.add(index, map);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Clears the matching row's isnew flag by setting it to "0" and redraws. The same map object
     * is put back at the same position.
     */
    public void motifyItem(String itemId) {
        boolean find = false;
        for (int i = 0; i < mList.size(); i++) {
            Map<String, Object> item = mList.get(i);
            String id = api.formatId("" + item.get("id"));
            if (itemId.equals(id)) {
                find = true;
                itemid = id;
                typeid = api.formatId("" + item.get("typeid"));
                index = i;
                break;
            }
        }
        if (find) {
            Map<String, Object> oldmap = mList.get(index);
            oldmap.put("isnew", "0");
            mList.remove(index);
            mList.add(index, oldmap);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Standard holder pattern: a new row view is inflated only when no recycled view is supplied,
     * and its child views are cached in the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_* attributes in
            // person_space_story_item are ignored.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.person_space_story_item, null);
            holder = new HolderView();
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.tv_pic_count = (TextView) convertView.findViewById(R.id.tv_pic_count);
            holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            convertView.setTag(holder);
        } else {
            holder = (HolderView)convertView.getTag();
        }
        // Final so the click listener below captures this position's row and not whichever row the
        // recycled view shows later.
        final Map<String, Object> map = mList.get(position);

        String content = "" + map.get("content");
        holder.tv_content.setText(content);
        // The picture count goes through formatId like the ids do. A missing pcount enters as the
        // text "null".
        String pcount = api.formatId("" + map.get("pcount"));
        holder.tv_pic_count.setText(pcount);
        // bg_color must be an Integer already in the map. A missing value fails unboxing with a
        // NullPointerException, and a string value fails with a ClassCastException.
        int color = (Integer) map.get("bg_color");
        holder.rl_content.setBackgroundColor(color);
        // The click stores this row's id and typeid in the shared fields before starting the
        // thread, because PostDetailThread copies them from the fields rather than taking
        // parameters. The copy is made when the thread object is created, so a second click
        // before the first request finishes does not change the first request.
        holder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemid = api.formatId("" + map.get("id"));
                typeid = api.formatId("" + map.get("typeid"));
                // The dialog opens before the request. PostDetailHandler dismisses it first thing,
                // so every reply, including a failure, closes it.
                LoadDialog.show(activity);
                new Thread(new PostDetailThread()).start();
            }
        });

        return convertView;
    }

    /**
     * show the toast
     */
    private boolean toast(String prompt_content) {
        boolean shown = false;
        if (prompt_content != null) {// 提示文字不为空时显示
            Toast tt = null;
            if (tt == null) {
                tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
            } else {
                tt.setText(prompt_content);
                tt.setDuration(Toast.LENGTH_SHORT);
            }
            tt.show();
            shown = true;
        }
        return shown;
    }

    /**
     * Runs on the constructing thread's Looper. what 0 carries an error text from the worker, and
     * what 1 carries the raw server reply. On success it refetches the row through
     * RefreshPostThread. On code 30011 it opens the login screen, and otherwise it toasts the
     * server message.
     */
    Handler ZanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                String getdata = msg.getData().getString("MESSAGE_DATA");
                if (msg.what == 0) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                }
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                // success is compared as the text "true", so any other value, including a
                // different case, counts as failure.
                if (cr.getSuccess().equals("true")) {
                    new Thread(new RefreshPostThread()).start();
                } else {
                    if (cr.getCode().equals("30011")) {//未登录
                        ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
                    } else {
                        toast(cr.getMessage());
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    e.getMessage();
                }
            }
        }
    };


    /**
     * Sends action flove to friendzone_op.php with the session credentials. It reads itemid and
     * itemmid from the adapter when run() executes, not when it is created. Any exception,
     * including a network failure, becomes a what-0 message carrying the localised internet_fault
     * text.
     */
    class ZanThread implements Runnable {
        @Override
        public void run() {
            try {
                String method = "friendzone_op.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("action", "flove");
                params.put("itemid", itemid);
                params.put("itemmid", itemmid);
                String ret = api.CallApi(method, params);
                // Logs the method and raw reply only when the global debug flag is on.
                if (ConstantGloble.isdebug) {
                    Log.d("debug", getClass().getName() + "\t" + method
                            + "\t" + ret);
                }
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA", ret);
                msg.setData(bundle);
                ZanHandler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
                msg.setData(bundle);
                ZanHandler.sendMessage(msg);

            }
        }
    }

    /**
     * Same flow as ZanHandler, for the reply to an unlike request.
     */
    Handler CancelZanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                String getdata = msg.getData().getString("MESSAGE_DATA");
                if (msg.what == 0) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                }
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                if (cr.getSuccess().equals("true")) {
                    new Thread(new RefreshPostThread()).start();
                } else {
                    if (cr.getCode().equals("30011")) {//未登录
                        ChangeActivityFunc.enter_activity_slide(activity,
                                ActivityLogin.class);
                    } else {
                        toast(cr.getMessage());
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    e.getMessage();
                }
            }
        }
    };

    /**
     * Sends action cancel_flove with the same parameters as ZanThread. It has no debug logging.
     */
    class CancelZanThread implements Runnable {
        @Override
        public void run() {
            try {
                String method = "friendzone_op.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("action", "cancel_flove");
                params.put("itemid", itemid);
                params.put("itemmid", itemmid);
                String ret = api.CallApi(method, params);
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA", ret);
                msg.setData(bundle);
                CancelZanHandler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
                msg.setData(bundle);
                CancelZanHandler.sendMessage(msg);
            }
        }
    }
    /**
     * Replaces the row at index with freshly fetched post data, keeping the old row's coverset.
     * The index must still point at the row that was acted on; an index out of range throws inside
     * the try and the reply is dropped.
     */
    Handler RefreshPostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                String getdata = msg.getData().getString("MESSAGE_DATA");
                if (msg.what == 0) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                }
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                if (cr.getSuccess().equals("true")) {
                    Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
                    Bundle bundle = new Bundle();
                    Map<String, Object> oldmap = mList.get(index);
                    if (oldmap.get("coverset") != null) {
                        friendMap.put("coverset", oldmap.get("coverset"));
                    }
                    // Uses set rather than remove and add, which replaces in place with the same
                    // result.
                    mList.set(index, friendMap);
                    notifyDataSetChanged();
                } else {
                    toast(cr.getMessage());
                }
            } catch (Exception e) {
                if (e != null) {
                    e.getMessage();
                }
            }
        }
    };


    /**
     * Fetches one post's detail from friendzone_detail.php. Unlike PostDetailThread, it reads
     * typeid and itemid when run() executes, so those fields must not change between start() and
     * the request.
     */
    class RefreshPostThread implements Runnable {
        @Override
        public void run() {
            try {
                String method = "friendzone_detail.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("typeid", typeid);
                params.put("itemid", itemid);
                String ret = api.CallApi(method, params);
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA", ret);
                msg.setData(bundle);
                RefreshPostHandler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                // This failure text is a fixed string rather than the internet_fault resource the
                // action threads use.
                bundle.putString("MESSAGE_DATA",
                        "服务器连接不可用，请稍后重试!");
                msg.setData(bundle);
                RefreshPostHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Reply handler for favpost. It follows the same refetch, login redirect or toast branches as
     * ZanHandler.
     */
    Handler ChiDanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                String getdata = msg.getData().getString("MESSAGE_DATA");
                if (msg.what == 0) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                }
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                if (cr.getSuccess().equals("true")) {
                    new Thread(new RefreshPostThread()).start();
                } else {
                    if (cr.getCode().equals("30011")) {//未登录
                        ChangeActivityFunc.enter_activity_slide(activity,
                                ActivityLogin.class);
                    } else {
                        toast(cr.getMessage());
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    e.getMessage();
                }
            }
        }
    };

    /**
     * Sends action favpost to memberop.php for the current itemid. The reply goes to
     * ChiDanHandler.
     */
    class ChiDanThread implements Runnable {
        @Override
        public void run() {
            try {
                String method = "memberop.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("action", "favpost");
                params.put("itemid", itemid);
                String ret = api.CallApi(method, params);
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA", ret);
                msg.setData(bundle);
                ChiDanHandler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA",activity.getResources().getString(R.string.internet_fault));
                msg.setData(bundle);
                ChiDanHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Reply handler for del_favpost, with the same branches as ChiDanHandler.
     */
    Handler CancelChiDanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                String getdata = msg.getData().getString("MESSAGE_DATA");
                if (msg.what == 0) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                }
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                if (cr.getSuccess().equals("true")) {
                    new Thread(new RefreshPostThread()).start();
                } else {
                    if (cr.getCode().equals("30011")) {//未登录
                        ChangeActivityFunc.enter_activity_slide(activity,
                                ActivityLogin.class);
                    } else {
                        toast(cr.getMessage());
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    e.getMessage();
                }
            }
        }
    };

    /**
     * Sends action del_favpost to memberop.php for the current itemid.
     */
    class CancelChiDanThread implements Runnable {
        @Override
        public void run() {
            try {
                String method = "memberop.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("action", "del_favpost");
                params.put("itemid", itemid);
                String ret = api.CallApi(method, params);
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA", ret);
                msg.setData(bundle);
                CancelChiDanHandler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA", activity.getResources().getString(R.string.internet_fault));
                msg.setData(bundle);
                CancelChiDanHandler.sendMessage(msg);
            }
        }
    }

    /**
     * On success it drops a row, lowers the cached follow count and redraws the profile header.
     * The row removed is the one matching the itemid field, while the request itself was sent with
     * userid.
     */
    Handler UnFollowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                String getdata = msg.getData().getString("MESSAGE_DATA");
                if (msg.what == 0) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                }
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                if (cr.getSuccess().equals("true")) {
                    removeItem(itemid);
                    int followcount = 0;
                    // Worked example: a follow count of "5" becomes 4. A count of "0" becomes -1,
                    // which the next check raises to 0. A non-numeric count fails to parse, so
                    // followcount keeps 0.
                    try {
                        followcount = Integer.parseInt(UserInstance.follow) - 1;
                    } catch (Exception e) {

                    }
                    if (followcount < 0) {
                        followcount = 0;
                    }
                    UserInstance.follow = followcount + "";
                    // Rebuilds the header views from UserInstance, so the new follow count shows
                    // there right away.
                    new PersonHeadInit().InitHeadView(activity);
                } else {
                    if (cr.getCode().equals("30011")) {//未登录
                        ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
                    } else {
                        toast(cr.getMessage());
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    e.getMessage();
                }
            }
        }
    };

    /**
     * Sends action del_followmember to memberop.php, passing userid as the itemid parameter.
     */
    class UnFollowThread implements Runnable {
        @Override
        public void run() {
            try {
                String method = "memberop.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("action", "del_followmember");
                params.put("itemid", userid);
                String ret = api.CallApi(method, params);
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA", ret);
                msg.setData(bundle);
                UnFollowHandler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA",activity.getResources().getString(R.string.internet_fault));
                msg.setData(bundle);
                UnFollowHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Shows the tapped post. The detail map is handed over through the DataCenter singleton, not
     * Intent extras, and then PostDetailV2Activity is opened with a slide transition.
     */
    Handler PostDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // 关闭进入动画
                LoadDialog.dismiss();
                String getdata = msg.getData().getString("MESSAGE_DATA");
                if (msg.what == 0) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                }
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                // For what 0, the data is the error text rather than JSON, so this branch depends
                // on what getResponseFromJson does with plain text.
                if (cr.getSuccess().equals("true")) {
                    // 解析返回的动态详情
                    Map<String, Object> friendMap = (Map<String, Object>) cr
                            .getData();
                    DataCenter.getInstance().setPostMap(friendMap);
                    ChangeActivityFunc.enter_activity_slide(activity,
                            PostDetailV2Activity.class);
                } else {
                    toast(cr.getMessage());
                }
            } catch (Exception e) {
                if (e != null) {
                    e.getMessage();
                }
                // The generic error is toasted only for what 1 replies, because a what-0 failure
                // already had its text shown above; this avoids two toasts.
                if (msg.what != 0) {
                    toast("服务器连接不可用，请稍后重试!");
                }
            }
        }
    };

    class PostDetailThread implements Runnable {
        /**
         * Field initialisers run during new PostDetailThread() on the click's thread. These shadow
         * the adapter fields, so run() below uses the copied values.
         */
        private final String typeid = MySpaceStoryAdapter.this.typeid;
        private final String itemid = MySpaceStoryAdapter.this.itemid;

        @Override
        public void run() {
            try {
                String method = "friendzone_detail.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("typeid", typeid);
                params.put("itemid", itemid);
                String ret = api.CallApi(method, params);
                if (ConstantGloble.isdebug) {
                    Log.d("debug", getClass().getName() + "\t" + method
                            + "\t" + ret);
                }
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA", ret);
                msg.setData(bundle);
                PostDetailHandler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_DATA",
                        "服务器连接不可用，请稍后重试!");
                msg.setData(bundle);
                PostDetailHandler.sendMessage(msg);

            }
        }
    }

    /**
     * Static, so it holds no reference to the adapter. One instance per inflated row view caches
     * its three child views through setTag.
     */
    static class HolderView {

        public RelativeLayout rl_content;
        public TextView tv_content;
        public TextView tv_pic_count;
    }

}
