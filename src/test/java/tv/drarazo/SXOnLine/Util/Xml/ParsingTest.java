/*
 * Checks how BaseBean and the list handlers read the server's XML. It covers the result code and
 * description, answers that are not XML or are null, lists of DataInfo elements, and a Root with
 * no items.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.drarazo.SXOnLine.Entity.ProductInfo;

/** The parsing rules every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

	@Test
	public void resultCodeAndDescription() {
		BaseBean ok = new BaseBean();
		// ResultCode 0 means success, and the description is kept.
		assertTrue(ok.resolveRst("<Root><ResultCode>0</ResultCode><ResultDesc>成功</ResultDesc></Root>"));
		assertEquals("成功", ok.getDesc());

		BaseBean refused = new BaseBean();
		// A non-zero code is a failure, but its description is still read, so the screen can show
		// it.
		assertFalse(refused.resolveRst("<Root><ResultCode>3</ResultCode><ResultDesc>密码错误</ResultDesc></Root>"));
		assertEquals("密码错误", refused.getDesc());
	}

	@Test
	public void answerThatIsNotXml() {
		BaseBean bean = new BaseBean();
		// Input that is not XML must not count as success. The list handler then returns an empty
		// list, the single-item handler returns null, and the fans handler returns null for null
		// input.
		bean.parseResultInfo("<html>Server Error");
		assertFalse(bean.isSuc());
		assertTrue(ProductListHandler.GetProductListForXml("not xml").isEmpty());
		assertNull(ProductListHandler.GetProductInfoForXml("not xml"));
		assertNull(UserFansInfoHandler.GetUserFansInfoForXml(null));
	}

	@Test
	public void listWithPageCount() {
		ArrayList<ProductInfo> list = ProductListHandler.GetProductListForXml("<Root>"
				+ "<DataInfo><clipId>7</clipId><clipType>1</clipType><clipTitle>a</clipTitle><pageCount>3</pageCount></DataInfo>"
				+ "<DataInfo><clipId>8</clipId><clipType>2</clipType><clipTitle>b</clipTitle><pageCount>3</pageCount></DataInfo></Root>");
		assertEquals(2, list.size());
		// Each DataInfo carries its own pageCount, read here from the first item.
		assertEquals(3, list.get(0).getPageCount().intValue());
		assertEquals(8, list.get(1).getClipId().intValue());
		assertEquals("b", list.get(1).getClipTitle());
	}

	@Test
	public void emptyList() {
		// A Root with no DataInfo, even with a ResultCode, gives an empty list rather than null.
		assertTrue(ProductListHandler.GetProductListForXml("<Root><ResultCode>0</ResultCode></Root>").isEmpty());
		assertTrue(UserCommentListHandler.GetUserCommentListForXml("<Root></Root>").isEmpty());
	}
}
