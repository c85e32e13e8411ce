/*
 * Turns XML web-service responses into typed result objects by running a SAX reader over the
 * string with a content handler chosen for each response kind. Each parse method builds a fresh
 * reader through initializeReader, attaches a new handler, parses the whole string, then asks the
 * handler for its result. Any exception during setup, parsing or extraction is logged and
 * swallowed, so callers get null and must check for it. Only the product search parse keeps state
 * on the instance: the two counters it stores, read back later through getResultCount and
 * getTotalResultCount.
 */
package com.calvolia.priceminister;

import android.content.Context;

import com.calvolia.priceminister.item.AcceptRefuseSaleHandler;
import com.calvolia.priceminister.item.AcceptRefuseSaleResponse;
import com.calvolia.priceminister.item.ContactWsHandler;
import com.calvolia.priceminister.item.ContactWsResponse;
import com.calvolia.priceminister.item.ItemInfoResponse;
import com.calvolia.priceminister.item.ItemInfoResponseHandler;
import com.calvolia.priceminister.myads.Inventoryresult;
import com.calvolia.priceminister.myads.InventoryresultHandler;
import com.calvolia.priceminister.myads.PhotoUploadDeleteHandler;
import com.calvolia.priceminister.myads.PhotoUploadDeleteResponse;
import com.calvolia.priceminister.product.AdvertsResponse;
import com.calvolia.priceminister.product.AdvertsResponseHandler;
import com.calvolia.priceminister.product.Response;
import com.calvolia.priceminister.product.ResponseHandler;
import com.calvolia.priceminister.quicksale.QuickSaleHandler;
import com.calvolia.priceminister.quicksale.QuickSaleResponse;
import com.calvolia.priceminister.quicksale.UserInfoHandler;
import com.calvolia.priceminister.quicksale.UserInfoResponse;
import com.calvolia.priceminister.registration.CreateAccountHandler;
import com.calvolia.priceminister.registration.CreateAccountResult;
import com.calvolia.priceminister.registration.LoginHandler;
import com.calvolia.priceminister.registration.LoginResult;
import com.calvolia.priceminister.sales.SalesResponse;
import com.calvolia.priceminister.sales.SalesResponseHandler;
import com.calvolia.priceminister.shipping.ShippingResponse;
import com.calvolia.priceminister.shipping.ShippingResponseHandler;
import com.calvolia.priceminister.util.ALog;

import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Classe permettant de faire le lien entre une réponse XML du WS et les
 * responseHandler
 */
public class XmlParser {

    /**
     * Result count of the last product response, written only by parseProductResponse; stays null
     * until one succeeds and keeps its old value when a later product parse fails before reaching
     * it.
     */
    private String productResultCount;
    /**
     * Total result count paired with productResultCount, written at the same point of
     * parseProductResponse, so both describe the same response.
     */
    private String totalProductResultCount;
    
