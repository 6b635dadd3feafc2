package com.zc.tanchi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ScrollView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.v2.view.calssfication.FicationActivity;
import com.zc.tanchi1.v2.view.calssfication.FicationFragment;
import com.zc.tanchi1.v2.view.calssfication.FicationSearchActivity;
import com.zc.tanchi1.v2.view.calssfication.fragment.FicationFragment4;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.v2.view.mine.MyAddFollowActivity;
import com.zc.tanchi1.v2.view.mine.MyFansActivity;
import com.zc.tanchi1.v2.view.mine.MyFollowActivity;
import com.zc.tanchi1.v2.view.mine.MySpaceActivity;
import com.zc.tanchi1.view.ActivityPersonal;
import com.zc.tanchi1.view.HomeActivity;
import com.zc.tanchi1.view.ReleaseActivity;
import com.zc.tanchi1.view.friendzone.ActivityFriendList;
import com.zc.tanchi1.view.friendzone.ActivityFriendzoneAdd;
import com.zc.tanchi1.view.friendzone.ActivityFriendzoneHome;
import com.zc.tanchi1.view.friendzone.ActivityFriendzoneSearch;
import com.zc.tanchi1.view.friendzone.message.ActivityFriendzoneMessage;
import com.zc.tanchi1.view.home.ChoseFoodAvtivity;
import com.zc.tanchi1.view.friendzone.ActivityFriendAddRequest;
import com.zc.tanchi1.view.friendzone.FriendNearActivity;
import com.zc.tanchi1.view.shop.KitchenActivity;
import com.zc.tanchi1.view.friendzone.ActivityFriendBaseData;
import com.zc.tanchi1.view.friendzone.ActivityFriendzonePersonalInfo;
import com.zc.tanchi1.view.friendzone.ActivityFriendzonePostDetail;
import com.zc.tanchi1.view.friendzone.ActivityFriendzoneSetting;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.friendzone.ActivityFriendzoneAddressBook;
import com.zc.tanchi1.v2.view.post.LabelActivity;
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.v2.view.post.PostMainActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Posts and people: feeds, circles, search, post detail, labels, spaces, follows, friends. */
@SuppressWarnings("unchecked")
public class PostsJobsTest extends ServerTest {

