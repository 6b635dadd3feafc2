/*
 * Robolectric tests drive the publishing flow end to end. They log in, press publish on the start
 * screen, pick generated pictures in the selector, and edit them in the photo editor with a text
 * label, stickers, a filter and a crop. The release screen then adds a label and text and sends
 * the post, and the tests check the server's "posts" table and the posts tab. State is shared
 * through the static MineJobsTest.Pictures.PATHS list, the DataCenter singleton's feeds and the
 * test server's tables. Each screen is started from the intent its predecessor recorded, so the
 * steps must run in this order.
 */
package com.zc.tanchi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yalantis.ucrop.UCrop;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.v2.view.LableActivity;
import com.zc.tanchi1.v2.view.RelaeseActivity;
import com.zc.tanchi1.v2.view.camera.EditTextActivity;
import com.zc.tanchi1.v2.view.camera.FeedItem;
import com.zc.tanchi1.v2.view.camera.MultiImageSelectorActivity;
import com.zc.tanchi1.v2.view.camera.MyImageViewDrawableOverlay;
import com.zc.tanchi1.v2.view.camera.PhotoProcessActivity;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.v2.view.post.PostMainActivity;
import com.zc.tanchi1.view.api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Publish a post from MainTabActivity's publish button, with photos from the device.
 */
public class PublishJobsTest extends ServerTest {

	@Test
	public void job32_publishPostWithPhotosAndLabel() throws Exception {
		logIn("13800000004");
		MainTabActivity main = publish();
		PostMainActivity posts = start(tabPage(main, "post"));

		// choose both pictures (position 0 is the camera)
		MultiImageSelectorActivity selector = start(next(main));
		// Position 0 is the camera cell, so 1 and 2 are a.png and b.png in the order publish added
		// them.
		choose(selector, 1, 2);

		// a text label on the first photo, a sticker, a filter
		PhotoProcessActivity editor = start(next(selector));
		View photo = editor.findViewById(R.id.drawable_overlay);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down and up at the overlay's centre; that centre is where the text label lands,
			// which is why the sent mark carries posx and posy of 0.5.
			photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
		}
		// Runs main-thread work the tap scheduled with a delay before the label button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		editor.findViewById(R.id.label_selector_text).performClick();
		Intent ask = next(editor);
		EditTextActivity text = start(ask);
		((EditText) text.findViewById(R.id.text_input)).setText("红烧肉");
		text.findViewById(R.id.text_done).performClick();
		// Robolectric does not pass results between activities, so the text screen's result intent
		// is handed to the editor by hand, matched to the intent that started it.
		shadowOf(editor).receiveResult(ask, Activity.RESULT_OK, shadowOf(text).getResultIntent());
		ViewGroup tools = (ViewGroup) editor.findViewById(R.id.list_tools);
		tool(tools, 0).performClick();
		editor.findViewById(R.id.filter_btn).performClick();
		// After filter_btn the same tool row lists filters, and item 1 is expected to be stored as
		// filter id 1 on the first feed.
		tool(tools, 1).performClick();
		editor.findViewById(R.id.config).performClick();

		// the release screen: sending without text is refused
		RelaeseActivity release = start(next(editor));
		// The feeds live in the DataCenter singleton, so the editor's changes can be read here
		// without going through the release screen.
		FeedItem first = DataCenter.getInstance().getFeeds().get(0);
		assertEquals(1, first.getAddons().size());
		assertEquals(1, first.getFilterid());
		release.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入文字描述", ShadowToast.getTextOfLatestToast());

		// a label from LableActivity
		release.findViewById(R.id.lable).performClick();
		// The label screen is started asynchronously, so this polls until a start is recorded.
		waitFor(() -> shadowOf(release).peekNextStartedActivity() != null);
		Intent pick = next(release);
		LableActivity labels = start(pick);
		AdapterView<?> kinds = (AdapterView<?>) labels.findViewById(R.id.gd_ps);
		// The first kind's id is read before it is clicked, then passed through api.formatId so it
		// can be compared with the post's stored labels.
		String labelId = api.formatId("" + ((Map<?, ?>) kinds.getAdapter().getItem(0)).get("id"));
		kinds.performItemClick(null, 0, 0);
		labels.findViewById(R.id.commit).performClick();
		shadowOf(release).receiveResult(pick, Activity.RESULT_OK, shadowOf(labels).getResultIntent());

		((EditText) release.findViewById(R.id.et_content)).setText("今晚的红烧肉");
		release.findViewById(R.id.btn_send).performClick();
		// Sending is asynchronous, so this polls the server until a post with this text exists.
		waitFor(() -> post("今晚的红烧肉") != null);
		Map<String, Object> post = post("今晚的红烧肉");
		assertEquals("4", post.get("mid"));
		List<?> photos = (List<?>) post.get("photos");
		assertEquals(2, photos.size());
		// Only the first photo got a text label, so its mark holds a single entry.
		assertEquals("[{posx=0.5, posy=0.5, content=红烧肉}]", ((Map<?, ?>) photos.get(0)).get("mark").toString());
		assertTrue(((List<?>) post.get("labels")).contains(labelId));

