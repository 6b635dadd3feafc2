/*
 * Shows a contact page built from an Appcontact passed in the "DATA" serializable extra, plus the
 * installed app's version name. onCreate reads the extras first, then findview looks up the text
 * views, and initview fills them, so initview must run after findview. When the intent carries no
 * extras, the freshly constructed Appcontact is kept instead.
 */
package com.zc.tanchi1.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Appcontact;

public class ActivityPersonalContactus extends MyBaseActivity {
    ActivityPersonalContactus mycontext = this;
    private TextView tv_name;
    private TextView tv_address;
    private TextView tv_web;
    private TextView tv_tel;
    private TextView tv_ver;
    private Appcontact appc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_contactus);

        // Default object, replaced only when the intent has an extras Bundle.
        appc=new Appcontact();
        Bundle bu=this.getIntent().getExtras();
        if(bu!=null){
            appc=(Appcontact)bu.getSerializable("DATA");
        }
        findview();
        initview();
    }

    private void findview() {
        tv_name=(TextView)this.findViewById(R.id.tv_name);
        tv_address=(TextView)this.findViewById(R.id.tv_address);
        tv_web=(TextView)this.findViewById(R.id.tv_web);
        tv_tel=(TextView)this.findViewById(R.id.tv_tel);
        tv_ver=(TextView)this.findViewById(R.id.tv_ver);
    }

    /**
     * Each view gets one Appcontact getter.
     */
    private void initview() {
        tv_name.setText(appc.getTel());
        tv_address.setText(appc.getAddress());
        tv_web.setText(appc.getSiteurl());
        tv_tel.setText(appc.getServicetel());
        try {
            PackageManager pm = this.getPackageManager();
            // Flags 0 ask for basic package info only, which is enough for versionName. If this
            // package's own info is not found, the exception is swallowed and tv_ver keeps the
            // text the layout gave it.
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            String vcode = pi.versionName;
            tv_ver.setText("版本："+"v"+vcode);
        } catch (PackageManager.NameNotFoundException e) {
        }

    }
}
