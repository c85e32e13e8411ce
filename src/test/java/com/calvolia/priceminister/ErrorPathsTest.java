/*
 * Checks each XmlParser entry point against error replies fetched from the test server and against
 * hand-written XML. A bad password yields the same error text from every reply type, search errors
 * keep their details, and no reply or a cut-off document parses to null. An error placed before
 * the data does not lose the data that follows it. Error text is compared through
 * ErrorResponse.toString, which joins the message and its details.
 */
package com.calvolia.priceminister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvolia.priceminister.product.Response;
import com.calvolia.priceminister.util.ErrorResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every parser reads the service's error answer, and answers null where there is no reply. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest extends StubTestCase {

	/**
	 * Every refusal is expected to read exactly this message with no detail appended.
	 */
	private static void assertRefused(ErrorResponse error) {
		assertEquals("Wrong login or password", error.toString());
	}

	@Test
	public void wrongCredentialsComeBackAsTheErrorOfEachReply() {
		XmlParser parser = new XmlParser();
		// Reply types name their error getter differently, getErrorResponse for some and getError
		// for others, so each line calls the one its type offers.
		assertRefused(parser.parseLoginResponse(get(API.getNewSalesUrl("alice", "bad"))).getErrorResponse());
		assertRefused(parser.parseSalesResponse(get(API.getCurrentSalesUrl("alice", "bad"))).getErrorResponse());
		assertRefused(parser.parseItemInfoResponse(get(API.getItemInfosUrl("alice", "bad", "9003"))).getErrorResponse());
		assertRefused(parser.parseShippingResponse(get(API.getShippingInformationUrl("alice", "bad", "7002"))).getErrorResponse());
		assertRefused(parser.parseAcceptRefuseResponse(get(API.getAcceptSaleUrl("alice", "bad", "9001"))).getErrorResponse());
		assertRefused(parser.parseContactWsResponse(get(API.getContactUserUrl("alice", "bad", "9003", "hello"))).getError());
		assertRefused(parser.parseUserInfoResponse(get(API.getUserInfoUrl("alice", "bad"))).getError());
		assertRefused(parser.parseQuickSaleResponse(get(API.getQuickSaleUrl("alice", "bad", "1001", "NEW", "1", "5", "", ""))).getError());
		assertRefused(parser.parsePhotoUploadDelete(get(API.getDeletePhotoUrl("alice", "bad", "1", "5001"))).getError());
	}

	@Test
	public void searchErrorsCarryTheirDetailsAndNoReplyParsesToNull() {
		XmlParser parser = new XmlParser();
		ErrorResponse missing = parser.parseProductResponse(get(API.WS_SERVER + API.LISTING_WS + "&scope=LIMITED")).getErrorResponse();
		// toString joins the message and each detail with a comma and a space, so this one string
		// can span the message and several details.
		assertEquals("Missing parameter, kw, refs or productids", missing.toString());
		assertEquals("Unknown scope: WIDE", parser.parseAdvertsResponse(get(API.getListingWsUrl("1001", "WIDE", API.BARCODE_PARAM_PRODUCTID)),
				RuntimeEnvironment.getApplication()).getErrorResponse().toString());

		// After the stub stops, get answers null, and each parser answers null when given null.
		stub.stop();
		String nothing = get(API.getNewSalesUrl("alice", "alice-pwd"));
		assertNull(nothing);
		assertNull(parser.parseLoginResponse(nothing));
		// A document cut off before its elements close also parses to null rather than a
		// half-filled reply.
		assertNull(parser.parseSalesResponse("<response><sales>"));
		assertNull(parser.parseInventoryresult(nothing, RuntimeEnvironment.getApplication()));
	}

	@Test
	public void searchRepliesKeepAnErrorBeforeTheirDataAndGiveEachProductItsOwnParts() {
		XmlParser parser = new XmlParser();
		String error = "<error><type>PARTIAL</type><message>Partial answer</message></error>";
		// The error comes before the products. The second product has no prices and no
		// breadcrumbs, so it must get empty lists of its own rather than the first product's.
		Response reply = parser.parseProductResponse("<response>" + error + "<products>"
				+ "<product><productid>1</productid><bestprices><new><amount>5.00</amount><currency>EUR</currency></new></bestprices>"
				+ "<breadcrumbselements><breadcrumbselement><label>Books</label></breadcrumbselement></breadcrumbselements></product>"
				+ "<product><productid>2</productid></product></products>"
				+ "<navigation><categories><category><label>Books</label><resultcount>2</resultcount></category></categories></navigation></response>");
		assertEquals("Partial answer", reply.getErrorResponse().toString());
		assertEquals(1, reply.getProductList().get(0).getBestPrices().size());
		assertTrue(reply.getProductList().get(1).getBestPrices().isEmpty());
		assertTrue(reply.getProductList().get(1).getBreadcrumbsElements().isEmpty());
		assertEquals(1, reply.getNavigation().getCategories().size());
		// A reply with only a zero result count gives an empty product list, not null.
		assertTrue(parser.parseProductResponse("<response><resultcount>0</resultcount></response>").getProductList().isEmpty());
		assertEquals("Partial answer", parser.parseAdvertsResponse("<response>" + error + "<adverts/></response>",
				RuntimeEnvironment.getApplication()).getErrorResponse().toString());
	}
}