		// the posts tab shows it; the editor screens are closed
		waitFor(() -> release.isFinishing() && postShown(posts, "今晚的红烧肉"));
		assertTrue(editor.isFinishing() && selector.isFinishing());
	}

	@Test
	public void job32_photoEditorKeepsEachPhotosStickersFilterAndCrop() throws Exception {
		logIn("13800000004");
		// The extra c.png gives the device three pictures, which lets the later add pick position
		// 3.
		MultiImageSelectorActivity selector = start(next(publish(picture("c.png", 0xff00cc00, 300, 300))));
		choose(selector, 1, 2);
		PhotoProcessActivity editor = start(next(selector));
		editor.findViewById(R.id.config).performClick();
		List<FeedItem> feeds = DataCenter.getInstance().getFeeds();
		MyImageViewDrawableOverlay overlay = editor.findViewById(R.id.drawable_overlay);

		// the same sticker twice: each placement keeps its own rect
		ViewGroup tools = (ViewGroup) editor.findViewById(R.id.list_tools);
		tool(tools, 0).performClick();
		tool(tools, 0).performClick();
		for (int i = 0; i < 2; i++) {
			// assertSame checks object identity: the highlight and the stored addon share one
			// RectF, so moving a sticker on screen also moves the saved placement.
			assertSame(overlay.getHighlightViewAt(i).getCropRectF(), feeds.get(0).getAddons().get(i).getRectf());
		}
		// deleting the photo takes all its stickers off the screen
		editor.findViewById(R.id.delet).performClick();
		assertEquals(0, overlay.getHighlightCount());

		// a filter on the photo left, then a photo added: the new one shows unfiltered
		editor.findViewById(R.id.filter_btn).performClick();
		tool(tools, 1).performClick();
		editor.findViewById(R.id.add).performClick();
		Intent add = next(editor);
		MultiImageSelectorActivity more = start(add);
		choose(more, 3);
		shadowOf(editor).receiveResult(add, Activity.RESULT_OK, shadowOf(more).getResultIntent());
		// GPUImageView keeps its filter in a private field, read by reflection; an exact
		// GPUImageFilter class means the newly shown photo has no effect applied.
		Field filter = GPUImageView.class.getDeclaredField("filter");
		filter.setAccessible(true);
		assertEquals(GPUImageFilter.class, filter.get(editor.findViewById(R.id.gpuimage)).getClass());

		// a crop replaces the photo; a failed crop leaves it as it is
		editor.findViewById(R.id.caijian).performClick();
		Intent crop = next(editor);
		// The 200 by 200 file plays the cropper's output and is returned through
		// UCrop.EXTRA_OUTPUT_URI.
		File cropped = new File(picture("cropped.png", 0xff00cc00, 200, 200));
		FeedItem shown = feeds.get(1);
		// The bitmap is kept so the wait can detect its replacement by identity.
		Bitmap before = shown.getOldbintmap();
		shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
		// The crop is loaded off the main thread, so both the new path and a different bitmap are
		// awaited.
		waitFor(() -> cropped.getPath().equals(shown.getImgPath()) && shown.getOldbintmap() != before);
		editor.findViewById(R.id.caijian).performClick();
		shadowOf(editor).receiveResult(next(editor), UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new Throwable()));
		// The sleep gives background work time to finish, and idling then runs whatever it posted,
		// so any change from the failed crop would show before the assertion.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(cropped.getPath(), shown.getImgPath());
	}

	/** The start screen, its publish button pressed, on a device holding a.png, b.png and the extra pictures. */
	static MainTabActivity publish(String... extra) throws Exception {
		// PATHS is static and shared with MineJobsTest, so it is cleared first so that pictures
		// from earlier tests do not leak in.
		MineJobsTest.Pictures.PATHS.clear();
		MineJobsTest.Pictures.PATHS.add(picture("a.png", 0xffcc0000, 400, 300));
		MineJobsTest.Pictures.PATHS.add(picture("b.png", 0xff0000cc, 300, 400));
		MineJobsTest.Pictures.PATHS.addAll(Arrays.asList(extra));
		// A content provider with the "media" authority serves the paths above as the device's
		// pictures.
		Robolectric.buildContentProvider(MineJobsTest.Pictures.class).create("media");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.publish).performClick();
		return main;
	}

	/** Chooses the selector's pictures at the given positions (0 is the camera) and commits. */
	static void choose(MultiImageSelectorActivity selector, int... positions) {
		AdapterView<?> grid = (AdapterView<?>) selector.findViewById(R.id.selector_grid);
		// One extra cell for the camera: publish() with no extras gives 2 pictures and 3 cells.
		assertEquals(MineJobsTest.Pictures.PATHS.size() + 1, grid.getAdapter().getCount());
		for (int p : positions) {
			// The view is null and both the position and the id are p.
			grid.performItemClick(null, p, p);
		}
		selector.findViewById(R.id.selector_commit).performClick();
	}

	/** Item i of a HListView's row. */
	static View tool(ViewGroup list, int i) {
		// The row's items are the children of the list's first child, not of the list itself.
		return ((ViewGroup) list.getChildAt(0)).getChildAt(i);
	}

	/**
	 * Writes a solid-colour w by h PNG into DCIM through java.awt ImageIO on the test JVM and
	 * returns its absolute path.
	 */
	static String picture(String name, int color, int w, int h) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		File f = new File(dir, name);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, color);
			}
		}
		ImageIO.write(img, "png", f);
		return f.getAbsolutePath();
	}

	static Map<String, Object> post(String content) {
		// A linear scan on exact content; it returns null when nothing matches, so callers poll
		// it.
		for (Map<String, Object> p : server.table("posts")) {
			if (content.equals(p.get("content"))) {
				return p;
			}
		}
		return null;
	}

	static boolean postShown(Activity posts, String content) {
		// The real list sits inside the pull-to-refresh wrapper, and items that are not maps are
		// skipped.
		AbsListView l = ((PullToRefreshListView) posts.findViewById(R.id.lv_post)).getRefreshableView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object item = l.getAdapter().getItem(i);
			if (item instanceof Map && content.equals(((Map<?, ?>) item).get("content"))) {
				return true;
			}
		}
		return false;
	}
}
