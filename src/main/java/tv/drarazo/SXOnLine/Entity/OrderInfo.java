/*
 * Holds one order from a paged order list: paging values, order and payment details, the product,
 * seller and user details, and optional certificates. Amounts and counts are text too, so a caller
 * must parse them before doing arithmetic or comparing numbers.
 */
package tv.drarazo.SXOnLine.Entity;

import java.util.ArrayList;

/**
 * 订单信息。Every value is kept as the text the server sent; certificateInfos stays null for an
 * order whose answer carries no certificate list.
 */
public class OrderInfo {

	/**
	 * currentPage and pageCount are carried on every order, so a caller can read the paging from
	 * any item, for example the first.
	 */
	private String currentPage;
	private String pageCount;
	private String orderId;
	private String orderNumber;
	private String orderTime;
	/**
	 * orderAmount, productQuantity and productPrice are separate text fields, and nothing here
	 * checks that they agree. For example, "2" and "9.50" need not come with an amount of "19.00".
	 */
	private String orderAmount;
	private String spaceId;
	private String userId;
	private String userPhone;
	private String payTime;
	private String payDesc;
	private String orderSMSSend;
	private String status;
	private String picUrl;
	private String productId;
	private String productName;
	private String productQuantity;
	private String productPrice;
	private String sellerName;
	private String sellerPhone;
	private String sellerAddress;
	private String userName;
	/**
	 * certificateCount is kept apart from the list, and nothing ties it to
	 * certificateInfos.size().
	 */
	private String certificateCount;
	private ArrayList<CertificateInfo> certificateInfos;

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	public String getPageCount() {
		return pageCount;
	}
	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public void setPayDesc(String payDesc) {
		this.payDesc = payDesc;
	}
	public void setOrderSMSSend(String orderSMSSend) {
		this.orderSMSSend = orderSMSSend;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductQuantity() {
		return productQuantity;
	}
	public void setProductQuantity(String productQuantity) {
		this.productQuantity = productQuantity;
	}
	public String getProductPrice() {
		return productPrice;
	}
	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}
	public String getSellerName() {
		return sellerName;
	}
	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
	public String getSellerPhone() {
		return sellerPhone;
	}
	public void setSellerPhone(String sellerPhone) {
		this.sellerPhone = sellerPhone;
	}
	public String getSellerAddress() {
		return sellerAddress;
	}
	public void setSellerAddress(String sellerAddress) {
		this.sellerAddress = sellerAddress;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setCertificateCount(String certificateCount) {
		this.certificateCount = certificateCount;
	}
	/**
	 * Returns the stored list itself, or null if the setter never gave one, so check for null
	 * before iterating.
	 */
	public ArrayList<CertificateInfo> getCertificateInfos() {
		return certificateInfos;
	}
	/**
	 * Stores the caller's list by reference, so later changes to that list show through this
	 * order.
	 */
	public void setCertificateInfos(ArrayList<CertificateInfo> certificateInfos) {
		this.certificateInfos = certificateInfos;
	}
}
