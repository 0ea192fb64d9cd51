/*
 * Displays the details of one order whose id comes from the "Id" intent extra. onCreate shows a
 * progress dialog, binds the views, wires the back and call-seller handlers, and then GetOrderInfo
 * sends an asynchronous GET carrying the order id and the session key. GetOrderInfoCallback parses
 * the XML reply into orderInfo, fills the views and hides the dialog on both success and failure.
 * When the order has certificates, their list is shown and the pay button hidden; otherwise the
 * pay button is shown. The call handler reads orderInfo, so before a reply arrives it only shows a
 * toast.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Adapter.OrderCertificateAdapter;
import tv.drarazo.SXOnLine.Entity.OrderInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.OrderInfoHandler;

public class OrderInfoActivity extends Activity {
	private ImageView orderinfo_pic = null;
	private ImageView orderinfo_phone = null;
	private ImageView orderinfo_back = null;
	private TextView orderinfo_title = null;
	private TextView orderinfo_price = null;
	private TextView orderinfo_spacename = null;
	private TextView orderinfo_address = null;
	private TextView orderinfo_number = null;
	private TextView orderinfo_tel = null;
	private TextView orderinfo_paytime = null;
	private TextView orderinfo_count = null;
	private TextView orderinfo_amount = null;
	// 订单凭证信息
	private ListView orderinfoListView = null;
	private Button orderinfo_pay = null;
	private LinearLayout orderinfo_productInfo = null;
	private LinearLayout certificatelLayout = null;

	private Context mContext = null;
	/**
	 * Set from the intent in onCreate; an absent extra gives 0, which is still sent in the
	 * request.
	 */
	private Integer orderId = 0;

	private OrderCertificateAdapter orderCertificateAdapter;

	private OrderInfo orderInfo;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = OrderInfoActivity.this;
		orderId = getIntent().getIntExtra("Id", 0);
		// Shown before the layout is set; it is dismissed in both branches of
		// GetOrderInfoCallback, so every request outcome clears it.
		DialogTools.showProcessDialog(mContext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderinfo);
		// 控件初始化
		orderinfo_pic = (ImageView) findViewById(R.id.orderinfo_pic);
		orderinfo_phone = (ImageView) findViewById(R.id.orderinfo_phone);
		orderinfo_title = (TextView) findViewById(R.id.orderinfo_title);
		orderinfo_price = (TextView) findViewById(R.id.orderinfo_price);
		orderinfo_spacename = (TextView) findViewById(R.id.orderinfo_spacename);
		orderinfo_address = (TextView) findViewById(R.id.orderinfo_address);
		orderinfo_number = (TextView) findViewById(R.id.orderinfo_number);
		orderinfo_tel = (TextView) findViewById(R.id.orderinfo_tel);
		orderinfo_paytime = (TextView) findViewById(R.id.orderinfo_paytime);
		orderinfo_count = (TextView) findViewById(R.id.orderinfo_count);
		orderinfo_amount = (TextView) findViewById(R.id.orderinfo_amount);

		orderinfo_pay = (Button) findViewById(R.id.orderinfo_pay);

		certificatelLayout = (LinearLayout) findViewById(R.id.orderinfoCertificate);
		orderinfoListView = (ListView) findViewById(R.id.orderinfoListView);

		orderinfo_back = (ImageView) findViewById(R.id.orderinfo_back);
		orderinfo_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderInfoActivity.this.finish();
			}
		});
		orderinfo_productInfo = (LinearLayout) findViewById(R.id.orderinfo_productInfo);
		orderinfo_productInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		orderinfo_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls only when a non-empty seller phone exists; ACTION_CALL dials directly,
				// unlike ACTION_DIAL, and needs the CALL_PHONE permission.
				if (orderInfo != null && orderInfo.getSellerPhone() != null
						&& orderInfo.getSellerPhone().length() > 0) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + orderInfo.getSellerPhone()));
					startActivity(intent);
				} else {
					Toast.makeText(mContext, "商户没有留电话", Toast.LENGTH_SHORT).show();
				}
			}
		});

		GetOrderInfo();
	}

	// 获取订单详情回调
	TextHttpResponseHandler GetOrderInfoCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Log.v("订单详情返回", responseString);
			// If parsing yields null, none of the views are touched and the dialog is still
			// dismissed below.
			orderInfo = OrderInfoHandler.GetOrderForXml(responseString);

			if (orderInfo != null) {
				orderinfo_title.setText(orderInfo.getProductName());
				orderinfo_price.setText("￥" + orderInfo.getProductPrice());
				orderinfo_spacename.setText(orderInfo.getSellerName());
				// A null or empty address falls back to placeholder text instead of leaving the
				// field blank.
				if (orderInfo.getSellerAddress() != null
						&& orderInfo.getSellerAddress().length() > 0) {
					orderinfo_address.setText(orderInfo.getSellerAddress());
				} else {
					orderinfo_address.setText("商家没有填写地址");
				}

				orderinfo_number.setText(orderInfo.getOrderNumber());
				orderinfo_tel.setText(orderInfo.getUserPhone());
				// An empty pay time means the order has no payment yet, so the unpaid label is
				// shown.
				if (orderInfo.getPayTime() != null
						&& orderInfo.getPayTime().length() > 0) {
					orderinfo_paytime.setText(orderInfo.getPayTime());
				} else {
					orderinfo_paytime.setText("未付款");
				}
				orderinfo_count.setText(orderInfo.getProductQuantity());
				orderinfo_amount.setText(orderInfo.getOrderAmount());

				// Exactly one of the certificate list and the pay button ends up visible:
				// certificates present hide payment, none present show it.
				if (orderInfo.getCertificateInfos() != null
						&& orderInfo.getCertificateInfos().size() > 0) {
					certificatelLayout.setVisibility(View.VISIBLE);
					orderinfo_pay.setVisibility(View.GONE);
					// 订单凭证信息，添加进列表
					orderCertificateAdapter = new OrderCertificateAdapter(
							orderInfo.getCertificateInfos(), mContext);
					orderinfoListView.setAdapter(orderCertificateAdapter);
					orderCertificateAdapter.notifyDataSetChanged();
				} else {
					orderinfo_pay.setVisibility(View.VISIBLE);
					certificatelLayout.setVisibility(View.GONE);
				}

				// 获取商品图片
				imageLoader.displayImage(orderInfo.getPicUrl() + "", orderinfo_pic,
						LoadImageOptions.getHttpImageOptions());
			}
			// Runs whether or not parsing produced an order.
			DialogTools.dismissProcessDialog();
		}
	};

	private void GetOrderInfo() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// The URL is the base link plus "PowerClient.aspx?action=GetOrderDetail&OrderId=" and the
		// id, then "&SessionKey=" and the encoded key; for id 15 the query contains OrderId=15.
		// Only the session key is URL-encoded, using the single-argument encode with the platform
		// default charset, and the reply goes to GetOrderInfoCallback.
		asyncHttpClient.get((ConfigInfo.Link_PowerInterface
				+ "PowerClient.aspx?" + "action=GetOrderDetail&OrderId="
				+ orderId + "&SessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey())),
				GetOrderInfoCallback);
	}
}
