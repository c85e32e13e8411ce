/*
 * Builds an ItemInfoResponse from a SAX stream. startElement creates a fresh object for each
 * container element and pushes its name on pathStack. endElement takes the text gathered in buffer
 * and routes it by element name, using the top of pathStack to choose the owner when several
 * parents share a child name such as url, amount, status or complement. When a container closes,
 * its object is attached to its parent and a new instance replaces it. At the end of an item, the
 * collected mails, messages and item logs are sorted newest first. At the end of the response, the
 * item is stored in the response, which getItemInfoResponse returns.
 */
package com.calvolia.priceminister.item;

import com.calvolia.priceminister.product.Price;
import com.calvolia.priceminister.util.ALog;
import com.calvolia.priceminister.util.ErrorResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Stack;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ItemInfoResponseHandler extends DefaultHandler
{
	/**
	 * Text of the current element; characters appends to it and endElement reads it, so it holds
	 * only text seen since the most recent start tag.
	 */
	private StringBuffer		 buffer			   = new StringBuffer();

	private ItemInfoResponse	 itemInfoResponse;

	private Mail				 mail;

	private Message				 message;

	private ItemInfo			 itemInfo;

	private Product				 product;

	private Price				 price;

	private Price				 advertPriceListed;

	private Action				 action;

	private ArrayList<Action>	 actions;

	private Claim				 claim;

	private ErrorResponse		 errorResponse;

	private ArrayList<String>	 errorDetails;

	private ArrayList<AbstractLog> allLogs;

	private ItemLog				 itemLog;

	/**
	 * Names of the open container elements; endElement peeks at it to tell, for example, a price
	 * amount from an advertpricelisted amount.
	 */
	private Stack<String>		 pathStack		   = new Stack<String>();

	/**
	 * Comparator used to order allLogs newest first when an item closes.
	 */
	private CustomComparator	 customComparator;


	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException
	{
		// Clearing here keeps a child element's text from including its parent's text that came
		// before it.
		buffer.setLength(0);
		// The response is created lazily on the first element, so it stays null until parsing
		// begins.
		if(itemInfoResponse == null)
		{
			itemInfoResponse = new ItemInfoResponse();
		}
		if(localName.equals("error"))
		{
			errorResponse = new ErrorResponse();
			errorDetails = new ArrayList<String>();
			pathStack.add(localName);
		}
		else if(localName.equals("request"))
		{
			pathStack.add(localName);

		}
		else if(localName.equals("item"))
		{
			itemInfo = new ItemInfo();
			allLogs = new ArrayList<AbstractLog>();
			pathStack.add(localName);
		}
		else if(localName.equals("product"))
		{
			product = new Product();
			pathStack.push(localName);
		}
		else if(localName.equals("claim"))
		{
			claim = new Claim();
			pathStack.push(localName);
		}
		else if(localName.equals("image"))
		{
			pathStack.push(localName);
		}
		else if(localName.equals("price"))
		{
			price = new Price();
			pathStack.push(localName);
		}
		else if(localName.equals("advertpricelisted"))
		{
			advertPriceListed = new Price();
			pathStack.push(localName);
		}
		else if(localName.equals("availableactions"))
		{
			// Not pushed on pathStack, so the matching end branch pops nothing; the stack stays
			// balanced and action children still see action on top.
			actions = new ArrayList<Action>();
		}
		else if(localName.equals("action"))
		{
			action = new Action();
			pathStack.push(localName);
		}
		else if(localName.equals("mail"))
		{
			mail = new Mail();
			pathStack.push(localName);
		}
		else if(localName.equals("message"))
		{
			/* If the error message exists than we leave it as it is */
			if(pathStack.size() > 0)
			{
				// A message directly under error is not a log entry; no Message is created and
				// nothing is pushed, so at its end tag the top is still error and the text goes to
				// the error response.
				if(!pathStack.peek().equals("error"))
				{
					message = new Message();
					pathStack.push(localName);
				}
			}
			else
			{
				message = new Message();
				pathStack.push(localName);
			}

		}
		else if(localName.equals("itemlog"))
		{
			itemLog = new ItemLog();
			pathStack.push(localName);
		}
	}

	/* we fill now the object */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Text elements copy buffer into the object currently open. Container end tags attach that
		// object to its parent, start a fresh one and pop pathStack.
		if(localName.equals("sellerid"))
		{
			itemInfoResponse.setSellerId(buffer.toString());
		}
		else if(localName.equals("purchaseid"))
		{
			itemInfoResponse.setPurchaseId(buffer.toString());
		}
		else if(localName.equals("itemid"))
		{
			// Only an itemid whose nearest open container is item is kept; any other itemid is
			// ignored.
			if(pathStack.size() > 0)
			{
				if(pathStack.peek().equals("item"))
				{
					itemInfo.setItemId(buffer.toString());
				}
			}
		}
		else if(localName.equals("date"))
		{
			// Any date element sets the item date, whatever its parent, and colons are turned into
			// h by the setter.
			itemInfo.setDate(buffer.toString());
		}
		else if(localName.equals("url"))
		{
			// A url under image is the product image address; a url directly under product is the
			// product link.
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("product"))
				{
					product.setUrl(buffer.toString());
				}
				else if(parent.equals("image"))
				{
					product.setImageUrl(buffer.toString());
				}
			}

		}

		else if(localName.equals("headline"))
		{
			product.setHeadLine(buffer.toString());
		}
		else if(localName.equals("topic"))
		{
			product.setTopic(buffer.toString());
		}
		else if(localName.equals("digest"))
		{
			product.setDigest(buffer.toString());
		}
		else if(localName.equals("caption"))
		{
			product.setCaption(buffer.toString());
		}
		/* Sub children already treated so no need to store */
		else if(localName.equals("image"))
		{
			// Image fields were already written to product by the url branch, so closing image
			// only pops the stack.
			pathStack.pop();
		}

		else if(localName.equals("product"))
		{
			// Attaching the product, then replacing the field, stops later writes from changing
			// the product already stored in itemInfo.
			itemInfo.setProduct(product);
			product = new Product();
			pathStack.pop();
		}
		else if(localName.equals("amount"))
		{
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("advertpricelisted"))
				{
					advertPriceListed.setAmount(buffer.toString());
				}
				else if(parent.equals("price"))
				{
					price.setAmount(buffer.toString());
				}
			}
		}
		else if(localName.equals("currency"))
		{
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("advertpricelisted"))
				{
					advertPriceListed.setCurrency(buffer.toString());
				}
				else if(parent.equals("price"))
				{
					price.setCurrency(buffer.toString());
				}
			}
		}
		else if(localName.equals("advertpricelisted"))
		{
			itemInfo.setAdvertPriceListed(advertPriceListed);
			advertPriceListed = new Price();
			pathStack.pop();
		}
		else if(localName.equals("price"))
		{
			itemInfo.setPrice(price);
			price = new Price();
			pathStack.pop();
		}
		else if(localName.equals("quality"))
		{
			itemInfo.setQuality(buffer.toString());
		}
		else if(localName.equals("comment"))
		{
			itemInfo.setComment(buffer.toString());
		}
		else if(localName.equals("shippingtype"))
		{
			itemInfo.setShippingType(buffer.toString());
		}
		else if(localName.equals("itemstatus"))
		{
			itemInfo.setItemStatus(buffer.toString());
		}
		else if(localName.equals("itemstate"))
		{
			itemInfo.setItemState(buffer.toString());
		}
		else if(localName.equals("itemstatelabel"))
		{
			itemInfo.setItemStateLabel(buffer.toString());
		}
		else if(localName.equals("paymentstatus"))
		{
			itemInfo.setPaymentStatus(buffer.toString());
		}
		else if(localName.equals("selerscore"))
		{
			itemInfo.setSellerScore(buffer.toString());
		}
		else if(localName.equals("title"))
		{
			action.setTitle(buffer.toString());
		}
		else if(localName.equals("description"))
		{
			// A description belongs either to an action or to an item log, depending on which one
			// is open.
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("action"))
				{
					action.setDescription(buffer.toString());
				}
				else if(parent.equals("itemlog"))
				{
					itemLog.setDescription(buffer.toString());
				}
			}
		}
		else if(localName.equals("actioncode"))
		{
			action.setActionCode(buffer.toString());
		}
		else if(localName.equals("action"))
		{
			// Assumes availableactions opened earlier in the item, since actions is only created
			// there.
			actions.add(action);
			action = new Action();
			pathStack.pop();
		}
		else if(localName.equals("availableactions"))
		{
			// Hands over the list and starts a new one, so a later availableactions block does not
			// append to the stored list.
			itemInfo.setAvailableActions(actions);
			actions = new ArrayList<Action>();
		}
		else if(localName.equals("mailid"))
		{
			mail.setMailId(buffer.toString());
		}
		else if(localName.equals("senddate"))
		{
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("mail"))
				{
					mail.setSendDate(buffer.toString());
				}
				else if(parent.equals("message"))
				{
					message.setSenddate(buffer.toString());
				}
			}
		}
		else if(localName.equals("sender"))
		{
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("mail"))
				{
					mail.setSender(buffer.toString());
				}
				else if(parent.equals("message"))
				{
					message.setSender(buffer.toString());
				}
			}
		}
		else if(localName.equals("recipient"))
		{
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("mail"))
				{
					mail.setRecipient(buffer.toString());
				}
				else if(parent.equals("message"))
				{
					message.setRecipient(buffer.toString());
				}
			}
		}
		else if(localName.equals("object") && (pathStack.isEmpty() || !pathStack.peek().equals("message")))
		{
			// Reached only when object is not directly inside a message; otherwise the later
			// object branch handles it. The order of these two branches decides which owner gets
			// the text.
			mail.setObject(buffer.toString());
		}
		else if(localName.equals("content"))
		{
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("mail"))
				{
					mail.setContent(buffer.toString());
				}
				else if(parent.equals("message"))
				{
					message.setContent(buffer.toString());
				}
			}
		}
		else if(localName.equals("object"))
		{
			// Only reached when message is the top of pathStack.
			message.setObject(buffer.toString());
		}
		else if(localName.equals("status"))
		{
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("mail"))
				{
					mail.setStatus(buffer.toString());
				}
				else if(parent.equals("message"))
				{
					message.setStatus(buffer.toString());
				}
			}
		}
		else if(localName.equals("mail"))
		{
			allLogs.add(mail);
			mail = new Mail();
			pathStack.pop();
		}
		else if(localName.equals("message"))
		{

			// The same end tag either fills the error text (message under error, never pushed) or
			// closes a Message log entry and pops it.
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("error"))
				{
					errorResponse.setMessage(buffer.toString());
				}
				else if(parent.equals("message"))
				{
					allLogs.add(message);
					message = new Message();
					pathStack.pop();
				}
			}
		}
		else if(localName.equals("creationdate"))
		{
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("itemlog"))
				{
					itemLog.setCreationDate(buffer.toString());
				}
				else if(parent.equals("claim"))
				{
					claim.setCreationDate(buffer.toString());
				}
			}
		}
		else if(localName.equals("type"))
		{
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("error"))
				{
					errorResponse.setType(buffer.toString());
				}
				else if(parent.equals("claim"))
				{
					claim.setType(buffer.toString());
				}
			}
		}
		else if(localName.equals("state"))
		{
			claim.setState(buffer.toString());
		}
		else if(localName.equals("amicable"))
		{
			claim.setAmicable(buffer.toString());
		}
		else if(localName.equals("claimcomment"))
		{
			claim.setClaimComment(buffer.toString());
		}
		else if(localName.equals("claim"))
		{
			itemInfo.setClaim(claim);
			claim = new Claim();
			pathStack.pop();
		}
		else if(localName.equals("itemlogcode"))
		{
			itemLog.setItemLogCode(buffer.toString());
		}
		else if(localName.equals("complement"))
		{
			if(pathStack.size() > 0)
			{
				String parent = pathStack.peek();
				if(parent.equals("product"))
				{
					product.setComplement(buffer.toString());
				}
				else if(parent.equals("itemlog"))
				{
					itemLog.setComplement(buffer.toString());
				}
			}
		}
		else if(localName.equals("itemlog"))
		{
			allLogs.add(itemLog);
			itemLog = new ItemLog();
			pathStack.pop();
		}
		else if(localName.equals("detail"))
		{
			// Each detail is collected until details closes; the list then moves to the error
			// response and a new list replaces it.
			errorDetails.add(buffer.toString());
		}
		else if(localName.equals("details"))
		{
			errorResponse.setDetails(errorDetails);
			errorDetails = new ArrayList<String>();
		}
		else if(localName.equals("error"))
		{
			// Stores the error in the response and pops the error pushed by startElement.
			itemInfoResponse.setErrorResponse(errorResponse);
			errorResponse = new ErrorResponse();
			pathStack.pop();
		}
		else if(localName.equals("item"))
		{
			// Sorting happens before the list is stored, so ItemInfo.getAllLogs sees logs already
			// ordered newest first; entries with dates that cannot be parsed compare as equal.
			customComparator = new CustomComparator();
			Collections.sort(allLogs, customComparator);
			itemInfo.setAllLogs(allLogs);
			pathStack.pop();
		}
		else if(localName.equals("response"))
		{
			// The item is attached only when response closes, so reading the response before the
			// parse ends gives no item.
			itemInfoResponse.setItemInfo(itemInfo);
			itemInfo = new ItemInfo();
		}
	}

	/*
	 * Removes all spaces from the given string.
	 */
	public String removeSpaces(String s)
	{
		// Splits only on the space character and joins the pieces, so "a b  c" becomes "abc"; tabs
		// and newlines stay, and an empty or all-space string gives "".
		StringTokenizer st = new StringTokenizer(s, " ", false);
		String t = "";
		while(st.hasMoreElements())
		{
			t += st.nextElement();
		}
		return t;
	}

	/*
	 * this function is called by the SAXParser while parsing. It appends the
	 * received characters to the buffer until the end tag is reached.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
	{
		// SAX may deliver one text node in several calls, so each piece is appended rather than
		// assigned.
		this.buffer.append(ch, start, length);
	}

	/* get the generated object into the handler */
	public ItemInfoResponse getItemInfoResponse()
	{
		// Null if the parser never reported an element.
		return itemInfoResponse;
	}

	/*
	 * We need a custom comparator to compare two different objects two
	 * different AbstractLog objects, the ones which have the lowest date, will
	 * be put at the bottom. This comparator is used in Collections.sort().
	 */
	private class CustomComparator implements Comparator<AbstractLog>
	{
		/**
		 * Returns 1 when the first log is older, so Collections.sort places newer logs first.
		 */
		@Override
		public int compare(AbstractLog al1, AbstractLog al2)
		{
			int rez = 0;
			Date d1 = new Date();
			Date d2 = new Date();
			DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy-HH:mm");
			try
			{
				// Dates are stored with colons replaced by h, for example 10h05. Every h is turned
				// back to a colon so that the pattern dd/MM/yyyy-HH:mm can parse the value.
				String al1Date = al1.getDate().replaceAll("h", ":");
				String al2Date = al2.getDate().replaceAll("h", ":");
				d1 = formatter.parse(al1Date);
				d2 = formatter.parse(al2Date);

				// The time 10h05 becomes 10:05. Compared with 11:30 on the same day, d1 is before
				// d2, so rez is 1 and the 10:05 entry sorts after the 11:30 entry.
				if(d1.before(d2))
				{
					rez = 1;
				}
				else if(d1.equals(d2))
				{
					rez = 0;
				}
				else if(d1.after(d2))
				{
					rez = -1;
				}

			}
			catch(Exception e)
			{
				// A parse failure or a null date is logged, and rez stays 0, so the pair is
				// treated as equal rather than stopping the sort.
				ALog.e(ItemInfoResponseHandler.class, "Comparator", e);
			}
			return rez;

		}
	}

}