    // -----------------------------------------------------------------------------------------------------------------------------------
    // méthode permettant d'initaliser le lecteur XML
    // -----------------------------------------------------------------------------------------------------------------------------------
    private XMLReader initializeReader() throws ParserConfigurationException, SAXException {

        XMLReader xmlreader = null;

        // A new factory, parser and reader are built on every call, so no handler or parse state
        // carries over from one response to the next.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // The handlers match on localName, which SAX fills only when the parser is namespace-aware.
        spf.setNamespaceAware(true);
        // ParserConfigurationException and SAXException from here reach the calling parse method,
        // whose catch turns them into a null result.
        SAXParser sp = spf.newSAXParser();
        xmlreader = sp.getXMLReader();

        // désactive la résolution des entités externes
        try {
            // Turning these features off keeps the reader from loading general or parameter
            // entities that a response declares from outside the string; a parser that does not
            // support them throws a SAXException, which the catch ignores so the reader is still
            // returned.
            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // fonctionnalité non supportée par ce parseur
        }

        return xmlreader;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    /**
     * Parse une réponse de recherche de produits.
     * 
     * @param xml
     *            - The xml to parse
     */
    public Response parseProductResponse(final String xml) {

        // Stays null when anything fails before the handler's result is read.
        Response result = null;

        try {
            final XMLReader xmlreader = initializeReader();
            final ResponseHandler responseHandler = new ResponseHandler();
            xmlreader.setContentHandler(responseHandler);
            // The response is read from memory through a StringReader; a null xml makes the
            // StringReader constructor throw, which the catch below turns into a null result.
            xmlreader.parse(new InputSource(new StringReader(xml)));

            // The handler's result is read only after parse returns, because the handler fills it
            // while receiving SAX events.
            result = responseHandler.getResponse();
            // If the handler gave no response, this dereference throws, the catch logs it and null
            // is returned with both counters left unchanged.
            productResultCount = result.getResultCount();
            totalProductResultCount = result.getTotalResultCount();
        }

        catch (final Exception e) {
            // Every parse method handles failures the same way: log with its own method name and
            // fall through to return whatever result holds.
            ALog.e(this, "parseProductResponse()", e);
        }

        return result;
    }

    /**
     * Récupère toutes les infos sur l'utilisateur
     */
    public UserInfoResponse parseUserInfoResponse(final String xml) {

        UserInfoResponse result = null;

        try {
            final XMLReader xmlreader = initializeReader();
            final UserInfoHandler responseHandler = new UserInfoHandler();
            xmlreader.setContentHandler(responseHandler);
            xmlreader.parse(new InputSource(new StringReader(xml)));

            // Read after the parse has fed every element to the handler; a malformed document
            // stops earlier and leaves result null.
            result = responseHandler.getUserInfoResponse();
        }

        catch (final Exception e) {
            ALog.e(this, "parseUserInfoResponse()", e);
        }

        return result;
    }
    
    /**
     * Récupère toutes les offres vendeur d'une insertion.
     * 
     * @return AdvertsResponse
     */
    public AdvertsResponse parseAdvertsResponse(final String xml, final Context cont) {

        AdvertsResponse result = null;

        try {

            final XMLReader xmlreader = initializeReader();
            // Unlike most handlers here, this one is built with the caller's Context, so this
            // method cannot run without one.
            final AdvertsResponseHandler responseHandler = new AdvertsResponseHandler(cont);

            xmlreader.setContentHandler(responseHandler);
            xmlreader.parse(new InputSource(new StringReader(xml)));

            // Assigned as the last step of the try, so any failure before it yields null rather
            // than a partial response.
            result = responseHandler.getResponse();

        }

        catch (final Exception e) {
            ALog.e(this, "parseAdvertsResponse()", e);
        }

        return result;
    }

    /**
     * Création d'un compte
     */
    public CreateAccountResult parseCreateAccountResponse(String xml) {
        CreateAccountResult result = null;

        try {
            final XMLReader xmlreader = initializeReader();
            final CreateAccountHandler responseHandler = new CreateAccountHandler();

            xmlreader.setContentHandler(responseHandler);
            xmlreader.parse(new InputSource(new StringReader(xml)));

            // The account creation outcome comes only from what CreateAccountHandler collected;
            // this method adds no checks of its own.
            result = responseHandler.getCreateAccountResult();

        } catch (final Exception e) {
            ALog.e(this, "parseCreateAccountResponse()", e);
        }

        return result;
    }

    /**
     * Login
     */
    public LoginResult parseLoginResponse(String xml) {
        LoginResult result = null;

        try {
            final XMLReader xmlreader = initializeReader();
            // A new LoginHandler per call keeps one login response from mixing with another.
            final LoginHandler loginHandler = new LoginHandler();

            xmlreader.setContentHandler(loginHandler);
            xmlreader.parse(new InputSource(new StringReader(xml)));

            // Null on any parse error, so a caller cannot tell a malformed response from a failed
            // request by this value alone.
            result = loginHandler.getLoginResult();

        } catch (final Exception e) {
            ALog.e(this, "parseLoginResponse()", e);
        }

        return result;
    }

    /**
     * sales
     */
    public SalesResponse parseSalesResponse(String xml) {
        SalesResponse result = null;

        try {
            final XMLReader xmlreader = initializeReader();
            // Same reader setup as every other parse method, including the entity features turned
            // off in initializeReader.
            final SalesResponseHandler salesResponseHandler = new SalesResponseHandler();

            xmlreader.setContentHandler(salesResponseHandler);
            xmlreader.parse(new InputSource(new StringReader(xml)));

            result = salesResponseHandler.getSalesResponse();

        } catch (final Exception e) {
            ALog.e(this, "parseSalesResponse()", e);
        }

        return result;
    }

    /**
     * accepterREfusePurchase
     */
    public AcceptRefuseSaleResponse parseAcceptRefuseResponse(String xml) {
        AcceptRefuseSaleResponse result = null;

        try {

            final XMLReader xmlreader = initializeReader();
            // The handler is created per call, so concurrent callers on separate XmlParser
            // instances do not share handler state.
            final AcceptRefuseSaleHandler acceptRefuseResponseHandler = new AcceptRefuseSaleHandler();

            xmlreader.setContentHandler(acceptRefuseResponseHandler);
            xmlreader.parse(new InputSource(new StringReader(xml)));

            // Returned as is; interpreting accept or refuse outcomes is left to the caller.
            result = acceptRefuseResponseHandler.getResponse();

        } catch (final Exception e) {
            ALog.e(this, "parseAcceptRefuseResponse()", e);
        }

        return result;
    }

    /**
     * shipping
     */
    public ShippingResponse parseShippingResponse(String xml) {
        ShippingResponse result = null;

        try {
            final XMLReader xmlreader = initializeReader();
            // Shipping responses go through their own handler; the reader setup is identical to
            // the other methods.
            final ShippingResponseHandler shippingResponseHandler = new ShippingResponseHandler();

            xmlreader.setContentHandler(shippingResponseHandler);
            xmlreader.parse(new InputSource(new StringReader(xml)));

            result = shippingResponseHandler.getShippingResponse();

        } catch (final Exception e) {
            ALog.e(this, "parseShippingResponse()", e);
        }

        return result;
    }
    
    // -----------------------------------------------------------------------------------------------------------------------------------
    /**
     * Recherche l'info d'un item
     * 
     * @param xml
     *            - The xml to parse
     */
    public ItemInfoResponse parseItemInfoResponse(final String xml) {

        // Null unless the parse and the read from the handler both complete.
        ItemInfoResponse result = null;

        try {
            final XMLReader xmlreader = initializeReader();
            final ItemInfoResponseHandler itemInfoResponseHandler = new ItemInfoResponseHandler();
            xmlreader.setContentHandler(itemInfoResponseHandler);
            xmlreader.parse(new InputSource(new StringReader(xml)));

            // Read from the handler after parse, as the result is built from SAX callbacks during
            // it.
            result = itemInfoResponseHandler.getItemInfoResponse();
        }

        catch (final Exception e) {
            ALog.e(this, "parseItemInfoResponse()", e);
        }

        return result;
    }
    
    /**
     * Parses a contact web-service response with ContactWsHandler; returns null when reader
     * creation or parsing throws.
     */
    public ContactWsResponse parseContactWsResponse(String xml){
        ContactWsResponse result = null;
        
        try {
            
            final XMLReader xmlreader          = initializeReader();
            final ContactWsHandler contactWsHandler    = new ContactWsHandler();
            
            xmlreader.setContentHandler(contactWsHandler);
            xmlreader.parse( new InputSource( new StringReader( xml ) ) );
            
            // The handler's response is read only when parse returned normally.
            result = contactWsHandler.getContactResponse();
            
        }
        
        catch ( final Exception e ) {
            ALog.e(this,"parseContactWsResponse()" , e );
        }
        
        return result;
    }
    
    /**
     * Parses a quick sale response with QuickSaleHandler, following the same fresh reader and
     * catch-all pattern.
     */
    public QuickSaleResponse parseQuickSaleResponse(String xml){
        QuickSaleResponse result = null;
        
        try {
            
            final XMLReader xmlreader          = initializeReader();
            final QuickSaleHandler wsHandler    = new QuickSaleHandler();
            
            xmlreader.setContentHandler(wsHandler);
            xmlreader.parse( new InputSource( new StringReader( xml ) ) );
            
            // Null result means an exception was logged in the catch below.
            result = wsHandler.getQuickSaleResponse();
            
        }
        
        catch ( final Exception e ) {
            ALog.e(this,"parseQuickSaleResponse()" , e );
        }
        
        return result;
    }
    
    /**
     * 
     * parse une réponse de PhotoUploadDelete
     * 
     * */
    public PhotoUploadDeleteResponse parsePhotoUploadDelete(String xml){
        // Holds null unless parsing with PhotoUploadDeleteHandler completes.
        PhotoUploadDeleteResponse result = null;
        
        try {
            
            final XMLReader xmlreader          = initializeReader();
            final PhotoUploadDeleteHandler wsHandler    = new PhotoUploadDeleteHandler();
            
            xmlreader.setContentHandler(wsHandler);
            xmlreader.parse( new InputSource( new StringReader( xml ) ) );
            
            // Whatever the handler collected is returned unchanged.
            result = wsHandler.getResponse();
            
        }
        
        catch ( final Exception e ) {
            ALog.e(this,"parsePhotoUploadDelete()" , e );
        }
        
        return result;
    }
    
    // -----------------------------------------------------------------------------------------------------------------------------------
    /**
     * @return the resultCount
     */
    public String getResultCount() {
        // Reflects the last product parse that reached the counter step; null before any has, and
        // not reset by other parse methods.
        return productResultCount;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    /**
     * @return the Totalresult
     */
    public String getTotalResultCount() {
        // Same lifetime as getResultCount, filled from the same response.
        return totalProductResultCount;
    }
    
    /**
     * parse une réponse d'inventory
     * @param xml
     *            la réponse à parser
     * @return L'objet stockant la réponse
     */
    public Inventoryresult parseInventoryresult(final String xml,final Context context) {

        Inventoryresult result = null;

        try {
            final XMLReader xmlreader = initializeReader();
            // The Context is passed to the handler, as in parseAdvertsResponse.
            final InventoryresultHandler xmlHandler = new InventoryresultHandler(context);
            xmlreader.setContentHandler(xmlHandler);
            xmlreader.parse(new InputSource(new StringReader(xml)));

            // Read after parse; any exception before this leaves result null.
            result = xmlHandler.getResult();
        }

        catch (final Exception e) {
            ALog.e(this, "parseInventoryresult()", e);
        }

        return result;
    }
}
