/*
 * Sends the app's own server tasks, with the key/value pairs its screens build, straight through
 * task(id, pairs...) and checks the responses. The tests cover feeds, likes, comments, follows,
 * collects, deletes, searches and paging by cursor and by offset. Most requests carry AppData.UID,
 * which changes with every login or signIn. Each helper therefore acts as whoever signed in last,
 * and the order of logins within a test decides who likes, follows or deletes what. uniq keeps
 * user and name strings distinct, because the server's data persists across tests.
 */
package com.dorrovik.pose.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.Comment;
import com.dorrovik.pose.model.Message2;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.util.HttpUtil;
import com.dorrovik.pose.util.SharePreferenceUtil;

import org.apache.http.util.EntityUtils;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The app's own calls, with the pairs its screens build, against the stub server. */
public class ThreadManagerTest extends AppTestBase {
	/**
	 * Counter for uniq. Together with nanoTime it makes each generated string distinct within the
	 * run.
	 */
	private static int seq;

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(int task, String... kv) {
		ResponseBean<Object> r = task(task, kv);
		assertEquals(r.getMsg(), 0, r.getError());
		return (List<T>) r.getData();
	}

	/** LoginActivity's task 28 as the QQ path sends it; makes the user AppData.UID. */
	private static User login(String openId, String name) {
		// head_pic is built from openId, so each user gets a distinct avatar link.
		ResponseBean<Object> r = task(28, "g", "Api", "m", "User", "a", "login", "name", name, "head_pic",
				"http://q.example/" + openId, "third_type", "qq", "third_id", openId);
		User u = (User) r.getData();
		// Checks that login made this user the current AppData.UID, which the later helpers rely
		// on.
		assertEquals(u.getId(), AppData.UID);
		return u;
	}

	/** Publishes as ShareActivity does; the photo domain serves the uploaded bytes. */
	private static long share(String content, String tag) throws Exception {
		long pid = publish(content, tag);
		// Fetches big.jpg under the photo's pic_url and compares it byte for byte with the
		// uploaded data.
		assertArrayEquals(uploaded, EntityUtils.toByteArray(HttpUtil.exeRequest(info(pid, AppData.UID).getPic_url() + "/big.jpg")));
		return pid;
	}

	/**
	 * Adds a photo row that reuses an existing pic_url without uploading new bytes. The returned
	 * data is the new photo id as a Long.
	 */
	private static long post(String link, String content, String tids) {
		ResponseBean<Object> r = task(24, "g", "Api", "m", "Photo", "a", "upload", "pic_url", link,
				"pic_content", content, "tids", tids, "uid", AppData.UID, "original_pid", "0");
		assertEquals(0, r.getError());
		return (Long) r.getData();
	}

	private static Photo info(long pid, String owner) {
		// The owner goes in as uid and the viewer in as myuid, so fields such as is_zan refer to
		// the viewer.
		return (Photo) task(51, "g", "Api", "m", "Photo", "a", "info", "pid", String.valueOf(pid), "uid", owner,
				"myuid", AppData.UID).getData();
	}

	private static ResponseBean<Object> like(long pid, int task) {
		// Task 37 sends opt "1"; any other task id sends "2", and the tests use 38 for that.
		return task(task, "g", "Api", "m", "Photo", "a", "optGood", "uid", AppData.UID, "pid", String.valueOf(pid),
				"opt", task == 37 ? "1" : "2");
	}

	private static ResponseBean<Object> comment(long pid, String owner, String content) {
		// Unlike the other helpers, this task sends no g, m or a pairs.
		return task(11, "pid", String.valueOf(pid), "uid", owner, "myuid", AppData.UID, "content", content);
	}

	private static ResponseBean<Object> follow(String fid) {
		return task(20, "g", "Api", "m", "Follow", "a", "addFollowed", "fids", fid, "uid", AppData.UID);
	}

	/**
	 * Cursor paging: direction 1 returns photos newer than pid, and pid 0 returns the newest page;
	 * direction 0 returns photos older than pid. With ids[0..12], pid ids[3] and direction 0 gives
	 * ids[2], ids[1], ids[0].
	 */
	private static List<Photo> myFeed(int task, long pid, int direction) {
		return list(task, "g", "Api", "m", "Feed", "a", "getMyFollowedFeed", "uid", AppData.UID, "length", "10",
				"direction", String.valueOf(direction), "pid", String.valueOf(pid));
	}

	private static List<Photo> homePhotos(int task, String uid, long pid, int direction) {
		return list(task, "g", "Api", "m", "Photo", "a", "userPhoto", "pid", String.valueOf(pid), "direction",
				String.valueOf(direction), "length", "10", "uid", uid, "myuid", AppData.UID);
	}

