/*
 * Lets the user edit a batch of picked photos before publishing: each photo becomes a FeedItem
 * holding its path, URI, unedited bitmap, filter id, stickers, labels and a rendered bitmap.
 * onCreate builds these items from the launching intent and shows the first one in a GPUImageView,
 * with a MyImageViewDrawableOverlay stacked on it for stickers and labels. The shared field index
 * names the current photo, and every tool writes into feeds.get(index). Picking a thumbnail,
 * deleting, adding photos or finishing a UCrop crop changes the current photo and then re-applies
 * that item's filter, stickers and labels. The confirm button hands the list to DataCenter and
 * starts RelaeseActivity.
 */
package com.zc.tanchi1.v2.view.camera;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imagezoom.ImageViewTouch;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zc.tanchi1.App;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.uitls.StringUtil;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.v2.view.RelaeseActivity;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.widgets.AdapterView;
import com.zc.tanchi1.widgets.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@SuppressLint("NewApi")
public class PhotoProcessActivity extends MyBaseActivity{

	/**
	 * Prefix of crop output files; startCropActivity appends the current millisecond count and
	 * ".png", so each crop gets a distinct file name such as "SampleCropImage<millis>.png".
	 */
	private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
	HListView bottomToolBar;
	ViewGroup drawArea;
	ViewGroup toolArea;

	TextView filterBtn;
	TextView stickerBtn;
	GPUImageView mGPUImageView;
	TextView cropBtn;
	HListView gridView;
	private MyImageViewDrawableOverlay mImageView;

	private LabelSelector labelSelector;
	
	private LabelView emptyLabelView;
	
	private View commonLabelArea;

	private TextView currentBtn;

	TextView labelBtn;
	Button back,config,add,delet;
	/**
	 * One FeedItem per photo, in the same order as the thumbnail strip; index points into this
	 * list, and confirm passes this list to DataCenter.
	 */
	private ArrayList<FeedItem> feeds;
	/**
	 * feeds1 holds the items built from a later pick in onActivityResult before they are appended
	 * to feeds.
	 */
	private  ArrayList<FeedItem>feeds1,feedlist;
	private ArrayList<String> mSelectPath;
	private ArrayList<String> mSelectPath1;
	private HlistAdapter hadapter;
	private Bitmap mybit;
	/**
	 * The unfiltered bitmap most recently handed to mGPUImageView; savePicture draws it when the
	 * GPU capture is interrupted.
	 */
	private Bitmap currentBitmap;

	/**
	 * Small copy of the current photo, passed to FilterAdapter as the preview background; it is
	 * reloaded each time the current photo changes.
	 */
	private Bitmap smallImageBackgroud;
	private Uri resultUri;
	/**
	 * Every LabelView created in this activity, across all photos; switching photos removes all of
	 * them from drawArea before the new photo's own labels are added back.
	 */
	private List<LabelView> labels = new ArrayList<LabelView>();

	
	
	/**
	 * Assigned the running activity in onCreate.
	 */
	public static PhotoProcessActivity ppa;
	public static PhotoProcessActivity getinstance(){
		if(ppa==null){
			ppa=new PhotoProcessActivity();
		}
		return ppa;
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_process);
		ppa=this;
		// The views must be found before initdata, which toggles the add button and sets the first
		// image, and initView must run before initEvent, which attaches listeners to labelSelector
		// and mImageView.
		initfindView();

		mSelectPath = new ArrayList<String>();
		feedlist=new ArrayList<FeedItem>();
		EffectUtil.clear();
		initdata();

