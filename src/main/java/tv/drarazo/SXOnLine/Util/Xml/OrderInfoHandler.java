/*
 * Parses XML strings into order data using Android's pull parser, in three forms: a lone order id,
 * a list of OrderInfo records, or one OrderInfo with its certificates. Each method walks the
 * parser events once and keeps the name of the latest start tag in preTag. The next text event
 * goes to the setter that matches that name, and then preTag is cleared. A DataInfo element marks
 * one record, and its start tag creates the object that later text fills. Any exception thrown
 * while parsing or filling is printed and turned into a null result.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.SXOnLine.Entity.CertificateInfo;
import tv.drarazo.SXOnLine.Entity.OrderInfo;

public class OrderInfoHandler {
	/**
	 * Returns the text of the last OrderId element that has text, or "0" when there is none. The
	 * DataInfo branches do nothing, so OrderId may sit at any depth. For example,
	 * "<DataInfo><OrderId>42</OrderId></DataInfo>" yields "42", while unparseable input yields
	 * null.
	 */
	public static String GetOrderInfoForXml(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType=xmlparser.getEventType();
			String orderId = "0";
			// Holds the latest start-tag name until one text event uses it. Matching against it is
			// exact and case-sensitive.
			String preTag = "";
			while(evtType != XmlPullParser.END_DOCUMENT){ 
				
				switch(evtType){
				case XmlPullParser.START_DOCUMENT:	
									
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					preTag = tag;
					if(tag.equals("DataInfo")){
					}					
					break;
				case XmlPullParser.TEXT:
					if(preTag.equals("OrderId")){
						orderId = xmlparser.getText();
						// Clearing preTag here stops the whitespace text after </OrderId> from
						// replacing the id. An empty <OrderId/> produces no text event, so preTag
						// keeps its name and the next text event, such as indentation, is stored
						// instead.
						preTag = "";
					}
					
					break;
				case XmlPullParser.END_TAG:
					if(xmlparser.getName().equals("DataInfo")){
					}
					break;
				}
				
				// next() moves to the following event. When it reaches END_DOCUMENT the loop stops
				// and the collected value is returned.
				evtType = xmlparser.next();
				
			}
			
			return orderId;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds one OrderInfo for each DataInfo element, in document order. Input with no DataInfo
	 * gives an empty list, while a null result means an exception was caught. Every field is
	 * stored as the raw text string, with no trimming or number conversion.
	 */
	public static ArrayList<OrderInfo> GetOrderInfoListForXml(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType=xmlparser.getEventType();
			ArrayList<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
			String preTag = "";
			// Stays null until the first DataInfo start tag. If a matched field tag's text arrives
			// before that, the setter call throws, and the whole method returns null.
			OrderInfo orderInfo = null;
			while(evtType != XmlPullParser.END_DOCUMENT){ 
				
				switch(evtType){
				case XmlPullParser.START_DOCUMENT:	
									
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					preTag = tag;
					if(tag.equals("DataInfo")){
						// Each record gets a fresh object, so fields missing from one record are
						// simply never set on it here.
						orderInfo = new OrderInfo();
					}					
					break;
				case XmlPullParser.TEXT:
					// Field names must match exactly, and currentPage and pageCount begin in lower
					// case unlike the rest. Their text goes onto whichever record is currently
					// being built.
					if(preTag.equals("currentPage")){
						orderInfo.setCurrentPage(xmlparser.getText());
						preTag = "";
					}else if(preTag.equals("pageCount")){
						orderInfo.setPageCount(xmlparser.getText());
						preTag = "";
					}else if(preTag.equals("OrderId")){
						orderInfo.setOrderId(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("OrderNumber")){
						orderInfo.setOrderNumber(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("OrderTime")){
						orderInfo.setOrderTime(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("OrderAmount")){
						orderInfo.setOrderAmount(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("SpaceId")){
						orderInfo.setSpaceId(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("UserId")){
						orderInfo.setUserId(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("UserPhone")){
						orderInfo.setUserPhone(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("PayTime")){
						orderInfo.setPayTime(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("PayDesc")){
						orderInfo.setPayDesc(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("OrderSMSSend")){
						orderInfo.setOrderSMSSend(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("Status")){
						orderInfo.setStatus(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("PicUrl")){
						orderInfo.setPicUrl(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("ProductId")){
						orderInfo.setProductId(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("ProductName")){
						orderInfo.setProductName(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("ProductQuantity")){
						orderInfo.setProductQuantity(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("ProductPrice")){
						orderInfo.setProductPrice(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("SellerName")){
						orderInfo.setSellerName(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("SellerPhone")){
						orderInfo.setSellerPhone(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("SellerAddress")){
						orderInfo.setSellerAddress(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("UserName")){
						orderInfo.setUserName(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("CertificateCount")){
						orderInfo.setCertificateCount(xmlparser.getText());
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					if(xmlparser.getName().equals("DataInfo")){
						// Adds the object created at the matching start tag. Records are therefore
						// added only once they are closed.
						orderInfoList.add(orderInfo);
					}
					break;
				}
				
				evtType = xmlparser.next();
				
			}
			
			return orderInfoList;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Parses one order that may contain nested Certificates/Certificate elements. It returns the
	 * object created by the last DataInfo start tag, or null when there is no DataInfo or an
	 * exception is caught.
	 */
	public static OrderInfo GetOrderForXml(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType=xmlparser.getEventType();
			String preTag = "";
			OrderInfo orderInfo = null;
			// This list is created by a Certificates start tag and receives one entry at each
			// Certificate end tag. Certificate elements must therefore appear inside Certificates,
			// or the add call throws and the method returns null.
			ArrayList<CertificateInfo> certificateInfos = null;
			CertificateInfo certificateInfo = null;
			while(evtType != XmlPullParser.END_DOCUMENT){ 
				
				switch(evtType){
				case XmlPullParser.START_DOCUMENT:	
									
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					preTag = tag;
					if(tag.equals("DataInfo")){
						orderInfo = new OrderInfo();
					}else if(tag.equals("Certificates")){
						certificateInfos = new ArrayList<CertificateInfo>();
					}else if(tag.equals("Certificate")){
						certificateInfo = new CertificateInfo();
					}					
					break;
				case XmlPullParser.TEXT:
					if(preTag.equals("currentPage")){
						orderInfo.setCurrentPage(xmlparser.getText());
						preTag = "";
					}else if(preTag.equals("pageCount")){
						orderInfo.setPageCount(xmlparser.getText());
						preTag = "";
					}else if(preTag.equals("OrderId")){
						orderInfo.setOrderId(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("OrderNumber")){
						orderInfo.setOrderNumber(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("OrderTime")){
						orderInfo.setOrderTime(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("OrderAmount")){
						orderInfo.setOrderAmount(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("SpaceId")){
						orderInfo.setSpaceId(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("UserId")){
						orderInfo.setUserId(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("UserPhone")){
						orderInfo.setUserPhone(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("PayTime")){
						orderInfo.setPayTime(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("PayDesc")){
						orderInfo.setPayDesc(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("OrderSMSSend")){
						orderInfo.setOrderSMSSend(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("Status")){
						orderInfo.setStatus(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("PicUrl")){
						orderInfo.setPicUrl(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("ProductId")){
						orderInfo.setProductId(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("ProductName")){
						orderInfo.setProductName(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("ProductQuantity")){
						orderInfo.setProductQuantity(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("ProductPrice")){
						orderInfo.setProductPrice(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("SellerName")){
						orderInfo.setSellerName(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("SellerPhone")){
						orderInfo.setSellerPhone(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("SellerAddress")){
						orderInfo.setSellerAddress(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("UserName")){
						orderInfo.setUserName(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("CertificateCount")){
						orderInfo.setCertificateCount(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("CertificateKey")){
						certificateInfo.setCertificateKey(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("UseDate")){
						certificateInfo.setUseDate(xmlparser.getText());
						preTag = "";
					}
					else if(preTag.equals("CertificateStatus")){
						certificateInfo.setCertificateStatus(xmlparser.getText());
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = xmlparser.getName();
					// DataInfo end tags cause no action, because the order is returned only after
					// the document ends. A second DataInfo would replace the first one.
					if(!endTag.equals("DataInfo")){
						
						if(endTag.equals("Certificate")){
							certificateInfos.add(certificateInfo);
						}
						else if(endTag.equals("Certificates")){
							// The list is attached only when </Certificates> is reached. If there
							// are two Certificates blocks, the second list replaces the first.
							orderInfo.setCertificateInfos(certificateInfos);
						}
					}
					
					break;
				}
				
				evtType = xmlparser.next();
				
			}
			
			return orderInfo;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
