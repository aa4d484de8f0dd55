/*
 * Runs PhotoDao against the app's database. Rows are inserted singly and as a list, read back
 * whole and by column, and checked for presence. They are then updated by one or several columns
 * and removed by column.
 */
package com.dorrovik.pose.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.model.Photo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class PhotoDaoTest extends AppTestBase {

	/**
	 * Builds a photo whose tag and like count follow from its id, so id 7 gives "tag7" and
	 * good_num 14.
	 */
	private static Photo photo(long id, String uid, String content) {
		Photo p = new Photo();
		p.setId(id);
		p.setUid(uid);
		p.setPic_content(content);
		p.setTag("tag" + id);
		p.setGood_num((int) id * 2);
		return p;
	}

	@Test
	public void insertQueryUpdateAndRemovePhotoRows() {
		PhotoDao<Photo> dao = new PhotoDao<Photo>(RuntimeEnvironment.getApplication());
		dao.insert(photo(7, "u1", "seven"));
		dao.insertList(Arrays.asList(photo(8, "u2", "eight"), photo(9, "u2", "nine")));

		List<Photo> all = dao.query(Photo.class, -1, -1, "_id");
		assertEquals(3, all.size());
		// The expected order is 8, 9, 7, so the last row is the single insert.
		assertEquals(8, all.get(0).getId());
		assertEquals("nine", all.get(1).getPic_content());
		assertEquals(14, all.get(2).getGood_num());
		assertEquals("tag7", all.get(2).getTag());
		// username is never set, so it reads back null.
		assertNull(all.get(2).getUsername());
		assertEquals(2, dao.query(Photo.class, "uid", "u2", 0, 10, "_id").size());
		assertTrue(dao.isContain(Photo.class, new String[] {"uid", "id"}, new String[] {"u2", "9"}));

		dao.update(photo(9, "u2", "nine edited"), "id", "9");
		assertEquals("nine edited", dao.query(Photo.class, "id", "9", 0, 1, "_id").get(0).getPic_content());
		// This update moves photo 8 to uid u3, so the later removal of u2 leaves it in place.
		dao.update(photo(8, "u3", "eight moved"), new String[] {"uid", "id"}, new String[] {"u2", "8"});
		assertEquals("eight moved", dao.query(Photo.class, "uid", "u3", 0, 1, "_id").get(0).getPic_content());

		dao.remove("uid", "u2", Photo.class);
		assertFalse(dao.isContain(Photo.class, new String[] {"id"}, new String[] {"9"}));
		// Only photo 9 was still under u2, so 7 and 8 remain.
		assertEquals(2, dao.query(Photo.class, 0, 10, "_id").size());
	}
}
