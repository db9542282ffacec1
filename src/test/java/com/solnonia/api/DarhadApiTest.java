/*
 * Exercises the DarhadApiImpl singleton directly against the backend set up by AppTestBase,
 * checking the answers it returns rather than any screen. Refusals arrive through the shared
 * static Contract.ERROR_MESSAGE, so a test resets it before a call whose failure it wants to see.
 * Lists are checked by their returned titles, newest first, across pages, categories, areas and
 * keywords.
 */
package com.solnonia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnonia.AppTestBase;
import com.solnonia.common.Contract;
import com.solnonia.publish.PublishMsgModel;
import com.solnonia.secondlevel.JcInfoModel;
import com.solnonia.secondlevel.SecondLevelTypeModel;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DarhadApiTest extends AppTestBase {
	private final DarhadApiImpl api = DarhadApiImpl.getInstance();

	/**
	 * Joins the titles with single spaces, so an empty list gives "" and two posts give e.g.
	 * "post2 post1".
	 */
	private static String titles(List<JcInfoModel> models) {
		StringBuilder out = new StringBuilder();
		for (JcInfoModel model : models) {
			out.append(model.getTitle()).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void refusalsCarryTheServersReasonAndADroppedConnectionGivesNull() throws Exception {
		File picture = new File(app().getCacheDir(), "p.png");
		java.nio.file.Files.write(picture.toPath(), new byte[] { 1 });
		// A directory and a missing file both give an empty name, not null; null shows up only
		// once the connection is gone, below.
		assertEquals("", api.postImg(Arrays.asList(new File("/"), new File("/missing.png"))));
		assertTrue(api.postImg(Arrays.asList(picture)).endsWith("_p.png"));
		assertFalse(api.login("13200000001", "pw"));
		assertEquals("该号码未注册", Contract.ERROR_MESSAGE);
		assertTrue(api.regist("13200000001", "pw"));
		assertFalse(api.regist("13200000001", "other"));
		assertEquals("该号码已注册", Contract.ERROR_MESSAGE);
		assertFalse(api.changePassWord("13200000001", "wrong", "new"));
		assertEquals("原密码错误", Contract.ERROR_MESSAGE);

		backend.stop();
		// Cleared first, so the non-empty check proves this failing call set the message.
		Contract.ERROR_MESSAGE = "";
		assertNull(api.getFirstLevelList());
		assertFalse(Contract.ERROR_MESSAGE.isEmpty());
		Contract.ERROR_MESSAGE = "";
		assertFalse(api.login("13200000001", "pw"));
		assertFalse(Contract.ERROR_MESSAGE.isEmpty());
		// With the backend down, postImg gives null, unlike the empty name for unusable files.
		assertNull(api.postImg(Arrays.asList(picture)));
	}

	@Test
	public void listsComeInPagesOfTenFilteredByCategoryAreaAndKeyword() {
		for (int i = 1; i <= 12; i++) {
			message("13200000002", "post" + i, "201", i <= 3 ? "150203" : "150102");
		}
		message("13200000002", "grain", "206", "150102");
		assertEquals(10, api.getJcInfos("1", "1", "", "", 1, "").size());
		// Twelve posts match category "1" (grain is filed under "3"), so page "2" holds only the
		// two oldest, post2 and post1.
		assertEquals("post2 post1", titles(api.getJcInfos("1", "2", "", "", 1, "")));
		assertEquals("post3 post2 post1", titles(api.getJcInfos("201", "1", "150203", "", 1, "")));
		assertEquals("grain", titles(api.getJcInfos("3", "1", "", "", 0, "")));
		// "post1" matches as a substring, so post10 to post12 come back along with post1.
		assertEquals("post12 post11 post10 post1", titles(api.getJcInfos("1", "1", "", "201", 1, "post1")));
		assertEquals(0, api.getJcCarInfos("1", "1", "", "", 0, "").size());
		// searchJcInfos counts pages from 0: page 0 holds ten of the twelve "post" matches, page 1
		// the other two.
		assertEquals(10, api.searchJcInfos("post", 0).size());
		assertEquals(2, api.searchJcInfos("post", 1).size());
		// This user has thirteen posts here, so page 1 after the first ten leaves three.
		assertEquals(3, api.myIssueInfo("13200000002", 1).size());
	}

	@Test
	public void onlyTheAuthorEditsAPostAndEditingKeepsItsPictures() {
		PublishMsgModel model = message("13200000003", "mine", "201", "");
		model.setId(idOf("mine"));
		model.setFileNames("a.png");
		assertTrue(api.postPublishMsg(model));
		api.regist("13200000004", "pw");
		model.setUserId("13200000004");
		model.setTitle("taken over");
		assertFalse(api.postPublishMsg(model));
		assertEquals("只能修改自己的信息", Contract.ERROR_MESSAGE);
		model.setUserId("13200000003");
		model.setFileNames("");
		model.setTitle("edited");
		assertTrue(api.postPublishMsg(model));
		assertEquals("edited", api.getDetailJcInfoById(model.getId()).getJcInfoModel().getTitle());
		// Saving with empty file names keeps the attachment from the first save.
		assertEquals(1, api.getDetailJcInfoById(model.getId()).getAttachModels().size());
		model.setId("no such post");
		assertFalse(api.postPublishMsg(model));
		assertEquals("信息不存在", Contract.ERROR_MESSAGE);
	}

	@Test
	public void theThirdLevelArrivesWithTheSecond() {
		// Third levels come nested in each second level, so no further call is needed; the second
		// entry has none and gives an empty list.
		List<SecondLevelTypeModel> seconds = api.getChildTypeModels("1");
		assertEquals("求职招聘", seconds.get(0).getName());
		assertEquals(2, seconds.get(0).getThirdLevelModels().size());
		assertEquals("兼职", seconds.get(0).getThirdLevelModels().get(1).getName());
		assertTrue(seconds.get(1).getThirdLevelModels().isEmpty());
	}
}
