package com.zc.tanchi1.v2.view.camera;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

/**
 * One photo being edited for a post: bitmap is the composed result (filter, stickers), oldbintmap
 * the original the filters and crops start from, filterid the position in the local filter list,
 * and the stickers (addons, hvs) and labels (lbs, tagList) put on it.
 */
public class FeedItem {

	private Bitmap bitmap;
	private Bitmap oldbintmap;
	private int filterid;
	private Uri uri;
	private String imgPath;
	private List<Addon> addons;
	private List<MyHighlightView> hvs;
	private List<LabelView> lbs;
	private List<TagItem> tagList;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getOldbintmap() {
		return oldbintmap;
	}

	public void setOldbintmap(Bitmap oldbintmap) {
		this.oldbintmap = oldbintmap;
	}

	public int getFilterid() {
		return filterid;
	}

	public void setFilterid(int filterid) {
		this.filterid = filterid;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public List<Addon> getAddons() {
		return addons;
	}

	public void setAddons(List<Addon> addons) {
		this.addons = addons;
	}

	public List<MyHighlightView> getHvs() {
		return hvs;
	}

	public void setHvs(List<MyHighlightView> hvs) {
		this.hvs = hvs;
	}

	public List<LabelView> getLbs() {
		return lbs;
	}

	public void setLbs(List<LabelView> lbs) {
		this.lbs = lbs;
	}

	public List<TagItem> getTagList() {
		return tagList;
	}

	public void setTagList(List<TagItem> tagList) {
		this.tagList = tagList;
	}
}
