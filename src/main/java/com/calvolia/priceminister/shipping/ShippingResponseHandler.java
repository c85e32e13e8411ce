/*
 * Builds a ShippingResponse from SAX events for one shipping-information reply. startElement
 * clears the text buffer and, at a shippinginformation or error tag, allocates fresh holder
 * objects. characters collects element text. endElement copies that text into the holder chosen by
 * the closing tag's name and attaches each finished holder to its parent. All three handlers share
 * the buffer and holder fields, and getShippingResponse returns the assembled result after
 * parsing.
 */
package com.calvolia.priceminister.shipping;

import com.calvolia.priceminister.product.Price;
import com.calvolia.priceminister.util.ErrorResponse;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler du parser pour la réponse retournant les informations nécessaires à
 * l’expédition d’une vente.
 */
public class ShippingResponseHandler extends DefaultHandler {

	// variables
	private ShippingResponse shippingResponse;
	/**
	 * In-progress holders: leaf end tags fill them, and a container's end tag hands the finished
	 * one to its parent and replaces it with a new instance, so later tags never alter the stored
	 * object.
	 */
	private ErrorResponse errorResponse;
	private ArrayList<String> errorDetails;
	private ShippingInformation shippingInformation;
	private TrackingInformation trackingInformation;
	private PrepaidLabel prepaidLabel;
	private Price purchaseShippingCostPrice;
	private ShippingAddress address;

	// valeur retournée par le parser
	private StringBuffer buffer = new StringBuffer();