	@Test
	public void job27_postsTabDiscoverSubscribedLikeAndFavourite() throws Exception {
		logIn("13800000004");
		final PostMainActivity posts = tab("post");
		final ListView list = ((PullToRefreshListView) posts.findViewById(R.id.lv_post)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// 发现: the public posts, newest first (post 5 is for friends only)
		assertEquals("小店新推出麦虾，欢迎来尝！", item(list, 1).get("content"));
		assertEquals(5, list.getAdapter().getCount() - 1);

		// like post 2 and put it in the 吃单
		list.getAdapter().getView(rowOf(list, "2"), null, list).findViewById(R.id.ll_fav).performClick();
		waitFor(() -> "1".equals(item(list, rowOf(list, "2")).get("islove")));
		assertTrue(rel("lovepost", "4", "2"));
		list.getAdapter().getView(rowOf(list, "2"), null, list).findViewById(R.id.ll_chidan).performClick();
		waitFor(() -> "1".equals(item(list, rowOf(list, "2")).get("iseatbill")));
		assertTrue(rel("favpost", "4", "2"));
		// a second tap takes the like back
		list.getAdapter().getView(rowOf(list, "2"), null, list).findViewById(R.id.ll_fav).performClick();
		waitFor(() -> "0".equals(item(list, rowOf(list, "2")).get("islove")));
		assertFalse(rel("lovepost", "4", "2"));

		// 订阅: posts of my friends, the members I follow and mine (post 3's author is none)
		((View) posts.findViewById(R.id.v_1).getParent()).performClick();
		waitFor(() -> rowOf(list, "5") > 0);
		assertEquals(-1, rowOf(list, "3"));

		// a tap on a row opens its detail
		list.performItemClick(null, rowOf(list, "5"), 0);
		opens(posts, PostDetailV2Activity.class);
		assertEquals("5", "" + DataCenter.getInstance().getPostMap().get("id"));

		// more than one page of 发现: a pull down reloads page 1, a pull up adds page 2, each post once
		addOldPosts(20);
		((View) posts.findViewById(R.id.v_2).getParent()).performClick();
		PullToRefreshListView pull = (PullToRefreshListView) posts.findViewById(R.id.lv_post);
		pull(pull, false);
		waitFor(() -> list.getAdapter().getCount() - 1 == 20);
		pull(pull, true);
		waitFor(() -> list.getAdapter().getCount() - 1 > 20);
		assertEquals(25, list.getAdapter().getCount() - 1);
		assertEquals("old 19", item(list, 25).get("content"));
	}

	@Test
	public void job28_categoryCirclesInListAndGrid() throws Exception {
		final FicationActivity circle = tab("circle");
		final FicationFragment newest = FicationFragment.getInstance();
		// 最新: every public post, as pictures
		waitFor(() -> items(newest, R.id.list) == 5);
		// the other view: cards with the text
		circle.findViewById(R.id.icon_category).performClick();
		assertEquals(5, items(newest, R.id.list1));
		assertTrue(shows(newest.getView().findViewById(R.id.list1), "今早刚到港的鲳鱼"));
		circle.findViewById(R.id.icon_category1).performClick();

		// more than one page: a pull down reloads page 1, a pull up adds page 2
		addOldPosts(20);
		swipe((ViewGroup) newest.getView().findViewById(R.id.swipyrefreshlayout), false);
		waitFor(() -> items(newest, R.id.list) == 20);
		swipe((ViewGroup) newest.getView().findViewById(R.id.swipyrefreshlayout), true);
		waitFor(() -> items(newest, R.id.list) > 20);
		assertEquals(25, items(newest, R.id.list));

		// another circle: 海鲜 (label 20) holds post 3; a tap opens it
		((ViewPager) circle.findViewById(R.id.view_pager)).setCurrentItem(4);
		final FicationFragment4 seafood = FicationFragment4.getInstance();
		waitFor(() -> items(seafood, R.id.list) == 1);
		column(seafood, R.id.list).getChildAt(0).performClick();
		opens(circle, PostDetailV2Activity.class);
		assertEquals("3", "" + DataCenter.getInstance().getPostMap().get("id"));
	}

	@Test
	public void job29_searchPostsAndPeopleWithHistory() throws Exception {
		FicationActivity circle = tab("circle");
		circle.findViewById(R.id.rel_search).performClick();
		final FicationSearchActivity search = start(opens(circle, FicationSearchActivity.class));
		final ListView postList = (ListView) search.findViewById(R.id.listView1);
		final ListView userList = (ListView) search.findViewById(R.id.listView2);
		// hot posts and members first
		assertEquals(5, postList.getAdapter().getCount());
		assertEquals(5, userList.getAdapter().getCount());

		// posts with 鲳鱼
		EditText et = (EditText) search.findViewById(R.id.et_search);
		et.requestFocus();
		shadowOf(search).setCurrentFocus(et);
		et.setText("鲳鱼");
		enter(et);
		waitFor(() -> postList.getAdapter().getCount() == 1);
		assertTrue(shows(postList.getAdapter().getView(0, null, postList), "今早刚到港的鲳鱼"));
		// the term is kept: typing again offers it
		et.setText("鲳");
		ListView history = (ListView) search.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, search.findViewById(R.id.llstory).getVisibility());
		assertTrue(shows(history.getAdapter().getView(0, null, history), "鲳鱼"));
		// a found post opens
		postList.performItemClick(null, 0, 0);
		opens(search, PostDetailV2Activity.class);
		assertEquals("3", "" + DataCenter.getInstance().getPostMap().get("id"));

		// an empty search: the server asks for a keyword
		et.setText("");
		enter(et);
		waitFor(() -> "请输入关键字".equals(ShadowToast.getTextOfLatestToast()));

		// people: 阿美, whose space opens
		search.findViewById(R.id.ll).performClick();
		popup().getContentView().findViewById(R.id.tv_kit).performClick();
		et.setText("阿美");
		enter(et);
		waitFor(() -> userList.getAdapter().getCount() == 1);
		assertEquals(View.GONE, search.findViewById(R.id.llpost).getVisibility());
		userList.performItemClick(null, 0, 0);
		opens(search, MySpaceActivity.class);
	}

