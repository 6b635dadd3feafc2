// Stand-in for Umeng share: the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	RENREN, DOUBAN
}