	/**
	 * Parse StartElement
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		// Clearing on each start tag leaves only the text seen since the latest start tag, which
		// for a leaf element is its own content.
		buffer.setLength(0);

		// Created lazily on the first element, so getShippingResponse returns null if no element
		// was reported.
		if (shippingResponse == null) {
			shippingResponse = new ShippingResponse();
		}

		// Only these two containers allocate holders; the nested fields below write into these
		// instances, so the container must start before its fields.
		if (localName.equals("error")) {
			errorResponse = new ErrorResponse();
			errorDetails = new ArrayList<String>();
		} else if (localName.equals("shippinginformation")) {
			shippingInformation = new ShippingInformation();
			prepaidLabel = new PrepaidLabel();
			address = new ShippingAddress();
			trackingInformation = new TrackingInformation();
			purchaseShippingCostPrice = new Price();
		}
	}

	/**
	 * Parse endElement
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Dispatch uses the local name alone, not the nesting, so a name maps to one setter
		// wherever it appears; billing and delivery fields therefore share one address holder.
		if (localName.equals("sellerid")) {
			shippingResponse.setSellerId(buffer.toString());
		} else if (localName.equals("shippingtype")) {
			shippingInformation.setShippingType(buffer.toString());
		} else if (localName.equals("available")) {
			// Exact, case-sensitive match: only "Y" gives true, while "N", "y" or empty text give
			// false.
			if (buffer.toString().equals("Y")) {
				prepaidLabel.setAvailable(true);
			} else {
				prepaidLabel.setAvailable(false);
			}
		} else if (localName.equals("availabilitydetail")) {
			prepaidLabel.setAvailabilityDetail(buffer.toString());
		} else if (localName.equals("prepaidlabelurl")) {
			prepaidLabel.setPrepaidLabelUrl(buffer.toString());
		} else if (localName.equals("trackingnumber")) {
			trackingInformation.setTrackingNumber(buffer.toString());
		} else if (localName.equals("trackingurl")) {
			trackingInformation.setTrackingUrl(buffer.toString());
		} else if (localName.equals("trackinginformation")) {
			prepaidLabel.setTrackingInformation(trackingInformation);
			trackingInformation = new TrackingInformation();
		} else if (localName.equals("prepaidlabel")) {
			shippingInformation.setPrepaidLabel(prepaidLabel);
			prepaidLabel = new PrepaidLabel();
		} else if (localName.equals("amount")) {
			purchaseShippingCostPrice.setAmount(buffer.toString());
		} else if (localName.equals("currency")) {
			purchaseShippingCostPrice.setCurrency(buffer.toString());
		} else if (localName.equals("purchaseshippingcostprice")) {
			shippingInformation
					.setPurchaseShippingCostPrice(purchaseShippingCostPrice);
			purchaseShippingCostPrice = new Price();
		} else if (localName.equals("purchasebuyerlogin")) {
			shippingInformation.setPurchaseBuyerLogin(buffer.toString());
		} else if (localName.equals("purchasebuyeremail")) {
			shippingInformation.setPurchaseBuyerEmail(buffer.toString());
		} else if (localName.equals("civility")) {
			address.setCivility(buffer.toString());
		} else if (localName.equals("lastname")) {
			address.setLastName(buffer.toString());
		} else if (localName.equals("firstname")) {
			address.setFirstName(buffer.toString());
		} else if (localName.equals("address1")) {
			address.setAddress1(buffer.toString());
		} else if (localName.equals("address2")) {
			address.setAddress2(buffer.toString());
		} else if (localName.equals("zipcode")) {
			address.setZipCode(buffer.toString());
		} else if (localName.equals("city")) {
			address.setCity(buffer.toString());
		} else if (localName.equals("country")) {
			address.setCountry(buffer.toString());
		} else if (localName.equals("state")) {
			address.setState(buffer.toString());
		} else if (localName.equals("countryalpha2")) {
			address.setCountryAlpha2(buffer.toString());
		} else if (localName.equals("phonenumber1")) {
			address.setPhoneNumber1(buffer.toString());
		} else if (localName.equals("phonenumber2")) {
			address.setPhoneNumber2(buffer.toString());
		} else if (localName.equals("billingaddress")) {
			// Each address container stores the collected fields in its own slot, sets the other
			// slot to null, and starts a fresh holder.
			shippingInformation.setBillingAddress(address);
			shippingInformation.setDeliveryAddress(null);
			address = new ShippingAddress();
		} else if (localName.equals("deliveryaddress")) {
			shippingInformation.setBillingAddress(null);
			shippingInformation.setDeliveryAddress(address);
			address = new ShippingAddress();
		} else if (localName.equals("type")) {
			errorResponse.setType(buffer.toString());
		} else if (localName.equals("message")) {
			errorResponse.setMessage(buffer.toString());
		} else if (localName.equals("detail")) {
			// Details are kept in document order; closing details attaches the list and starts a
			// new one.
			errorDetails.add(buffer.toString());
		} else if (localName.equals("details")) {
			errorResponse.setDetails(errorDetails);
			errorDetails = new ArrayList<String>();
		} else if (localName.equals("error")) {
			shippingResponse.setErrorResponse(errorResponse);
			errorResponse = new ErrorResponse();
		} else if (localName.equals("shippinginformation")) {
			shippingResponse.setShippingInformation(shippingInformation);
			shippingInformation = new ShippingInformation();
		}

	}

	/**
	 * Supprime les espaces d'une chaine de caractères
	 * 
	 * @param chaine
	 * @return String
	 */
	public String removeSpaces(String chaine) {
		// Splits on the space character only and joins the pieces, e.g. " 12 3 4 " gives "1234";
		// tabs and line breaks stay, and all-space input returns an empty string.
		StringTokenizer st = new StringTokenizer(chaine, " ", false);
		String t = "";
		while (st.hasMoreElements()) {
			t += st.nextElement();
		}
		return t;
	}

	public void characters(char ch[], int start, int length) {
		// Text of one element can arrive in several calls, so chunks are appended rather than
		// assigned.
		this.buffer.append(ch, start, length);
	}

	/**
	 * @return la couche shippingResponse
	 */
	public ShippingResponse getShippingResponse() {
		return shippingResponse;
	}
}