	@Test
	public void job30_postDetailLikeFavouriteCommentReplyDeleteFollowShareLabel() throws Exception {
		logIn("13800000004");
		// 椒江妹子 (member 5) has commented on her post 2
		rows("comments").add(map("id", "10", "postid", "2", "mid", "5", "remid", "0", "content", "来尝尝",
				"addtime", "2016-05-03 19:00:00"));
		final PostMainActivity posts = tab("post");
		final ListView list = ((PullToRefreshListView) posts.findViewById(R.id.lv_post)).getRefreshableView();
		waitFor(() -> rowOf(list, "2") > 0);
		list.performItemClick(null, rowOf(list, "2"), 0);
		final PostDetailV2Activity detail = start(opens(posts, PostDetailV2Activity.class));
		final ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.lv_comment)).getRefreshableView();
		assertTrue(shows(detail.getWindow().getDecorView(), "阿美家的番茄炒蛋"));

		// like, favourite (吃单), follow and unfollow the author
		detail.findViewById(R.id.ll_fav).performClick();
		waitFor(() -> "1".equals(((TextView) detail.findViewById(R.id.tv_fav_count)).getText().toString()));
		assertTrue(rel("lovepost", "4", "2"));
		detail.findViewById(R.id.ll_chidan).performClick();
		waitFor(() -> detail.findViewById(R.id.tv_chidan1).getVisibility() == View.VISIBLE);
		assertTrue(rel("favpost", "4", "2"));
		detail.findViewById(R.id.tv_follow).performClick();
		waitFor(() -> detail.findViewById(R.id.tv_followed).getVisibility() == View.VISIBLE);
		assertTrue(rel("follow", "4", "5"));
		detail.findViewById(R.id.tv_followed).performClick();
		waitFor(() -> detail.findViewById(R.id.tv_follow).getVisibility() == View.VISIBLE);
		assertFalse(rel("follow", "4", "5"));

		// comment: an empty one only asks for text, then one is sent
		detail.findViewById(R.id.rl_comment).performClick();
		popup().getContentView().findViewById(R.id.bn_send).performClick();
		assertEquals("请输入评论！", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.rl_comment).performClick();
		((EditText) popup().getContentView().findViewById(R.id.et_comment)).setText("看着就香");
		popup().getContentView().findViewById(R.id.bn_send).performClick();
		waitFor(() -> comment("看着就香") != null);
		waitFor(() -> comments.getAdapter().getCount() == 4);
		// reply to her comment
		View hers = comments.getAdapter().getView(rowOf(comments, "10"), null, comments);
		hers.findViewById(R.id.rl_item).performClick();
		((EditText) popup().getContentView().findViewById(R.id.et_comment)).setText("谢谢推荐");
		popup().getContentView().findViewById(R.id.bn_send).performClick();
		waitFor(() -> comment("谢谢推荐") != null);
		assertEquals("2", comment("谢谢推荐").get("postid"));
		assertEquals("5", comment("谢谢推荐").get("remid"));
		waitFor(() -> comments.getAdapter().getCount() == 5);
		assertTrue(shows(comments.getAdapter().getView(4, null, comments), "回复 椒江妹子 : 谢谢推荐"));
		// my own comment: a tap offers to delete it
		String mine = "" + comment("看着就香").get("id");
		comments.getAdapter().getView(rowOf(comments, mine), null, comments).findViewById(R.id.rl_item).performClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.textview_two_prompt_ok).performClick();
		waitFor(() -> comment("看着就香") == null);

		// share: the post's text and link go to the share board
		detail.findViewById(R.id.ll_share).performClick();
		assertTrue(shared(detail).contains("阿美家的番茄炒蛋") && shared(detail).contains("/id/2"));

		// a label opens the posts of that label
		ViewGroup labels = (ViewGroup) detail.findViewById(R.id.ll_lable);
		assertTrue(shows(labels, "家常菜"));
		labels.getChildAt(0).performClick();
		opens(detail, LabelActivity.class);

		// delete my own post 1 from its detail's menu
		list.performItemClick(null, rowOf(list, "1"), 0);
		final PostDetailV2Activity own = start(opens(posts, PostDetailV2Activity.class));
		own.findViewById(R.id.tv_dian).performClick();
		popup().getContentView().findViewById(R.id.tv_kit).performClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.textview_two_prompt_ok).performClick();
		waitFor(() -> own.isFinishing());
		assertEquals(-1, rowOf(list, "1"));
		assertTrue(table("posts", "id", "1").isEmpty());
	}

	@Test
	public void job31_postsOfOneLabel() throws Exception {
		logIn("13800000004");
		final PostMainActivity posts = tab("post");
		final ListView list = ((PullToRefreshListView) posts.findViewById(R.id.lv_post)).getRefreshableView();
		waitFor(() -> rowOf(list, "2") > 0);
		list.performItemClick(null, rowOf(list, "2"), 0);
		final PostDetailV2Activity detail = start(opens(posts, PostDetailV2Activity.class));
		((ViewGroup) detail.findViewById(R.id.ll_lable)).getChildAt(0).performClick();
		final LabelActivity label = start(opens(detail, LabelActivity.class));
		// 家常菜: posts 4 and 2
		assertTrue(shows(label.findViewById(R.id.tv_title), "家常菜"));
		final RecyclerView grid = (RecyclerView) label.findViewById(R.id.lv_post);
		assertEquals(2, grid.getAdapter().getItemCount());
		assertTrue(shows(grid, "记录每天做的家常菜") && shows(grid, "阿美家的番茄炒蛋"));
		// like post 4 (already liked by 椒江妹子)
		grid.getChildAt(0).findViewById(R.id.ll_zan).performClick();
		waitFor(() -> shows(grid.getChildAt(0), "2"));
		assertTrue(rel("lovepost", "4", "4"));
		// a post opens
		grid.getChildAt(1).performClick();
		opens(label, PostDetailV2Activity.class);
		assertEquals("2", "" + DataCenter.getInstance().getPostMap().get("id"));
	}

	@Test
	public void job33_spacesOwnAndAnothersFollowAndUnfollow() throws Exception {
		logIn("13800000004");
		final ActivityPersonal mine = tab("mine");
		// my own space: my posts by day, no follow button
		click(mine, "handle_myspace");
		MySpaceActivity own = start(opens(mine, MySpaceActivity.class));
		assertTrue(shows(own.findViewById(R.id.tv_user_name), "吃货小张"));
		assertEquals(View.GONE, own.findViewById(R.id.tv_follow).getVisibility());
		ListView days = ((PullToRefreshListView) own.findViewById(R.id.lv_post)).getRefreshableView();
		assertEquals(2, days.getAdapter().getCount() - 2);

		// 阿美's space, from the members I follow
		click(mine, "handle_myfollow");
		final MyFollowActivity follows = start(opens(mine, MyFollowActivity.class));
		ListView list = ((PullToRefreshListView) follows.findViewById(R.id.lv_post)).getRefreshableView();
		list.getAdapter().getView(rowOf(list, "7"), null, list).findViewById(R.id.rl_item).performClick();
		final MySpaceActivity hers = start(opens(follows, MySpaceActivity.class));
		final TextView follow = (TextView) hers.findViewById(R.id.tv_follow);
		assertTrue(shows(hers.findViewById(R.id.tv_user_name), "阿美"));
		// she follows nobody
		assertEquals("0", ((TextView) hers.findViewById(R.id.tv_follow_count)).getText().toString());
		assertEquals("已关注", follow.getText().toString());
		follow.performClick();
		waitFor(() -> "关注".equals(follow.getText().toString()));
		assertFalse(rel("follow", "4", "2"));
		follow.performClick();
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		assertTrue(rel("follow", "4", "2"));
	}

	@Test
	public void job34_myFollowsAndMyFans() throws Exception {
		logIn("13800000004");
		// 椒江妹子 follows me too
		rows("rels").add(map("id", "50", "type", "follow", "mid", "5", "itemid", "4", "shopid", "",
				"addtime", "2016-05-01 12:00:00", "seen", "2016-05-01 12:00:00"));
		final ActivityPersonal mine = tab("mine");
		click(mine, "handle_myfollow");
		MyFollowActivity follows = start(opens(mine, MyFollowActivity.class));
		final ListView list = ((PullToRefreshListView) follows.findViewById(R.id.lv_post)).getRefreshableView();
		assertEquals(2, list.getAdapter().getCount() - 2);
		assertTrue(shows(list.getAdapter().getView(rowOf(list, "5"), null, list), "小林厨娘"));
		// stop following 小林厨娘
		list.getAdapter().getView(rowOf(list, "5"), null, list).findViewById(R.id.delete).performClick();
		waitFor(() -> rowOf(list, "5") == -1);
		assertFalse(rel("follow", "4", "1"));
		assertTrue(rel("follow", "4", "2"));
		// pulling up at the end asks for the next page, which holds nothing more
		pull((PullToRefreshListView) follows.findViewById(R.id.lv_post), true);
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount() - 2);

		// my fans of that day: 小林厨娘 and 椒江妹子; one opens her space
		click(mine, "handle_myfans");
		final MyFansActivity fans = start(opens(mine, MyFansActivity.class));
		ListView days = ((PullToRefreshListView) fans.findViewById(R.id.lv_post)).getRefreshableView();
		assertEquals(1, days.getAdapter().getCount() - 2);
		GridView faces = (GridView) days.getAdapter().getView(2, null, days).findViewById(R.id.gv_photo);
		assertEquals(2, faces.getAdapter().getCount());
		View her = faces.getAdapter().getView(0, null, faces);
		assertTrue(shows(her, "椒江妹子"));
		her.findViewById(R.id.iv_cover).performClick();
		opens(fans, MySpaceActivity.class);
	}

	@Test
	public void job35_findPeopleToFollowWithThePhonesContacts() throws Exception {
		logIn("13800000004");
		// the phone's contacts: 老王 and 椒江妹子 are members, 张三 is not
		contacts("1", "老王", "13800000003", "2", "椒江妹子", "138 0000 0005", "3", "张三", "13900000000");

		final ActivityPersonal mine = tab("mine");
		click(mine, "handle_myfollow");
		final MyFollowActivity follows = start(opens(mine, MyFollowActivity.class));
		click(follows, "handle_addfollow");
		final MyAddFollowActivity add = start(opens(follows, MyAddFollowActivity.class));
		// recommended: the members I do not follow yet (老王 and 椒江妹子); follow 老王
		final ListView list = ((PullToRefreshListView) add.findViewById(R.id.lv_post)).getRefreshableView();
		assertEquals(2, list.getAdapter().getCount() - 1);
		View wang = list.getAdapter().getView(rowOf(list, "3"), null, list);
		assertTrue(shows(wang, "老王"));
		wang.findViewById(R.id.tv_follow).performClick();
		waitFor(() -> rel("follow", "4", "3"));

		// the phone's contacts go to the server: members first, 椒江妹子 still to follow, 张三 to invite
		click(add, "handle_newfriend_book");
		final ActivityFriendzoneAddressBook book = start(opens(add, ActivityFriendzoneAddressBook.class));
		final ListView contacts = (ListView) book.findViewById(R.id.lv_post);
		waitFor(() -> shows(book.findViewById(R.id.tv_friend_count), "共3通讯录好友"));
		assertEquals(3, contacts.getAdapter().getCount());
		assertTrue(shows(contacts.getAdapter().getView(0, null, contacts), "已关注"));
		assertTrue(shows(contacts.getAdapter().getView(1, null, contacts), "关注"));
		View zhang = contacts.getAdapter().getView(2, null, contacts);
		assertTrue(shows(zhang, "邀请") && shows(zhang, "张三"));
		// a member's row opens her space
		contacts.performItemClick(null, 1, 1);
		assertEquals("5", "" + ((Map<?, ?>) opens(book, MySpaceActivity.class).getSerializableExtra("DATA")).get("id"));
		// follow all of them that are members
		click(book, "handle_followall");
		waitFor(() -> rel("follow", "4", "5"));

		// a number changed on the phone goes to the server when the page opens again
		contacts("1", "老王", "13800000003", "2", "椒江妹子", "138 0000 0005", "3", "张三", "13900000001");
		click(add, "handle_newfriend_book");
		start(opens(add, ActivityFriendzoneAddressBook.class));
		waitFor(() -> "13900000001".equals(table("addressbook", "mid", "4", "rid", "3").get(0).get("tel")));
	}

	@Test
	public void job36_oldPostDetailFromTheHomeFeed() throws Exception {
		logIn("13800000004");
		rows("comments").add(map("id", "10", "postid", "2", "mid", "5", "remid", "0", "content", "来尝尝",
				"addtime", "2016-05-03 19:00:00"));
		DataCenter.getInstance().setHomeList(null);
		final HomeActivity home = tab("home");
		final ListView feed = (ListView) home.findViewById(R.id.list);
		waitFor(() -> rowOf(feed, "2") >= 0);
		feed.performItemClick(null, rowOf(feed, "2"), 0);
		final ActivityFriendzonePostDetail detail = start(opens(home, ActivityFriendzonePostDetail.class));
		final ListView one = (ListView) detail.findViewById(R.id.lv_post);
		assertTrue(shows(row(one), "阿美家的番茄炒蛋"));

		// like
		row(one).findViewById(R.id.iv_fav).performClick();
		waitFor(() -> "1".equals(item(one, 0).get("islove")));
		assertTrue(rel("lovepost", "4", "2"));
		// comment: an empty one only asks for text, then one is sent
		row(one).findViewById(R.id.iv_comment).performClick();
		popup().getContentView().findViewById(R.id.bn_send).performClick();
		assertEquals("请输入评论！", ShadowToast.getTextOfLatestToast());
		row(one).findViewById(R.id.iv_comment).performClick();
		((EditText) popup().getContentView().findViewById(R.id.et_comment)).setText("看着就香");
		popup().getContentView().findViewById(R.id.bn_send).performClick();
		waitFor(() -> comment("看着就香") != null && listed(row(one), "看着就香"));
		// reply to 椒江妹子's comment
		ListView comments = (ListView) row(one).findViewById(R.id.lv_post);
		comments.getAdapter().getView(rowOf(comments, "10"), null, comments).findViewById(R.id.rl_item).performClick();
		((EditText) popup().getContentView().findViewById(R.id.et_comment)).setText("谢谢推荐");
		popup().getContentView().findViewById(R.id.bn_send).performClick();
		waitFor(() -> comment("谢谢推荐") != null);
		assertEquals("2", comment("谢谢推荐").get("postid"));
		assertEquals("5", comment("谢谢推荐").get("remid"));
		// delete my comment
		waitFor(() -> listed(row(one), "谢谢推荐"));
		comments = (ListView) row(one).findViewById(R.id.lv_post);
		String mine = "" + comment("看着就香").get("id");
		comments.getAdapter().getView(rowOf(comments, mine), null, comments).findViewById(R.id.rl_item).performClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.textview_two_prompt_ok).performClick();
		waitFor(() -> comment("看着就香") == null);
	}

	@Test
	public void job37_anotherMembersProfileKitchenFriendRequestSettingsEatMap() throws Exception {
		logIn("13800000004");
		// 小林厨娘 (member 1, kitchen 1) has a second post
		rows("posts").add(map("id", "7", "mid", "1", "typeid", "0", "classid", "3", "gid", "1", "content", "麦虾卖完了",
				"addtime", "2016-05-08 11:00:00", "photos", Arrays.asList(map("file", "post2.png")),
				"labels", new ArrayList<Object>(), "artinfo", new ArrayList<Object>()));
		DataCenter.getInstance().setHomeList(null);
		final HomeActivity home = tab("home");
		final ListView feed = (ListView) home.findViewById(R.id.list);
		waitFor(() -> rowOf(feed, "6") >= 0);

		// her name on her post opens her profile: her posts, her kitchen, a friend request
		final ActivityFriendzonePersonalInfo lin = profile(home, feed, "6");
		ListView posts = ((PullToRefreshListView) lin.findViewById(R.id.lv_list)).getRefreshableView();
		assertEquals(2, posts.getAdapter().getCount() - 2);
		click(lin, "handle_kitchen");
		opens(lin, KitchenActivity.class);
		click(lin, "handle_add");
		ActivityFriendAddRequest request = start(opens(lin, ActivityFriendAddRequest.class));
		((EditText) request.findViewById(R.id.et_content)).setText("我是小张");
		click(request, "handle_send");
		waitFor(() -> !table("friends", "mid", "4", "fmid", "1", "state", "0", "content", "我是小张").isEmpty());
		// her data with the photos of her posts
		click(lin, "handle_personalinfo");
		ActivityFriendBaseData data = start(opens(lin, ActivityFriendBaseData.class));
		assertEquals(2, ((GridView) data.findViewById(R.id.ll_photo)).getAdapter().getCount());

		// my friend 椒江妹子: what she may see of mine, and her eat map
		final ActivityFriendzonePersonalInfo mei = profile(home, feed, "2");
		click(mei, "handle_personalinfo");
		final ActivityFriendBaseData her = start(opens(mei, ActivityFriendBaseData.class));
		assertEquals("女", ((TextView) her.findViewById(R.id.tv_sex)).getText().toString());
		click(her, "handle_setting");
		ActivityFriendzoneSetting setting = start(opens(her, ActivityFriendzoneSetting.class));
		click(setting, "handle_noviewme");
		waitFor(() -> !table("friendset", "mid", "4", "fmid", "5", "noviewme", "1").isEmpty());
		mei.findViewById(R.id.iv_eat_record).performClick();
		popup().getContentView().findViewById(R.id.tv_eat).performClick();
		DataCenter.getInstance().setMyfriendnearmap(null);
		Intent map = opens(mei, FriendNearActivity.class);
		assertEquals("5", map.getStringExtra("fid"));
		start(map);
		// her located post in the map's box
		waitFor(() -> DataCenter.getInstance().getMyfriendnearmap() != null);
		assertEquals(1, DataCenter.getInstance().getMyfriendnearmap().size());
	}

	@Test
	public void job57_oldFriendZoneHomeMessagesAndFriends() throws Exception {
		logIn("13800000004");
		// 椒江妹子 commented on my friends-only post: one friend-zone message for me
		rows("zonemsgs").add(map("id", "1", "tomid", "4", "frommid", "5", "typeid", "3", "postid", "5",
				"content", "好想去", "addtime", "2016-05-07 10:00:00", "isread", "0", "msgfrom", "2"));
		// the first page, as the host loads it before showing the friend zone
		DataCenter.getInstance().setFrimap((Map<String, Object>) data("friend.php", "page", "1", "pagesize", "20"));
		Robolectric.buildActivity(MainTabActivity.class).setup();
		final ActivityFriendzoneHome zone = Robolectric.buildActivity(ActivityFriendzoneHome.class).setup().get();
		ListView posts = ((PullToRefreshListView) zone.findViewById(R.id.lv_post)).getRefreshableView();
		assertEquals(5, posts.getAdapter().getCount() - 2);
		assertTrue(shows(zone.getWindow().getDecorView(), "吃货小张"));

		// messages: none on the square (only a note), one in the friend zone
		click(zone, "handle_ground_msg");
		assertEquals("广场消息暂无更新！", ShadowToast.getTextOfLatestToast());
		click(zone, "handle_zone_msg");
		ActivityFriendzoneMessage messages = start(opens(zone, ActivityFriendzoneMessage.class));
		ListView list = (ListView) messages.findViewById(R.id.lv_post);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(shows(list.getAdapter().getView(0, null, list), "好想去"));

		// my friends: 椒江妹子, whose zone opens
		click(zone, "handle_friendlist");
		final ActivityFriendList friends = start(opens(zone, ActivityFriendList.class));
		ListView people = (ListView) friends.findViewById(R.id.lv_friend);
		assertEquals(1, people.getAdapter().getCount());
		assertTrue(shows(people.getAdapter().getView(0, null, people), "椒江妹子"));
		people.performItemClick(null, 0, 0);
		opens(friends, ActivityFriendzonePersonalInfo.class);
	}

	@Test
	public void job58_moodOrFoodPostFromHome() throws Exception {
		logIn("13800000004");
		final HomeActivity home = tab("home");
		home.findViewById(R.id.iv_send).performClick();
		// 发布美食
		((ViewGroup) popup().getContentView()).getChildAt(1).performClick();
		final ReleaseActivity release = start(opens(home, ReleaseActivity.class));
		assertTrue(shows(release.findViewById(R.id.title), "发布美食"));
		// nothing written yet: only a note
		release.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入发布信息", ShadowToast.getTextOfLatestToast());

		// the dish
		release.findViewById(R.id.kitname).performClick();
		final ChoseFoodAvtivity chose = start(opens(release, ChoseFoodAvtivity.class));
		GridView dishes = ((PullToRefreshGridView) chose.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(dishes.getAdapter().getCount() > 1);
		Map<?, ?> dish = (Map<?, ?>) dishes.getAdapter().getItem(1);
		dishes.performItemClick(null, 1, 0);
		assertTrue(chose.isFinishing());
		assertTrue(shows(release.findViewById(R.id.shopname), dish.get("shopname") + " | " + dish.get("name")));

		// send it
		((EditText) release.findViewById(R.id.et_edit)).setText("今天的饭菜真香");
		release.findViewById(R.id.btn_send).performClick();
		waitFor(() -> release.isFinishing());
		assertFalse(table("posts", "content", "今天的饭菜真香", "classid", "1", "foodid", "" + dish.get("id")).isEmpty());
	}

	@Test
	public void job59_addOrSearchAFriendByMobile() throws Exception {
		logIn("13800000004");
		// the add-friend screen with my friend requests (阿美 asked), as its host opens it
		Map<?, ?> mine = (Map<?, ?>) data("myfriend.php");
		ArrayList<User> requests = CommonResponse.getResponseFromJson("{}").getDataFromJson(
				new TypeToken<ArrayList<User>>() {}.getType(), mine.get("request"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFriendzoneAdd.class);
		intent.putExtra("DATA", requests);
		ActivityFriendzoneAdd add = start(intent);
		final ListView asked = (ListView) add.findViewById(R.id.lv_post);
		assertEquals(1, asked.getAdapter().getCount());
		assertTrue(shows(asked.getAdapter().getView(0, null, asked), "阿美"));
		asked.getAdapter().getView(0, null, asked).findViewById(R.id.rl_order1).performClick();
		waitFor(() -> asked.getAdapter().getCount() == 0);
		assertFalse(table("friends", "mid", "4", "fmid", "2", "state", "1").isEmpty());
		// a search by mobile there
		final EditText number = (EditText) add.findViewById(R.id.search_view);
		final ListView found = (ListView) add.findViewById(R.id.lv_list);
		number.setText("13800000001");
		number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> found.getAdapter().getCount() == 1);
		assertTrue(shows(found.getAdapter().getView(0, null, found), "小林厨娘"));

		// the search screen: an empty number only brings a note, 老王's number finds him
		final ActivityFriendzoneSearch search = Robolectric.buildActivity(ActivityFriendzoneSearch.class).setup().get();
		final TextView field = (TextView) search.findViewById(R.id.search_view);
		final ListView result = (ListView) search.findViewById(R.id.lv_list);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> "请输入手机号或昵称".equals(ShadowToast.getTextOfLatestToast()));
		field.setText("13800000003");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> result.getAdapter().getCount() == 1);
		// his data opens, from which a friend request can be sent
		result.getAdapter().getView(0, null, result).findViewById(R.id.rl_item).performClick();
		opens(search, ActivityFriendBaseData.class);
	}

	// ---- helpers

	/** Waits until the app starts the screen (passing over others it started) and returns its Intent. */
	static Intent opens(final Activity from, final Class<?> screen) {
		waitFor(() -> {
			String c = lastStarted(from);
			if (c != null && !c.equals(screen.getName())) {
				next(from);
				return false;
			}
			return c != null;
		});
		return next(from);
	}

	/** The data of an endpoint's reply for the logged-in member (as a host screen loads it). */
	static Object data(String method, String... kv) throws Exception {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("session_mid", UserInstance.session_mid);
		params.put("session_mtoken", UserInstance.session_mtoken);
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		return CommonResponse.getResponseFromJson(api.CallApi(method, params)).getData();
	}

	/** The friend-zone profile of a post's author, opened from the post's old detail. */
	static ActivityFriendzonePersonalInfo profile(final HomeActivity home, ListView feed, String post) throws Exception {
		feed.performItemClick(null, rowOf(feed, post), 0);
		final ActivityFriendzonePostDetail detail = start(opens(home, ActivityFriendzonePostDetail.class));
		row((ListView) detail.findViewById(R.id.lv_post)).findViewById(R.id.rl_logo).performClick();
		return start(opens(detail, ActivityFriendzonePersonalInfo.class));
	}

	/** True when the post row's comment list holds the comment. */
	static boolean listed(View row, String content) {
		ListAdapter a = ((ListView) row.findViewById(R.id.lv_post)).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (content.equals(((Map<?, ?>) a.getItem(i)).get("content"))) {
				return true;
			}
		}
		return false;
	}

	static View row(ListView list) {
		return list.getAdapter().getView(0, null, list);
	}

	/** Clicks the view whose android:onClick names the handler. */
	static void click(Activity a, String handler) throws Exception {
		View v = declared(a.getWindow().getDecorView(), handler);
		assertTrue(handler, v != null);
		v.performClick();
	}

	static View declared(View v, String handler) throws Exception {
		View.OnClickListener l = shadowOf(v).getOnClickListener();
		if (l != null && l.getClass().getName().endsWith("DeclaredOnClickListener")) {
			Field f = l.getClass().getDeclaredField("mMethodName");
			f.setAccessible(true);
			if (handler.equals(f.get(l))) {
				return v;
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = declared(((ViewGroup) v).getChildAt(i), handler);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Puts contacts (id, name, number, ...) into the device's contacts provider. */
	static void contacts(final String... rows) {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Contacts.rows = rows;
	}

	/** The device's contacts provider: the phone numbers of the contacts. */
	public static class Contacts extends ContentProvider {
		static String[] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
			for (int i = 0; i < rows.length; i += 3) {
				c.addRow(new Object[] {rows[i], rows[i + 1], rows[i + 2]});
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The stored comment with the text, or null. */
	static Map<String, Object> comment(String content) {
		List<Map<String, Object>> l = table("comments", "content", content);
		return l.isEmpty() ? null : l.get(0);
	}

	/** What the post detail handed to the share service. */
	static String shared(Activity detail) throws Exception {
		Field f = PostDetailV2Activity.class.getDeclaredField("mController");
		f.setAccessible(true);
		Field c = UMSocialService.class.getDeclaredField("shareContent");
		c.setAccessible(true);
		return "" + c.get(f.get(detail));
	}

	static void enter(View v) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Items shown by a circle page's list (R.id.list pictures, R.id.list1 cards). */
	static int items(Fragment page, int list) {
		return page.getView() == null ? -1 : column(page, list).getChildCount();
	}

	static ViewGroup column(Fragment page, int list) {
		return (ViewGroup) ((ViewGroup) page.getView().findViewById(list)).getChildAt(0);
	}

	/** A swipe on a SwipyRefreshLayout: down from the top (refresh) or up at the bottom (more). */
	static void swipe(ViewGroup v, boolean up) {
		// the spinner of the last refresh goes after a second; at the bottom for more
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		if (up) {
			ScrollView list = (ScrollView) v.getChildAt(1);
			list.scrollTo(0, list.getChildAt(0).getHeight());
		}
		float from = up ? 1000 : 0, start = up ? 900 : 100, to = up ? 0 : 1000;
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, from, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, start, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, to, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, to, 0));
	}

	/** Adds n public posts of member 3, older than the seed's. */
	static void addOldPosts(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			rows("posts").add(0, map("id", "" + (100 + i), "mid", "3", "typeid", "0", "classid", "3", "gid", "1",
					"content", "old " + i, "addtime", "2016-04-01 10:00:00", "photos", Arrays.asList(map("file", "post1.png")),
					"labels", new ArrayList<Object>(), "artinfo", new ArrayList<Object>()));
		}
	}

	/** The app's start (MainTabActivity) and the page of one of its tabs. */
	static <T extends Activity> T tab(String tag) throws Exception {
		return start(tabPage(Robolectric.buildActivity(MainTabActivity.class).setup().get(), tag));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> item(ListView list, int position) {
		return (Map<String, Object>) list.getAdapter().getItem(position);
	}

	/** A pull on the list: down from the top (refresh) or up from the bottom (more). */
	static void pull(PullToRefreshListView v, boolean up) {
		if (up) {
			// scrolled to the end first
			v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			v.getRefreshableView().scrollListBy(10000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		float from = up ? 1000 : 0, to = up ? 0 : 1000;
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, from, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, to, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, to, 0));
	}

	/** The list position of the post with the id, -1 when not listed. */
	static int rowOf(ListView list, String id) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof Map && id.equals("" + ((Map<?, ?>) o).get("id"))) {
				return i;
			}
		}
		return -1;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The live rows of a table of the stand-in server (to add rows a test needs). */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(String table) throws Exception {
		Field f = StubServer.class.getDeclaredField("store");
		f.setAccessible(true);
		Object store = f.get(server);
		Field t = store.getClass().getDeclaredField("tables");
		t.setAccessible(true);
		return ((Map<String, List<Map<String, Object>>>) t.get(store)).get(table);
	}

	/** True when the server holds the relation (type) from member mid to item. */
	static boolean rel(String type, String mid, String itemid) {
		return !table("rels", "type", type, "mid", mid, "itemid", itemid).isEmpty();
	}
}
