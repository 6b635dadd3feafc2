/*
 * Shows a member's profile from a serializable User passed as "DATA": name, sign, birthday,
 * region, a sex label, the face image and a single-row strip of attached photos. The action
 * button's label and effect depend on the formatted stateid, and it is hidden when the profile is
 * the signed-in user's own. Three actions (delete friend, open friend settings, open friend space)
 * share one pattern: show LoadDialog, run a Runnable that calls api.CallApi, then send a Message
 * with what 1 (raw reply) or 0 (error text) to the matching Handler, which dismisses the dialog,
 * parses a CommonResponse and either opens the next activity or toasts. The "apply" state instead
 * opens ActivityFriendAddRequest with the member id as "fmid".
 */
package com.zc.tanchi1.view.friendzone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.FriendSetting;
import com.zc.tanchi1.common.FriendSpace;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityFriendBaseData extends MyBaseActivity implements
		ViewPager.OnPageChangeListener
{
	private ActivityFriendBaseData mycontext = this;

	private GridView ll_photo;

	private GridViewPicBigAdapter gpAdapter;

	private TextView tv_name;
	private TextView tv_sign;
	private TextView tv_sex;
	private TextView tv_birth;
	private TextView tv_region;
	private TextView tv_submit;
	private RelativeLayout rl_submit;
	private ImageView iv_face;
	private LinearLayout lll_photo;

	private ImageLoader imageLoader;
	// data
	private ArrayList<CharSequence> sex_data = new ArrayList<CharSequence>();
	/**
	 * Filled by initData from the DataCenter "sex" table and searched by getValue to turn the
	 * user's sex code into a display name.
	 */
	ArrayList<Map<String, Object>> sex_mapList = new ArrayList<Map<String, Object>>();

	User user;
	List<String> photos;
	
	/**
	 * Friendship state read once in onCreate; "1", "2" and "3" select the button label in initview
	 * and the action in handle_submit.
	 */
	private String stateid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friendzone_basedata);

		// Falls back to an empty User only when there are no extras at all.
		user = new User();
		Bundle bu = this.getIntent().getExtras();
		if (bu != null)
		{
			user = (User) bu.getSerializable("DATA");
		}

		photos = new ArrayList<String>();
		List<View> views = new ArrayList<View>();
		// Each attachment contributes one photo URL, which the grid adapter receives as its data.
		if(user.getAttach() != null)
		{
			for ( int i=0;i<user.getAttach().size();i++ )
			{
				photos.add(user.getAttach().get(i).getAttachment());
				views.add(getLayoutInflater().inflate(R.layout.viewpage_item, null));
			}
		}
		
		// Must be set before initview, which reads stateid to label the button.
		stateid = api.formatId(user.getStateid());
		
		// Created before initview because initview uses it to load the face image.
		imageLoader = new ImageLoader(mycontext);

		findview();
		initview();

		// Sizes the grid from photos, so it runs after photos is filled and before the adapter is
		// attached.
		setGridView();
		gpAdapter = new GridViewPicBigAdapter(mycontext, photos, this);
		ll_photo.setAdapter(gpAdapter);
	}

	/**
	 * Puts every photo in one row: the grid width is size × (80 + 2) dp and each column 80 dp,
	 * converted to pixels by density. With 3 photos at density 2.0, width = 3 × 82 × 2 = 492 px
	 * and column width = 160 px; with no photos the width and column count are 0.
	 */
	@SuppressWarnings("deprecation")
	private void setGridView()
	{
		int size = photos.size();
		int length = 80;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		int gridviewWidth = (int) (size * (length + 2) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
				LinearLayout.LayoutParams.FILL_PARENT);
		ll_photo.setLayoutParams(params);
		ll_photo.setColumnWidth(itemWidth);
		ll_photo.setHorizontalSpacing(5);
		ll_photo.setStretchMode(GridView.NO_STRETCH);
		ll_photo.setNumColumns(size);
	}

	private void findview()
	{
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		tv_region = (TextView) findViewById(R.id.tv_region);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
		iv_face = (ImageView) findViewById(R.id.iv_face);
		
		ll_photo = (GridView) findViewById(R.id.ll_photo);
		// Tapping any photo, whatever its position, loads the member's friend space, the same as
		// handle_info.
		ll_photo.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				LoadDialog.show(mycontext);
				new Thread(new FriendSpaceThread()).start();
			}
		});
		lll_photo = (LinearLayout) findViewById(R.id.lll_photo);
		lll_photo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoadDialog.show(mycontext);
				new Thread(new FriendSpaceThread()).start();
			}
		});
	}

	/**
	 * Copies the list stored under key in DataCenter's main class map into mc2, which getValue
	 * later searches. If that entry is missing, addAll throws, the empty catch swallows it and mc2
	 * stays empty, so getValue then returns "未知".
	 */
	@SuppressWarnings("unchecked")
	private void initData(String key, ArrayList<CharSequence> list,
			ArrayList<Map<String, Object>> mc2)
	{
		ArrayList<CharSequence> list1 = new ArrayList<CharSequence>();
		try
		{
			ArrayList<Map<String, Object>> mc = (ArrayList<Map<String, Object>>) DataCenter
					.getInstance().getMainclass().get(key);
			mc2.addAll(mc);
			if (mc2 != null)
			{
				for (Map<String, Object> map : mc2)
				{
					Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
					while (iterator.hasNext())
					{
						Map.Entry mapdetail = iterator.next();
						if(mapdetail.getKey().equals("name"))
						{
							list1.add((String) mapdetail.getValue());
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Scans each map for its "name" and "codeid" entries, formats the code with api.formatId and
	 * returns the name whose code equals value. The first match wins; with no match or an empty
	 * list the result is "未知".
	 */
	private String getValue(String value, List<Map<String, Object>> mc2)
	{
		for (Map<String, Object> map : mc2)
		{
			String id = "";
			String name = "";
			Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry mapdetail = iterator.next();
				if(mapdetail.getKey().equals("name"))
				{
					name = mapdetail.getValue().toString();
				}
				if(mapdetail.getKey().equals("codeid"))
				{
					id = api.formatId(mapdetail.getValue().toString());
				}
			}
			if(value.equals(id) || value==id)
			{
				return name;
			}
		}
		return "未知";
	}

	private void initview()
	{
		tv_name.setText(user.getNick());
		tv_sign.setText(user.getSign());
		tv_birth.setText(user.getBirthday());
		tv_region.setText(user.getProvince()+" "+user.getCity());
		
		// initData must fill sex_mapList before getValue reads it on the next line.
		initData("sex", sex_data, sex_mapList);
		tv_sex.setText(getValue(api.formatId(user.getSex()), sex_mapList));
		
		imageLoader.displayImage(user.getFace(), iv_face, false);
		
		// Any stateid other than "1", "2" or "3" leaves the layout's default button text.
		if(stateid.equals("1"))
		{
			tv_submit.setText("删除好友");
		}
		else if (stateid.equals("2"))
		{
			tv_submit.setText("等待通过");
		}
		else if (stateid.equals("3"))
		{
			tv_submit.setText("申请加为好友");
		}
		
		// The action row is hidden when the formatted profile id equals the session member id,
		// that is, on one's own profile.
		if(api.formatId(user.getId()).equals(UserInstance.session_mid))
		{
			rl_submit.setVisibility(View.GONE);
		}
	}

	public void handle_setting(View v)
	{
		LoadDialog.show(mycontext);
		new Thread(new FriendSettingThread()).start();
	}

	public void handle_info(View v)
	{
		LoadDialog.show(mycontext);
		new Thread(new FriendSpaceThread()).start();
	}

	/**
	 * State "2" only reminds the user the request was already sent; "3" opens the request form,
	 * which reads the "fmid" extra set here.
	 */
	public void handle_submit(View v)
	{
		if(stateid.equals("1"))
		{
			LoadDialog.show(mycontext);
			new Thread(new DeleteFriendThread()).start();
		}
		else if (stateid.equals("2"))
		{
			toast("好友申请已发送");
		}
		else if (stateid.equals("3"))
		{
			Bundle bu = new Bundle();
			bu.putString("fmid", api.formatId(user.getId()));
			ChangeActivityFunc.enter_activity_slide(mycontext,
					ActivityFriendAddRequest.class, bu);
		}
	}
	
	/**
	 * Sends action "delete" with this profile's id to the same friend_addrequest.php endpoint that
	 * the request form uses with action "send".
	 */
	class DeleteFriendThread implements Runnable
	{
		public void run()
		{
			try
			{
				String method = "friend_addrequest.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				
				// 添加参数
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				
				params.put("action", "delete");
				
				params.put("fmid", api.formatId(user.getId()));
				
                String ret = api.CallApi(method, params);

                // 回传消息
                Message message = new Message();
                // what = 1 carries the raw reply; the catch below sends what = 0 with the network
                // error text instead.
                message.what = 1;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                mycontext.DeleteFriendHandler.sendMessage(message);
			}
			catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.DeleteFriendHandler.sendMessage(message);
			}
		}
	}

	// DeleteFriend调用handler
	Handler DeleteFriendHandler = new Handler()
	{
		// Runs on the UI thread, since the handler is created while the activity is constructed
		// there.
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();

				String getdata = msg.getData().getString("MESSAGE_DATA");

				// 请求错误Toast
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				
				// A "40007" code ends handling with no toast.
				if (cr.getCode().equals("40007") == true)
				{
					return;
				}

				// On success the server's message is toasted before handle_back is invoked.
				if (cr.getSuccess().equals("true"))
				{
					toast(cr.getMessage());
					handle_back(null);
					handle_back(null);
				}
				else
				{
					toast(cr.getMessage());
				}
			}
			catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};

	/**
	 * Fetches the viewer's settings for this friend from myfriend_setting.php; the reply goes to
	 * FriendSettingHandler.
	 */
	class FriendSettingThread implements Runnable
	{
		public void run()
		{
			try
			{
				String method = "myfriend_setting.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				
				// 添加参数
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				
				params.put("fmid", api.formatId(user.getId()));
				
                String ret = api.CallApi(method, params);

                // 回传消息
                Message message = new Message();
                message.what = 1;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                mycontext.FriendSettingHandler.sendMessage(message);
			}
			catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendSettingHandler.sendMessage(message);
			}
		}
	}

	// FriendSetting调用handler
	Handler FriendSettingHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();

				String getdata = msg.getData().getString("MESSAGE_DATA");

				// 请求错误Toast
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true"))
				{
					// The reply's data is read as a FriendSetting; fmid is set on it here so the
					// settings screen knows which friend it edits.
					Type type = new TypeToken<FriendSetting>(){}.getType();
					FriendSetting fs = (FriendSetting) cr.getDataFromJson(type);
					fs.setFmid(api.formatId(user.getId()));
					
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", fs);
					//跳转到新的Activity
					ChangeActivityFunc.enter_activity_slide(mycontext,
							ActivityFriendzoneSetting.class, bu);
				}
				else
				{
					toast(cr.getMessage());
				}
			}
			catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Fetches this member's friend space from friendspace.php; used by the photo grid, the photo
	 * row and handle_info.
	 */
	class FriendSpaceThread implements Runnable
	{
		public void run()
		{
			try
			{
				String method = "friendspace.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				
				// 添加参数
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				
				params.put("fmid", api.formatId(user.getId()));
				
                String ret = api.CallApi(method, params);

                // 回传消息
                Message message = new Message();
                message.what = 1;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                mycontext.FriendSpaceHandler.sendMessage(message);
			}
			catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FriendSpaceHandler.sendMessage(message);
			}
		}
	}

	// FriendSpace调用handler
	Handler FriendSpaceHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();

				String getdata = msg.getData().getString("MESSAGE_DATA");

				// 请求错误Toast
				if (msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true"))
				{
					Type type = new TypeToken<FriendSpace>(){}.getType();
					// This local FriendSpace shadows the user field; it is what gets passed as
					// "DATA" to the personal info screen.
					FriendSpace user = (FriendSpace) cr.getDataFromJson(type);
					
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", user);
					//跳转到新的Activity
					ChangeActivityFunc.enter_activity_slide(mycontext,
							ActivityFriendzonePersonalInfo.class, bu);
				}
				else
				{
					toast(cr.getMessage());
				}
			}
			catch (Exception e)
			{
				if (e != null)
				{
					e.getMessage();
				}
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int arg0)
	{
	}

}