	private static List<Comment> comments(int task, long pid, String owner, String cid, int direction) {
		return list(task, "g", "Api", "m", "Comment", "a", "info", "pid", String.valueOf(pid), "cid", cid,
				"direction", String.valueOf(direction), "length", "10", "uid", owner);
	}

	private static List<Message2> messages(int task, String mid, int direction) {
		return list(task, "g", "Api", "m", "Message", "a", "data", "uid", AppData.UID, "type", "1", "length", "10",
				"direction", String.valueOf(direction), "mid", mid);
	}

	/**
	 * Offset paging: with 11 entries, offset 0 gives 10 and offset 10 gives the remaining one.
	 */
	private static List<User> followList(int task, String action, int offset) {
		return list(task, "g", "Api", "m", "Follow", "a", action, "offset", String.valueOf(offset), "length", "10",
				"uid", AppData.UID);
	}

	/**
	 * A cid of "0" starts from the newest favourite. Passing the last cid returned continues with
	 * older ones.
	 */
	private static List<Photo> collects(int task, String cid, int length) {
		return list(task, "g", "Api", "m", "Collect", "a", "getMyCollect", "cid", cid, "direction", "0", "length",
				String.valueOf(length), "uid", AppData.UID);
	}

	private static ResponseBean<Object> delete(int task, String module, long pid, int pos) {
		// Task 31 cancels a collect; other task ids delete. The position pair is echoed back in
		// the returned Photo.
		return task(task, "g", "Api", "m", module, "a", task == 31 ? "cancelCollect" : "delete", "uid", AppData.UID,
				"pid", String.valueOf(pid), "position", String.valueOf(pos));
	}

	private static String uniq(String s) { return "tm-" + s + "-" + (++seq) + "-" + System.nanoTime(); }

	@Test
	public void sharedPhotosLikesCommentsAndFollowsShowInEveryList() throws Exception {
		String aOpen = uniq("a");
		User a = signIn(aOpen, "Ana");
		long p1 = share("first", "#beach sun"), p2 = share("second", "");
		// From here on, requests are sent as Bo.
		User b = login(uniq("b"), "Bo");
		assertEquals(0, like(p1, 37).getError());
		// The response list starts with the comment just added.
		List<Comment> added = list(11, "pid", String.valueOf(p1), "uid", a.getId(), "myuid", b.getId(),
				"content", "nice pose");
		assertEquals("nice pose", added.get(0).getContent());
		assertEquals(0, follow(a.getId()).getError());

		// Bo's followed feed, newest first, is p2 then p1. p1 has is_zan 1 because Bo liked it.
		List<Photo> feed = myFeed(1, 0, 1);
		assertEquals(2, feed.size());
		assertEquals(p2, feed.get(0).getId());
		assertEquals(p1, feed.get(1).getId());
		assertEquals(1, feed.get(1).getIs_zan());
		assertEquals("Ana", feed.get(1).getUsername());
		// The same feed requested as LOGIN_NONE shows p1 as not liked.
		List<Photo> pub = list(52, "g", "Api", "m", "Feed", "a", "getMyFollowedFeed", "uid", AppData.LOGIN_NONE,
				"length", "12", "direction", "1", "pid", "0");
		assertEquals(p2, pub.get(0).getId());
		assertEquals(0, pub.get(1).getIs_zan());

		Photo p = info(p1, a.getId());
		assertEquals(1, p.getGood_num());
		assertEquals(1, p.getIs_zan());
		assertEquals(1, p.getComment_num());
		assertEquals(b.getId(), p.getGood_list().get(0).getId());
		assertEquals("first", p.getPic_content());
		assertTrue(p.getTag().contains("beach") && p.getTag().contains("sun"));
		// The bare pic_url and its middle.jpg path serve the same bytes.
		assertArrayEquals(EntityUtils.toByteArray(HttpUtil.exeRequest(p.getPic_url())),
				EntityUtils.toByteArray(HttpUtil.exeRequest(p.getPic_url() + "/middle.jpg")));
		List<Comment> cs = comments(33, p1, a.getId(), "", 1);
		assertEquals(1, cs.size());
		assertEquals(b.getId(), cs.get(0).getFrom_uid());
		assertEquals("Bo", cs.get(0).getFrom_username());
		assertEquals(AppData.REPLY_NONE, cs.get(0).getReply_uid());
		List<User> likers = list(45, "g", "Api", "m", "Photo", "a", "goodList", "pid", String.valueOf(p1), "uid",
				AppData.UID);
		assertEquals(1, likers.size());
		assertEquals("Bo", likers.get(0).getName());
		// Ana's profile as Bo sees it: followed, photo count as the string "2", and one fan.
		User home = (User) task(39, "g", "Api", "m", "User", "a", "info", "uid", a.getId(), "myuid", AppData.UID)
				.getData();
		assertEquals(1, home.getIsfollowed());
		assertEquals("2", home.getPhoto_num());
		assertEquals(1, home.getFans());
		List<User> followed = followList(6, "getMyFollowed", 0);
		assertEquals(1, followed.size());
		assertEquals(a.getId(), followed.get(0).getId());

		// Unliking brings both the like count and the likers list back to zero.
		assertEquals(0, like(p1, 38).getError());
		assertEquals(0, info(p1, a.getId()).getGood_num());
		assertEquals(0, ((List<?>) task(45, "g", "Api", "m", "Photo", "a", "goodList", "pid", String.valueOf(p1),
				"uid", AppData.UID).getData()).size());

		// Logging in again as Ana returns her existing user, with isnew 0, and makes her the
		// current user for the inbox checks.
		assertEquals(0, login(aOpen, "Ana").getIsnew());
		List<User> fs = followList(7, "getMyFans", 0);
		assertEquals(1, fs.size());
		assertEquals(b.getId(), fs.get(0).getId());
		// Bo's comment reaches Ana's inbox as a message carrying the photo id, the text and the
		// sender's name.
		List<Message2> inbox = messages(49, "0", 1);
		assertEquals(1, inbox.size());
		assertEquals(String.valueOf(p1), inbox.get(0).getPid());
		assertEquals("nice pose", inbox.get(0).getContent());
		assertEquals("Bo", inbox.get(0).getFrom_username());
	}