		initView();
		initEvent();
		// Opens the sticker toolbar as the default tool and marks the sticker button as current.
		initStickerToolBar();

	}
    int index =0;
	/**
	 * Builds feeds from the "select_result" list in the launching intent; the list must be present
	 * and non-empty, because the first item is shown through feeds.get(0).
	 */
	private void initdata() {
		index = 0;
		mSelectPath = this.getIntent().getStringArrayListExtra("select_result");
		List<String>paths =new ArrayList<String>();
		for(String p:mSelectPath){
			paths.add(p);
		}
		
		feeds = new ArrayList<FeedItem>();
		for (int i = 0; i < paths.size(); i++) {
			Uri uri = Uri.parse(paths.get(i).startsWith("file") ? paths.get(i) : "file://" + paths.get(i));
			Bitmap bitmap = Utils.getSmallBitmap(paths.get(i));
			FeedItem feedItem = new FeedItem();
			feedItem.setBitmap(bitmap);
			// The same Bitmap serves as both fields at first; oldbintmap keeps the unedited
			// source, while bitmap is later replaced by the rendered output of savePicture1.
			feedItem.setOldbintmap(bitmap);
			// The filter id is a position in EffectService's local filter list, so 0 selects its
			// first entry.
			feedItem.setFilterid(0);
			feedItem.setUri(uri);
			feedItem.setImgPath(paths.get(i));
			feeds.add(feedItem);
		}
		// Nine photos is the cap; the add button is hidden once it is reached.
		if (feeds.size() == 9) {
			add.setVisibility(View.GONE);
		} else {
			add.setVisibility(View.VISIBLE);
		}
		setGridView();
		// The first photo starts as current, matching index = 0.
		currentBitmap = feeds.get(0).getOldbintmap();
		mGPUImageView.setImage(currentBitmap);
		smallImageBackgroud = Utils.getSmallBitmap(feeds.get(0).getImgPath());
	}

	private void initfindView() {
		mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
		drawArea = (ViewGroup) findViewById(R.id.drawing_view_container);
		stickerBtn = (TextView) findViewById(R.id.sticker_btn);
		cropBtn=(TextView) findViewById(R.id.caijian);
		filterBtn = (TextView) findViewById(R.id.filter_btn);
		labelBtn = (TextView) findViewById(R.id.text_btn);
		bottomToolBar = (HListView) findViewById(R.id.list_tools);
		gridView = (HListView) findViewById(R.id.grid);
		toolArea = (ViewGroup) findViewById(R.id.toolbar_area);

		back = (Button) findViewById(R.id.back);
		add = (Button) findViewById(R.id.add);
		delet = (Button) findViewById(R.id.delet);
		config = (Button) findViewById(R.id.config);
	}

	private void initView() {

		View overlay = LayoutInflater.from(this).inflate(R.layout.view_drawable_overlay, null);
		mImageView = (MyImageViewDrawableOverlay) overlay.findViewById(R.id.drawable_overlay);
		// The overlay is a square one screen width wide; the label selector and the GPU view get
		// the same square size below, so touch positions on each map to the same image point.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(App.getApp().getScreenWidth(), App.getApp().getScreenWidth());
		mImageView.setLayoutParams(params);
		overlay.setLayoutParams(params);
		drawArea.addView(overlay);
		
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(App.getApp().getScreenWidth(), App.getApp().getScreenWidth());
		

		labelSelector = new LabelSelector(this);
		labelSelector.setLayoutParams(rparams);
		drawArea.addView(labelSelector);
		labelSelector.hide();
		
		mGPUImageView.setLayoutParams(rparams);

		// Placeholder marking where the next label will go; it is moved and shown by the label
		// handlers and ignored by the delete-label dialog.
		emptyLabelView = new LabelView(this);
		emptyLabelView.setEmpty();
		
		commonLabelArea = LayoutInflater.from(this).inflate(R.layout.view_label_bottom, null);
		commonLabelArea.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		toolArea.addView(commonLabelArea);
		commonLabelArea.setVisibility(View.GONE);

	}
	
	@SuppressLint("NewApi")
	private void initEvent() {

		// Each tool button shows the bottom toolbar and hides the label UI before loading its own
		// adapter into the shared bottomToolBar.
		stickerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bottomToolBar.setVisibility(View.VISIBLE);
				labelSelector.hide();
				emptyLabelView.setVisibility(View.GONE);
				commonLabelArea.setVisibility(View.GONE);
				initStickerToolBar();
			}
		});
		
		filterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bottomToolBar.setVisibility(View.VISIBLE);
				labelSelector.hide();
				emptyLabelView.setVisibility(View.INVISIBLE);
				commonLabelArea.setVisibility(View.GONE);
				initFilterToolBar();
			}
		});

		labelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bottomToolBar.setVisibility(View.VISIBLE);
				commonLabelArea.setVisibility(View.GONE);
				// Moves the placeholder to the overlay's last motion position, passing the current
				// photo's bitmap size along with it.
				emptyLabelView.updateLocation((int)mImageView.getmLastMotionScrollX(), (int)mImageView.getmLastMotionScrollY(), feeds.get(index).getBitmap().getWidth(), feeds.get(index).getBitmap().getHeight());
				emptyLabelView.setVisibility(View.VISIBLE);
				labelSelector.showToTop();
				drawArea.postInvalidate();
				
				setCurrentBtn(labelBtn);
			}


		});

		// 8080: plain text label, 9090: address label
		labelSelector.setTxtClicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditTextActivity.openTextEdit(PhotoProcessActivity.this, "", 8,8080);
			}
		});
		labelSelector.setAddrClicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditTextActivity.openTextEdit(PhotoProcessActivity.this, "", 8,9090);
			}
		});
		
		mImageView.setOnDrawableEventListener(wpEditListener);
		
		mImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener(){

			@Override
			public void onSingleTapConfirmed() {
				emptyLabelView.updateLocation((int)mImageView.getmLastMotionScrollX(), (int)mImageView.getmLastMotionScrollY(), feeds.get(index).getBitmap().getWidth(), feeds.get(index).getBitmap().getHeight());
				emptyLabelView.setVisibility(View.VISIBLE);
				labelSelector.showToTop();
				drawArea.postInvalidate();
			}
			
		});
		
		// A tap on the selector closes it and moves the placeholder to the tapped point.
		labelSelector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				labelSelector.hide();
				emptyLabelView.updateLocation((int)labelSelector.getmLastTouchX(), (int)labelSelector.getmLastTouchY(), feeds.get(index).getBitmap().getWidth(), feeds.get(index).getBitmap().getHeight());
				emptyLabelView.setVisibility(View.VISIBLE);
			}
		});
		

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				PhotoProcessActivity.this.finish();
			}
		});

		config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each item's stored bitmap is the last result of savePicture1 for that photo, or
				// the source bitmap if it was never edited.
				DataCenter.getInstance().setFeeds(feeds);
				startActivity(new Intent(PhotoProcessActivity.this, RelaeseActivity.class));
			}
		});

		// nowcount records how many photos exist before the pick, so the 1200 result can jump to
		// the first new photo; the picker may return at most 9 - size more, e.g. 4 held allows 5.
		add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				nowcount=0;
				nowcount=feeds.size();
				Intent seltorintent = new Intent(PhotoProcessActivity.this, MultiImageSelectorActivity.class);
				seltorintent.putExtra("show_camera", true);
				seltorintent.putExtra("flag", "1");
				seltorintent.putExtra("max_select_count", 9 - feeds.size());
				seltorintent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
				startActivityForResult(seltorintent, 1200);
			}
		});

		// Does nothing while only one photo remains. Otherwise it removes the current item and
		// shows a neighbour, then restores that neighbour's stickers at their saved rects and
		// swaps the labels in drawArea for the neighbour's.
		delet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (feeds.size() != 1) {
					// Not the last item: the following item slides into the same index, e.g. with
					// 3 photos and index 1 the former third photo becomes current at index 1.
					if ((index+1) < feeds.size()) {
						Log.d("priter",index+"");
						feeds.remove(index);
						hadapter.notifyDataSetChanged();
						currentBitmap = feeds.get(index).getOldbintmap();
						mGPUImageView.getGPUImage().deleteImage();
						mGPUImageView.setImage(currentBitmap);
						// Removes highlight views from the last one down until none remain, so the
						// deleted photo's stickers do not stay on screen.
						while (mImageView.getHighlightCount() != 0) {
							mImageView.removeHightlightView(mImageView.getHighlightViewAt(mImageView.getHighlightCount() - 1));
						}
						if (feeds.get(index).getAddons() != null && feeds.get(index).getAddons().size() > 0) {
							for (int i = 0; i < feeds.get(index).getAddons().size(); i++) {

								EffectUtil.addStickerImage2(mImageView, PhotoProcessActivity.this, feeds.get(index).getAddons().get(i), new EffectUtil.StickerCallback() {
									@Override
									public void onRemoveSticker(Addon sticker) {
										labelSelector.hide();
										feeds.get(index).getAddons().remove(sticker);
										feeds.get(index).setBitmap(savePicture1());
									}
								}, feeds.get(index).getAddons().get(i).getRectf());
							}

						}
						// Clears every label of every photo from drawArea; the labels list itself
						// is kept, and the current photo's labels are re-added just after.
						if (labels != null && labels.size() > 0) {
							for (int i = 0; i < labels.size(); i++) {
								EffectUtil.removeLabelEditable(mImageView, drawArea, labels.get(i));
							}
						}
						if (feeds.get(index).getLbs() != null && feeds.get(index).getLbs().size() > 0) {
							for (int i = 0; i < feeds.get(index).getLbs().size(); i++) {

								EffectUtil.addLabelEditable(mImageView, drawArea, feeds.get(index).getLbs().get(i), feeds.get(index).getLbs().get(i).getLeft(), feeds.get(index).getLbs().get(i).getTop(),
										feeds.get(index).getBitmap().getWidth(), feeds.get(index).getBitmap().getHeight());
								feeds.get(index).getBitmap().getHeight();
							}
						}
						smallImageBackgroud = Utils.getSmallBitmap(feeds.get(index).getImgPath());
					}
					else if ((index+1) == feeds.size()) {
						feeds.remove(index);
						hadapter.notifyDataSetChanged();
						Log.d("priter",index+"");
						currentBitmap = feeds.get(index-1).getOldbintmap();
						mGPUImageView.getGPUImage().deleteImage();
						mGPUImageView.setImage(currentBitmap);
						smallImageBackgroud = Utils.getSmallBitmap(feeds.get(index-1).getImgPath());
						// index is decremented only after the old index - 1 has been used to read
						// the bitmap and path.
						index =index-1;
						while (mImageView.getHighlightCount() != 0) {
							mImageView.removeHightlightView(mImageView.getHighlightViewAt(mImageView.getHighlightCount() - 1));
						}
						if (feeds.get(index).getAddons() != null && feeds.get(index).getAddons().size() > 0) {
							for (int i = 0; i < feeds.get(index).getAddons().size(); i++) {

								EffectUtil.addStickerImage2(mImageView, PhotoProcessActivity.this, feeds.get(index).getAddons().get(i), new EffectUtil.StickerCallback() {
									@Override
									public void onRemoveSticker(Addon sticker) {
										labelSelector.hide();
										feeds.get(index).getAddons().remove(sticker);

									}
								}, feeds.get(index).getAddons().get(i).getRectf());

							}
						}
						if (labels != null && labels.size() > 0) {
							for (int i = 0; i < labels.size(); i++) {
								EffectUtil.removeLabelEditable(mImageView, drawArea, labels.get(i));
							}
						}
						if (feeds.get(index).getLbs() != null && feeds.get(index).getLbs().size() > 0) {
							for (int i = 0; i < feeds.get(index).getLbs().size(); i++) {

								EffectUtil.addLabelEditable(mImageView, drawArea, feeds.get(index).getLbs().get(i), feeds.get(index).getLbs().get(i).getLeft(), feeds.get(index).getLbs().get(i).getTop(),
										feeds.get(index).getBitmap().getWidth(), feeds.get(index).getBitmap().getHeight());
							}
						}
					}

					// The count has just dropped below nine, so the add button is shown again.
					if (feeds.size() == 9) {
						add.setVisibility(View.GONE);
					} else {
						add.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		cropBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Log.d("priter", index+"");
				// Crops the current photo's URI; UCrop returns the result to onActivityResult
				// under UCrop.REQUEST_CROP.
				startCropActivity(feeds.get(index).getUri());
				setCurrentBtn(cropBtn);
				

			}
		});
	}

	private void startCropActivity(@NonNull Uri uri) {
        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;
        destinationFileName += System.currentTimeMillis() + ".png";

        // The crop output goes into the app's cache directory under the time-stamped name.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        uCrop = advancedConfig(uCrop);

        uCrop.start(this);

    }
	
	
	/**
	 * Sets up the crop screen: PNG output, fixed crop frame, scale and rotate gestures, and a
	 * 640-pixel maximum for the bitmap UCrop decodes from the input.
	 */
	private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(90);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(false);

        options.setAllowedGestures(
                UCropActivity.SCALE,
                UCropActivity.ROTATE,
                UCropActivity.ALL);

        options.setMaxBitmapSize(640);
        return uCrop.withOptions(options);
    }
	private void savePicture() {
		Bitmap newBitmap = Bitmap.createBitmap(mImageView.getWidth(), mImageView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newBitmap);

		RectF dst = new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight());

		try {
			// capture() blocks for the GPU-rendered, filtered frame; if it is interrupted, the
			// unfiltered current bitmap is drawn instead, and applyOnSave then paints the
			// overlay's stickers over it.
			cv.drawBitmap(mGPUImageView.capture(), null, dst, null);
		} catch (InterruptedException e) {
			e.printStackTrace();
			cv.drawBitmap(currentBitmap, null, dst, null);
		}
		EffectUtil.applyOnSave(cv, mImageView);
	}

	// Renders the filtered image plus stickers into a new bitmap
	private Bitmap savePicture1() {
		// The output matches the overlay's size, the screen-width square set in initView, whatever
		// the size of the source photo.
		Bitmap newBitmap = Bitmap.createBitmap(mImageView.getWidth(), mImageView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newBitmap);
		RectF dst = new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight());
		try {
			cv.drawBitmap(mGPUImageView.capture(), null, dst, null);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Fallback when the capture is interrupted: the photo's previously stored bitmap
			// becomes the base layer.
			cv.drawBitmap(feeds.get(index).getBitmap(), null, dst, null);
		}
		EffectUtil.applyOnSave(cv, mImageView);
		return newBitmap;

	}
	/**
	 * Keeps the current feed in sync with overlay events: moving a sticker re-renders the stored
	 * bitmap, tapping a sticker closes the label selector, and tapping a real label offers to
	 * delete it.
	 */
	private MyImageViewDrawableOverlay.OnDrawableEventListener wpEditListener = new MyImageViewDrawableOverlay.OnDrawableEventListener() {

		@Override
		public void onMove(MyHighlightView sticker) {

			Log.d("priter", sticker.getCropRectF()+"");
			// Re-renders on each move event so the stored bitmap always matches the sticker's
			// latest position.
			feeds.get(index).setBitmap(savePicture1());
		}

		@Override
		public void onFocusChange(MyHighlightView newFocus, MyHighlightView oldFocus) {
		}

		@Override
		public void onDown(MyHighlightView sticker) {
			Log.d("priter", sticker.getCropRectF()+"____");
		}

		@Override
		public void onClick(MyHighlightView sticker) {
			labelSelector.hide();
		}

		@Override
		public void onClick(final LabelView label) {
			// The placeholder label is skipped so it can never be deleted.
			if(!label.equals(emptyLabelView)){
				alert("温馨提示", "是否需要删除该标签！", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label is dropped from the photo's list, from the drawing area and
						// from the shared labels list, so switching photos later will not re-add
						// or re-remove it.
						feeds.get(index).getLbs().remove(label);
						EffectUtil.removeLabelEditable(mImageView, drawArea, label);
						labels.remove(label);
						
					}
				}, "取消", null);
			}
		}
	};
	
	public void tagClick(View v) {
		TextView tv = (TextView) v;
		// Tags picked this way are type 0, the same type the 8080 result creates.
		TagItem tagItem = new TagItem(0, tv.getText().toString());
		
		addLabel(tagItem);
	}
	
	/**
	 * Draws one sticker into the canvas at its crop rect under its rotation matrix, with the drop
	 * shadow turned off; it returns without drawing when hv is null or its content is not a
	 * StickerDrawable.
	 */
	private static void applyOnSave(Canvas mCanvas, ImageViewTouch processImage, MyHighlightView hv) {

		if (hv != null && hv.getContent() instanceof StickerDrawable) {

			StickerDrawable stickerDrawable = (StickerDrawable) hv.getContent();
			RectF cropRect = hv.getCropRectF();
			Rect rect = new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
			Matrix rotateMatrix = hv.getCropRotationMatrix();

			Matrix matrix = new Matrix(processImage.getImageMatrix());
			matrix.invert(matrix);

			// The canvas matrix is saved before concat and restored after drawing, so the rotation
			// does not carry over to later draws on the same canvas.
			int count = mCanvas.save(Canvas.MATRIX_SAVE_FLAG);
			mCanvas.concat(rotateMatrix);
			stickerDrawable.setDropShadow(false);
			hv.getContent().setBounds(rect);
			hv.getContent().draw(mCanvas);
			mCanvas.restoreToCount(count);

		}

	}

	/**
	 * Colours the chosen tool button red and resets the previous one to grey; returns false and
	 * changes nothing when the same button is chosen again, and on the first call only stores it.
	 */
	private boolean setCurrentBtn(TextView btn) {
		if (currentBtn == null) {
			currentBtn = btn;
		} else {
			if (currentBtn.equals(btn)) {
				return false;
			} else {

				currentBtn.setTextColor(Color.rgb(208, 190, 185));
			}
		}

		btn.setTextColor(getResources().getColor(R.color.red));
		currentBtn = btn;
		return true;
	}
	
	/**
	 * Each tap creates an Addon from the chosen toolbar entry and lets EffectUtil add it to the
	 * overlay. The new highlight view is the last one, so its crop rect is saved on the Addon and
	 * the pair is recorded in the current feed.
	 */
	private void initStickerToolBar() {
		final StickerToolAdapter adapter = new StickerToolAdapter(this, EffectUtil.addonList);
		bottomToolBar.setAdapter(adapter);
		bottomToolBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				labelSelector.hide();
				final Addon sticker = new Addon(EffectUtil.addonList.get(arg2).getId());
				EffectUtil.addStickerImage(mImageView, PhotoProcessActivity.this, sticker, new EffectUtil.StickerCallback() {
					@Override
					public void onRemoveSticker(Addon sticker) {
						labelSelector.hide();
						feeds.get(index).getAddons().remove(sticker);
						feeds.get(index).setBitmap(savePicture1());
					}
				});
			
				if (feeds.get(index).getOldbintmap() != null) {

					// The sticker just added sits at position count - 1, which is why that view's
					// crop rect is read.
					int count = mImageView.getHighlightCount();

					if (feeds.get(index).getAddons() != null && feeds.get(index).getAddons().size() > 0) {

						sticker.setRectf(mImageView.getHighlightViewAt(count - 1).getCropRectF());
						feeds.get(index).getAddons().add(sticker);
						feeds.get(index).getHvs().add(mImageView.getHighlightViewAt(count - 1));

					} else {
						// The first sticker on a photo creates its addons and hvs lists; later
						// stickers append to them.
						List<MyHighlightView> hvs = new ArrayList<MyHighlightView>();
						List<Addon> addons = new ArrayList<Addon>();

						sticker.setRectf(mImageView.getHighlightViewAt(count - 1).getCropRectF());
						addons.add(sticker);
						feeds.get(index).setAddons(addons);

						hvs.add(mImageView.getHighlightViewAt(count - 1));
						feeds.get(index).setHvs(hvs);
					}
				}
			}
		});
		setCurrentBtn(stickerBtn);
	}

	/**
	 * Fills the toolbar with the local filters, previewed on smallImageBackgroud. A new GPU filter
	 * is built only when the selection changes, but every tap stores the position as the photo's
	 * filter id and re-renders its bitmap.
	 */
	private void initFilterToolBar() {
		final List<FilterEffect> filters = EffectService.getInst().getLocalFilters();
		final FilterAdapter adapter = new FilterAdapter(this, filters, smallImageBackgroud);
		bottomToolBar.setAdapter(adapter);
		bottomToolBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				labelSelector.hide();
				if (adapter.getSelectFilter() != arg2) {
					adapter.setSelectFilter(arg2);

					GPUImageFilter filter = GPUImageFilterTools.createFilterForType(PhotoProcessActivity.this, filters.get(arg2).getType());
					mGPUImageView.setFilter(filter);
					GPUImageFilterTools.FilterAdjuster mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(filter);
					mFilterAdjuster.canAdjust();
				}
				if(feeds.get(index).getOldbintmap()!=null){
					// The position is stored as the filter id, the same index setGridView and
					// handleCropResult use to rebuild the filter.
					feeds.get(index).setFilterid(arg2);
					feeds.get(index).setBitmap(savePicture1());
					
				}
			}
		});
		setCurrentBtn(filterBtn);
	}


	/**
	 * Adds a label at the placeholder's position, up to five per photo. When no label exists yet
	 * and the placeholder was never placed (0, 0), it uses about the centre: a 1080-wide view
	 * gives left 530, top 540, width being used for both since the view is square.
	 */
	private void addLabel(TagItem tagItem) {
		labelSelector.hide();
		emptyLabelView.setVisibility(View.INVISIBLE);
		if(feeds.get(index).getLbs()!=null&&feeds.get(index).getLbs().size()>0){
			// Five labels per photo is the cap; a sixth attempt only shows the alert.
			if(feeds.get(index).getLbs().size()>=5){
				alert("温馨提示", "您只能添加5个标签！", "确定", null, null, null, true);
			}else{
				int left = emptyLabelView.getLeft();
				int top = emptyLabelView.getTop();
				if (labels.size() == 0 && left == 0 && top == 0) {
					left = mImageView.getWidth() / 2 - 10;
					top = mImageView.getWidth() / 2;
				}
				
				LabelView label = new LabelView(this);
				label.init(tagItem);
				labels.add(label);
				if(feeds.get(index).getLbs()!=null&&feeds.get(index).getLbs().size()>0){
					feeds.get(index).getTagList().add(tagItem);
					feeds.get(index).getLbs().add(label);
				}
				else{
					// The tag list and the label list are created together and appended together,
					// so position i in one matches position i in the other.
					List<LabelView> lbs = new ArrayList<LabelView>();
					List<TagItem> tagItems = new ArrayList<TagItem>();
					tagItems.add(tagItem);
					lbs.add(label);
					feeds.get(index).setTagList(tagItems);
					feeds.get(index).setLbs(lbs);
				}
				EffectUtil.addLabelEditable(mImageView, drawArea, label, left, top, feeds.get(index).getBitmap().getWidth(), feeds.get(index).getBitmap().getHeight());
			}
		}else{
			// Same placement and storage as above, for a photo that has no labels yet, where the
			// five-label cap cannot apply.
			int left = emptyLabelView.getLeft();
			int top = emptyLabelView.getTop();
			if (labels.size() == 0 && left == 0 && top == 0) {
				left = mImageView.getWidth() / 2 - 10;
				top = mImageView.getWidth() / 2;
			}
			
			LabelView label = new LabelView(this);
			label.init(tagItem);
			labels.add(label);
			if(feeds.get(index).getLbs()!=null&&feeds.get(index).getLbs().size()>0){
				feeds.get(index).getTagList().add(tagItem);
				feeds.get(index).getLbs().add(label);
			}
			else{
				List<LabelView> lbs = new ArrayList<LabelView>();
				List<TagItem> tagItems = new ArrayList<TagItem>();
				tagItems.add(tagItem);
				lbs.add(label);
				feeds.get(index).setTagList(tagItems);
				feeds.get(index).setLbs(lbs);
			}
			EffectUtil.addLabelEditable(mImageView, drawArea, label, left, top, feeds.get(index).getBitmap().getWidth(), feeds.get(index).getBitmap().getHeight());
		}
	}

	int nowcount;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		labelSelector.hide();
		super.onActivityResult(requestCode, resultCode, data);

		if (8080 == requestCode && data != null) {
			String text = data.getStringExtra("PARAM_EDIT_TEXT");
			if (StringUtil.isNotEmpty(text)) {
				TagItem tagItem = new TagItem(0, text);
				addLabel(tagItem);
			}
		} else if (9090 == requestCode && data != null) {
			String text = data.getStringExtra("PARAM_EDIT_TEXT");
			if (StringUtil.isNotEmpty(text)) {
				// Address labels are created as type 1, plain text labels as type 0.
				TagItem tagItem = new TagItem(1, text);
				addLabel(tagItem);
			}
		} else if (1100 == requestCode && data != null) {
		} else if (requestCode == UCrop.REQUEST_CROP) {
			mdata =data;
			if(resultCode == RESULT_OK && data!=null){
				// The crop result is read through myHandler, which was created with no Looper
				// argument during activity construction, so it runs on the main thread, as the
				// views that handleCropResult hides and clears need; the screen is rebuilt when
				// message 1 follows. mdata must be assigned before the post, because run() reads
				// the field and not a copy.
				myHandler.post(new UcropThread());
			}

		} else if (1200 == requestCode && data != null) {
			// The first newly picked photo becomes current, e.g. with 3 photos held and 2 picked,
			// index becomes 3.
			index =nowcount;
			Log.d("priter",index+"");
			if (labels != null && labels.size() > 0) {
				for (int i = 0; i < labels.size(); i++) {
					EffectUtil.removeLabelEditable(mImageView, drawArea, labels.get(i));
				}
			}
			mSelectPath1 = data.getStringArrayListExtra("select_result");
			List<String>addedPaths =new ArrayList<String>();
			for(String p:mSelectPath1){
				addedPaths.add(p);
			}
			
			feeds1 = new ArrayList<FeedItem>();
			for (int i = 0; i < addedPaths.size(); i++) {
				Uri uri = Uri.parse(addedPaths.get(i).startsWith("file") ? addedPaths.get(i) : "file://" + addedPaths.get(i));
				Bitmap bitmap = Utils.getSmallBitmap(addedPaths.get(i));
				FeedItem feedItem = new FeedItem();
				feedItem.setBitmap(bitmap);
				feedItem.setOldbintmap(bitmap);
				feedItem.setFilterid(0);
				feedItem.setUri(uri);
				feedItem.setImgPath(addedPaths.get(i));
				feeds1.add(feedItem);
			}
			// New items go after the existing ones, and setGridView rebuilds the strip and
			// re-checks the nine-photo cap.
			feeds.addAll(feeds1);
			setGridView();
			currentBitmap = feeds.get(index).getOldbintmap();
			// New items start with filter id 0, so this normally resets the GPU view to the first
			// local filter.
			mGPUImageView.setFilter(GPUImageFilterTools.createFilterForType(this, EffectService.getInst().getLocalFilters().get(feeds.get(index).getFilterid()).getType()));
			// Drops the previous photo's stickers from the overlay before the new image is shown.
			mImageView.clearOverlays();
			mGPUImageView.getGPUImage().deleteImage();
			mGPUImageView.setImage(currentBitmap);
			smallImageBackgroud = Utils.getSmallBitmap(feeds.get(index).getImgPath());
		}
	}
	/**
	 * Last crop result Intent, stored by onActivityResult and read by UcropThread.
	 */
	Intent mdata = null;
	// Rebuilds the current image, stickers and labels after a crop
	Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// handleCropResult has already stored the cropped bitmap as oldbintmap, so this
				// shows the cropped image under the photo's filter.
				mGPUImageView.setImage(feeds.get(index).getOldbintmap());
				
				if (mImageView.getHighlightCount() != 0) {
					mImageView.removeHightlightView(mImageView.getHighlightViewAt(mImageView.getHighlightCount() - 1));
					
				}
				
				// Stickers come back at the rects saved when they were placed, now drawn over the
				// cropped image.
				if(feeds.get(index).getAddons()!=null&&feeds.get(index).getAddons().size()>0){
					for(int i=0;i<feeds.get(index).getAddons().size();i++){
						
						EffectUtil.addStickerImage2(mImageView, PhotoProcessActivity.this, feeds.get(index).getAddons().get(i), new EffectUtil.StickerCallback() {
							@Override
							public void onRemoveSticker(Addon sticker) {
								labelSelector.hide();
								feeds.get(index).getAddons().remove(sticker);
								feeds.get(index).setBitmap(savePicture1());
							}
						}, feeds.get(index).getAddons().get(i).getRectf());
					}
				}
				if (labels != null && labels.size() > 0) {
					for (int i = 0; i < labels.size(); i++) {
						EffectUtil.removeLabelEditable(mImageView, drawArea, labels.get(i));
					}
				}
				if (feeds.get(index).getLbs() != null && feeds.get(index).getLbs().size() > 0) {
					for (int i = 0; i < feeds.get(index).getLbs().size(); i++) {

						EffectUtil.addLabelEditable(mImageView, drawArea, feeds.get(index).getLbs().get(i), feeds.get(index).getLbs().get(i).getLeft(), feeds.get(index).getLbs().get(i).getTop(),
							feeds.get(index).getBitmap().getWidth(), feeds.get(index).getBitmap().getHeight());
					}
				}
				
				smallImageBackgroud = Utils.getSmallBitmap(feeds.get(index).getImgPath());
				// Re-rendering comes last so the stored bitmap includes the cropped image and the
				// stickers just restored.
				feeds.get(index).setBitmap(savePicture1());
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * Runs on myHandler: it updates the crop state first and then queues message 1, so the rebuild
	 * happens in a later message after the new bitmap and URI are in place.
	 */
	class UcropThread implements Runnable{

		@Override
		public void run() {
			handleCropResult(mdata);

			Message msg = new Message();
			msg.what = 1;
			myHandler.sendMessage(msg);
		
		
		}
		
	}
	/**
	 * Reads UCrop's output URI, resolves it to a file path and decodes a small bitmap, then
	 * updates the current item's path, URI and unedited bitmap. It reapplies the item's filter and
	 * clears the overlay and GPU image, leaving the redraw to message 1.
	 */
	private void handleCropResult(@NonNull Intent result) {
		resultUri = null;
		resultUri = UCrop.getOutput(result);
		String imagepath = Utils.getRealFilePath(this, resultUri);
		feeds.get(index).setImgPath(imagepath);
		if(currentBitmap!=null){
			currentBitmap = null;
		}
				
		currentBitmap = Utils.getSmallBitmap(imagepath);
		Log.d("priter",	resultUri+"");
		feeds.get(index).setUri(resultUri);
		labelSelector.hide();
		List<FilterEffect> filters = EffectService.getInst().getLocalFilters();
		GPUImageFilter filter = GPUImageFilterTools.createFilterForType(PhotoProcessActivity.this, filters.get(feeds.get(index).getFilterid()).getType());
		mGPUImageView.setFilter(filter);
		feeds.get(index).setOldbintmap(currentBitmap);
		mImageView.clearOverlays();
		mGPUImageView.getGPUImage().deleteImage();
		
		
	}
	/**
	 * Rebuilds the thumbnail adapter on each call. Picking a thumbnail makes it current, reapplies
	 * its filter, swaps in its stickers and labels, reloads the preview background and shows its
	 * unedited bitmap under the filter.
	 */
	private void setGridView() {
		if (feeds.size() == 9) {
			add.setVisibility(View.GONE);
		} else {
			add.setVisibility(View.VISIBLE);
		}

		hadapter = new HlistAdapter(this, feeds);
		gridView.setAdapter(hadapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				index = position;
				Log.d("priter",index+"");
				labelSelector.hide();
				// Filter ids are positions into the local filter list, so only non-negative ids
				// are looked up.
				if (feeds.get(position).getFilterid() >= 0) {
					List<FilterEffect> filters = EffectService.getInst().getLocalFilters();
					GPUImageFilter filter = GPUImageFilterTools.createFilterForType(PhotoProcessActivity.this, filters.get(feeds.get(position).getFilterid()).getType());
					mGPUImageView.setFilter(filter);
				}
				String imageurl = feeds.get(position).getImgPath();
				currentBitmap = feeds.get(position).getOldbintmap();
				mImageView.clearOverlays();
				// The overlay is fully cleared before the chosen photo's stickers are added back
				// at their saved rects.
				mImageView.clear();
				if (mImageView.getHighlightCount() != 0) {
					mImageView.removeHightlightView(mImageView.getHighlightViewAt(mImageView.getHighlightCount() - 1));
				}
				if (feeds.get(position).getAddons() != null && feeds.get(position).getAddons().size() > 0) {
					for (int i = 0; i < feeds.get(position).getAddons().size(); i++) {
						Log.d("priter", feeds.get(position).getAddons().size()+"");
						EffectUtil.addStickerImage2(mImageView, PhotoProcessActivity.this, feeds.get(position).getAddons().get(i), new EffectUtil.StickerCallback() {
							@Override
							public void onRemoveSticker(Addon sticker) {
								labelSelector.hide();
								feeds.get(position).getAddons().remove(sticker);
								feeds.get(position).setBitmap(savePicture1());
							}
						}, feeds.get(position).getAddons().get(i).getRectf());
					}
				}
				if (labels != null && labels.size() > 0) {
					for (int i = 0; i < labels.size(); i++) {
						EffectUtil.removeLabelEditable(mImageView, drawArea, labels.get(i));
					}
				}
				if (feeds.get(position).getLbs() != null && feeds.get(position).getLbs().size() > 0) {
					for (int i = 0; i < feeds.get(position).getLbs().size(); i++) {
						EffectUtil.addLabelEditable(mImageView, drawArea, feeds.get(position).getLbs().get(i),feeds.get(position).getLbs().get(i).getLeft(), feeds.get(position).getLbs().get(i).getTop(),
								feeds.get(index).getBitmap().getWidth(), feeds.get(index).getBitmap().getHeight());
						Log.d("priter",feeds.get(position).getLbs().get(i).getTagInfo().getX()+"-----"+feeds.get(position).getLbs().get(i).getTagInfo().getY()+"----"+feeds.get(position).getTagList().get(i).isLeft());
					}
				}
				smallImageBackgroud = Utils.getSmallBitmap(imageurl);
				// The old GPU image is deleted before the new bitmap is set, in the same order as
				// the delete and crop paths.
				mGPUImageView.getGPUImage().deleteImage();
				mGPUImageView.setImage(currentBitmap);
			}
		});

	}

}
