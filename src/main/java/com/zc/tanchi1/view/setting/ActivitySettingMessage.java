/*
 * Shows and toggles the voice and vibration alert switches held in the PersonalSetting taken from
 * DataCenter. Each tap flips the value between "1" and "0" and updates its icon. Switching on also
 * plays a sample sound or a short vibration. update then sends both values to privacy.php on a
 * worker thread, and InitHandler reports the result only on failure. onDestroy releases the sample
 * sound player.
 */
package com.zc.tanchi1.view.setting;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.PersonalSetting;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;

public class ActivitySettingMessage extends MyBaseActivity{
	ActivitySettingMessage mycontext = this;
	
	/**
	 * Read in onCreate. The values are strings in which "1" means on and anything else shows as
	 * off.
	 */
	private PersonalSetting psp;
	
	private ImageView iv_voice;
	private ImageView iv_vibration;
	private ImageView iv_see_eat;
	private ImageView iv_see_circle;
	
	private MediaPlayer music = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_setting_message);
        psp = DataCenter.getInstance().getPersonalSetting();
        findview();
        initview();
    }
    
    private void findview()
    {
    	iv_voice = (ImageView)findViewById(R.id.iv_voice);
    	iv_vibration = (ImageView)findViewById(R.id.iv_vibration);
    }
    
    private void initview()
    {
    	if(psp.getVoice().equals("1"))
    		iv_voice.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
    	else 
    		iv_voice.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
    	if(psp.getVibration().equals("1"))
    		iv_vibration.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
    	else 
    		iv_vibration.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
    	
    }

    /**
     * The value and the icon change before the request is sent, so the screen does not wait for
     * the server.
     */
    public void handle_voice(View v)
	{
		if(psp.getVoice().equals("1"))
		{
			psp.setVoice("0");
			iv_voice.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
		}
		else
		{
			// The sample sound plays only when voice is being turned on.
			PlayMusic(R.raw.soundtip);
			psp.setVoice("1");
			iv_voice.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
		}					
		update();
	}
	
	private void PlayMusic(int MusicId)
	{
		// Each call releases any previous player, then creates a new one held in music.
		if(music != null)
			music.release();
		music = MediaPlayer.create(this, MusicId);
		music.start();
    }

	@Override
	protected void onDestroy()
	{
		// Releases the last sample player when the screen closes and clears the reference.
		if(music != null)
		{
			music.release();
			music = null;
		}
		super.onDestroy();
	}
  	
	public void handle_vibration(View v)
	{
		if(psp.getVibration().equals("1"))
		{
			psp.setVibration("0");
			iv_vibration.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_unchecked));
		}
		else
		{
			Vibrator vibrator =(Vibrator)mycontext.getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds as a sample, only when vibration is being turned on.
			vibrator.vibrate(200);
			psp.setVibration("1");
			iv_vibration.setImageDrawable(getResources().getDrawable(R.drawable.my_refund_checked));
		}					
		update();
	}
	
	/**
	 * Sends both switches to the server on a thread of its own, as ActivitySettingPrivate does.
	 */
	private void update()
	{
		new Thread(new InitThread()).start();
	}
	
	class InitThread implements Runnable
	{
		@Override
		public void run() 
		{
			// The message and bundle are built before the try, so both branches fill the same
			// objects and the single send at the end covers either outcome.
			Message message =new Message();
			Bundle bu = new Bundle();
			try
			{
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "edit");
				params.put("voice", psp.getVoice());
				params.put("vibration", psp.getVibration());
				message.what= 1;
				bu.putString("MESSAGE_DATA", api.CallApi("privacy.php", params));
			}
		    catch(Exception e)
			{
				message.what= 0;
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
			}
			message.setData(bu);
			mycontext.InitHandler.sendMessage(message);
		}		
	}
	
	/**
	 * Runs on the main thread, where this no-argument Handler was created along with the activity.
	 */
	Handler InitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String getdata = msg.getData().getString("MESSAGE_DATA");
			// what 0 carries the internet_fault text, which is shown as it is without parsing.
			if(msg.what==0)
			{
				toast(getdata);
				return;
			}
			CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
			// A successful reply is silent; any other reply shows the server message.
			if(!cr.getSuccess().equals("true"))toast(cr.getMessage());
		}
	};
}
