/*
 * Adapter that turns each review map into one row of the seller's review list, reusing row views
 * through a Holder kept in the view tag. getView fills the texts from the keys nick, orderno,
 * addtime and content, and loads the face image through Universal Image Loader using options built
 * once in the constructor. It shows either the reply button or the existing response text. The
 * button opens ReplyActivity and passes the row's fields as string extras. Because the list is
 * held by reference, getCount and the rows follow whatever that list contains.
 */
package com.zc.tanchi1.view.seller.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.BitmapUtils;
import com.zc.tanchi1.R;

import java.util.List;
import java.util.Map;

public class CommentListAdapter extends BaseAdapter {

    private Context context;

    private List<Map<String, Object>> list;

    private Map<Integer, Boolean> isSelected;

    private BitmapUtils bt;
    private DisplayImageOptions options;

    public CommentListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        // Shows the caip drawable while loading and when loading fails, and caches images in
        // memory and on disk; RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.caip)
                .showImageOnFail(R.drawable.caip).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position is used as the id, so an id names a slot in the list, not a particular
        // review.
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        Holder holder = null;
        // Each inflated row looks up its child views only once and keeps them in a Holder in its
        // tag; a recycled row reads that Holder back and skips the lookups.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.seller_comment_item, null);
            holder.tvordernum = (TextView) convertView
                    .findViewById(R.id.ordernum);
            holder.tvtime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvname = (TextView) convertView
                    .findViewById(R.id.tv_store_name);
            holder.tvcontent = (TextView) convertView
                    .findViewById(R.id.tv_comment);
            holder.tvresp = (TextView) convertView.findViewById(R.id.tv_resp);
            holder.ivlogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.btnreply = (Button) convertView.findViewById(R.id.btn_reply);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Map<String, Object> map = list.get(position);

        // Prefixing with "" turns a null into the text "null", so only a response that is exactly
        // the empty string shows the reply button. For example, "" shows the button, "thanks"
        // shows "已回复：thanks", and a missing key counts as replied and shows "已回复：null".
        if (("" + map.get("response")).equals("")) {
            holder.btnreply.setVisibility(View.VISIBLE);
            holder.tvresp.setVisibility(View.GONE);
        } else {
            holder.btnreply.setVisibility(View.GONE);
            holder.tvresp.setVisibility(View.VISIBLE);

            holder.tvresp.setText("已回复：" + map.get("response"));
        }

        holder.tvname.setText("" + map.get("nick"));
        holder.tvordernum.setText("订单号：" + map.get("orderno"));
        holder.tvtime.setText("" + map.get("addtime"));
        holder.tvcontent.setText("" + map.get("content"));
        String url = "" + list.get(position).get("face");
        ImageLoader.getInstance().displayImage(url, holder.ivlogo, options);
        // A new listener is set on every bind and captures this position and map, so a recycled
        // row's button always refers to the item it currently shows.
        holder.btnreply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReplyActivity.class);
                // The "id" extra becomes orderid in ReplyActivity's request; "reviewid" is sent
                // separately as the review to answer.
                intent.putExtra("id", "" + list.get(position).get("id"));
                intent.putExtra("time", map.get("addtime") + "");
                intent.putExtra("name", map.get("nick") + "");
                intent.putExtra("url", "" + map.get("face"));
                intent.putExtra("content", "" + map.get("content"));
                intent.putExtra("reviewid", "" + map.get("reviewid"));
                context.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Row view cache, created once per inflated row and read back from the view tag when the row
     * is reused.
     */
    static class Holder {
        TextView tvordernum, tvtime, tvcontent, tvname, tvresp;
        ImageView ivlogo;
        Button btnreply;

    }

}