	@Test
	public void listsPageByCursorAndOffset() throws Exception {
		String aOpen = uniq("pa");
		User a = signIn(aOpen, "Pia");
		long first = share("page", "");
		String link = info(first, a.getId()).getPic_url();
		long[] ids = new long[13];
		ids[0] = first;
		// ids[0..11] are 12 of Pia's photos, with ids[12] left for later. The newest page of 10 is
		// ids[11] down to ids[2]; older than ids[2] leaves ids[1] and ids[0].
		for (int i = 1; i < 12; i++) ids[i] = post(link, "page " + i, "");
		List<Photo> page = homePhotos(25, a.getId(), 0, 1);
		assertEquals(10, page.size());
		assertEquals(ids[11], page.get(0).getId());
		List<Photo> more = homePhotos(26, a.getId(), page.get(9).getId(), 0);
		assertEquals(2, more.size());
		assertEquals(ids[0], more.get(1).getId());
		ids[12] = post(link, "page 12", "");
		// Only ids[12] is newer than ids[11].
		List<Photo> fresh = homePhotos(25, a.getId(), ids[11], 1);
		assertEquals(1, fresh.size());
		assertEquals(ids[12], fresh.get(0).getId());

		for (int i = 0; i < 11; i++) {
			login(uniq("fan"), "Fan" + i);
			// Each new fan follows with a trailing comma in fids and comments on the first photo.
			// Fan10 stays logged in afterwards.
			assertEquals(0, follow(a.getId() + ",").getError());
			assertEquals(0, comment(first, a.getId(), "c" + i).getError());
		}
		// Fan10 collects all 13 photos. Favourites page 10 then 3: ids[12] to ids[3], then ids[2]
		// to ids[0].
		for (long id : ids) assertEquals(0, task(16, "g", "Api", "m", "Collect", "uid", AppData.UID, "pid",
				String.valueOf(id), "a", "addCollect").getError());
		List<Photo> favs = collects(18, "0", 10);
		assertEquals(10, favs.size());
		assertEquals(ids[12], favs.get(0).getId());
		// Loading favourites also stores their cids in the "myFavor" preference.
		assertTrue(SharePreferenceUtil.getStringData(MyApplication.getInstance(), "myFavor", "")
				.contains(favs.get(0).getCid()));
		favs = collects(19, favs.get(9).getCid(), 10);
		assertEquals(3, favs.size());
		assertEquals(ids[0], favs.get(2).getId());
		// Fan10 follows Pia, so the followed feed shows her photos: a full page of 10, and 3 older
		// than ids[3].
		assertEquals(10, myFeed(1, 0, 1).size());
		List<Photo> rest = myFeed(2, ids[3], 0);
		assertEquals(3, rest.size());
		assertEquals(first, rest.get(2).getId());
		// Comments come newest first: c10 to c1 on the first page, and c0 after the tenth
		// comment's id.
		List<Comment> cs = comments(33, first, a.getId(), "", 1);
		assertEquals(10, cs.size());
		assertEquals("c10", cs.get(0).getContent());
		cs = comments(34, first, a.getId(), cs.get(9).getId(), 0);
		assertEquals(1, cs.size());
		assertEquals("c0", cs.get(0).getContent());

		// Back as Pia: fans come newest first, Fan10 to Fan1, then Fan0 at offset 10. Her inbox
		// holds the 11 comments, paged 10 then 1.
		login(aOpen, "Pia");
		List<User> fs = followList(7, "getMyFans", 0);
		assertEquals(10, fs.size());
		assertEquals("Fan10", fs.get(0).getName());
		fs = followList(7, "getMyFans", 10);
		assertEquals(1, fs.size());
		assertEquals("Fan0", fs.get(0).getName());
		List<Message2> inbox = messages(49, "0", 1);
		assertEquals(10, inbox.size());
		inbox = messages(50, inbox.get(9).getId(), 0);
		assertEquals(1, inbox.size());
		assertEquals("c0", inbox.get(0).getContent());
	}

	@Test
	public void onlyTheOwnerDeletesAndUncollectNeedsAFavourite() throws Exception {
		String aOpen = uniq("da");
		User a = signIn(aOpen, "Dan");
		long pid = share("mine", "#tmdelete");
		User b = login(uniq("db"), "Eve");
		// Eve collects Dan's photo, so she has exactly one favourite, marked collected. The
		// photo's collect count becomes 1.
		assertEquals(0, task(16, "g", "Api", "m", "Collect", "uid", AppData.UID, "pid", String.valueOf(pid), "a",
				"addCollect").getError());
		List<Photo> favs = collects(18, "0", 15);
		assertEquals(1, favs.size());
		assertEquals(pid, favs.get(0).getId());
		assertEquals(1, favs.get(0).getIs_collect());
		assertEquals(1, info(pid, a.getId()).getCollect_num());

		// Eve is not the owner: the delete fails with a message, and the photo still exists.
		ResponseBean<Object> r = delete(32, "Photo", pid, 0);
		assertNotEquals(0, r.getError());
		assertTrue(r.getMsg().length() > 0);
		assertEquals(pid, info(pid, a.getId()).getId());

		// Uncollecting echoes the photo id and position 3. A second uncollect fails because there
		// is no favourite left.
		r = delete(31, "Collect", pid, 3);
		assertEquals(0, r.getError());
		assertEquals(pid, ((Photo) r.getData()).getId());
		assertEquals(3, ((Photo) r.getData()).getPosition());
		assertEquals(0, collects(18, "0", 15).size());
		r = delete(31, "Collect", pid, 3);
		assertNotEquals(0, r.getError());
		assertTrue(r.getMsg().length() > 0);

		assertEquals(0, follow(a.getId()).getError());
		// Following and then cancelling leaves Eve's followed list and followed feed empty.
		assertEquals(0, task(21, "g", "Api", "m", "Follow", "a", "cancelFollowed", "fid", a.getId(), "uid",
				AppData.UID).getError());
		assertEquals(0, followList(6, "getMyFollowed", 0).size());
		assertEquals(0, myFeed(1, 0, 1).size());

		login(aOpen, "Dan");
		// As the owner, Dan can delete. Afterwards, info for the photo fails and his photo list is
		// empty.
		r = delete(32, "Photo", pid, 2);
		assertEquals(0, r.getError());
		assertEquals(pid, ((Photo) r.getData()).getId());
		assertNotEquals(0, task(51, "g", "Api", "m", "Photo", "a", "info", "pid", String.valueOf(pid), "uid",
				a.getId(), "myuid", b.getId()).getError());
		assertEquals(0, homePhotos(25, a.getId(), 0, 1).size());
	}

	@Test
	public void searchesFindSharedTagsAndUsers() throws Exception {
		String name = uniq("Zed");
		signIn(uniq("sa"), name);
		String tag = "tmtag" + System.nanoTime();
		// Adds the unique tag plus a second, fixed non-ASCII tag.
		long pid = share("tagged", "#" + tag + " 街拍");
		// The tag search finds the one photo on page 1, and page 2 is empty.
		List<Photo> found = list(10, "g", "Api", "m", "Search", "a", "tag", "page", "1", "keyword", tag, "uid",
				AppData.UID);
		assertEquals(1, found.size());
		assertEquals(pid, found.get(0).getId());
		assertEquals(0, list(10, "g", "Api", "m", "Search", "a", "tag", "page", "2", "keyword", tag,
				"uid", AppData.UID).size());
		// The user search for the unique name returns just the current user.
		List<User> users = list(35, "g", "Api", "m", "User", "a", "search", "keyword", name, "uid", AppData.UID);
		assertEquals(1, users.size());
		assertEquals(AppData.UID, users.get(0).getId());
		// The recommended pose list for these fixed gender and tagid pairs must include the new
		// photo.
		List<Photo> poses = list(8, "g", "Api", "m", "Recommend", "a", "getPoseList", "gender", "2", "tagid", "22",
				"offset", "0", "length", "10", "uid", AppData.UID);
		List<Long> ids = new ArrayList<Long>();
		for (Photo p : poses) ids.add(p.getId());
		assertTrue(ids.contains(pid));
	}
}
