/*
 * Hosts the single-activity main screen: a bottom bar of five LinearLayout tabs swaps page views
 * into the llDetail container through changePage, which tears down the current page with
 * clearAllPage and greys every tab before building and highlighting the new one. Play, video and
 * user tabs need GlobalData.isLogin; a gated click stores its target in mNextPageIndex and starts
 * LoginActivity, and onActivityResult replays that click on success. Pages hook into lifecycle and
 * result callbacks through the shared activityEvent and resultEvent fields. Creation also fetches
 * the server version, and a confirmed update downloads an APK that is installed only if its
 * package and signatures match this app.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Http.Download;
import tv.drarazo.SXOnLine.Interface.ActivityEvent;
import tv.drarazo.SXOnLine.Interface.ActivityResultEvent;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.EnvInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.UI.FoundPage;
import tv.drarazo.SXOnLine.UI.HomePage;
import tv.drarazo.SXOnLine.UI.InvolvementPage;
import tv.drarazo.SXOnLine.UI.LiveParamPage;
import tv.drarazo.SXOnLine.UI.PowerLivePage;
import tv.drarazo.SXOnLine.UI.UserPage;
import tv.drarazo.SXOnLine.Util.Xml.NewVerBean;

public class MainActivity extends Activity
{
    /**
     * The five INDEX_ values double as positions in pageButtonList, so initCtrl must add the tab
     * layouts in this same order for pageClick and onActivityResult to look up the right button.
     */
    public  static final int INDEX_HOME     = 0;
    public  static final int INDEX_PLAY     = 1;
    public  static final int INDEX_VIDEO    = 2;
    public  static final int INDEX_SEARCH   = 3;
    public  static final int INDEX_USER     = 4;
    /**
     * Set in onCreate and again in onResume; getLayoutDetailHeight reads it statically, so it is
     * only usable after onCreate has run initCtrl.
     */
    public static MainActivity mThis = null;

    private static final String TAG = "SXOnLine.MainActivity";
    public LinearLayout llDetail = null;

    // Tab标签集合
    public LinearLayout llHome   = null;
    public LinearLayout llPlay   = null;
    public LinearLayout llVideo  = null;
    public LinearLayout llUser   = null;
    public LinearLayout llSearch = null;
    /**
     * Filled by initCtrl in INDEX_ order; its entries are compared by reference against the
     * clicked view in pageClick.
     */
    ArrayList<LinearLayout> pageButtonList = new ArrayList<LinearLayout>();

    /**
     * At most one of these page fields is non-null at a time, because clearAllPage nulls them all
     * before changePage builds the next one.
     */
    HomePage mPageHome         = null;
    LiveParamPage mPageLiveParam = null;
    InvolvementPage mPageInvo  = null;
    UserPage mPageUser         = null;
    FoundPage mPageSearch      = null;
    PowerLivePage mPLP= null;

    /**
     * -1 means no page shown yet, and onCreate then opens INDEX_HOME; it only changes once a page
     * switch passes the login check.
     */
    int mActivityIndex = -1;
    /**
     * Tab index waiting for a successful login; written by changePage just before it starts
     * LoginActivity and read by onActivityResult.
     */
    int mNextPageIndex = -1;

    private Context mContext;

    /**
     * Filled from the version response and read by newVersionDialogClick; while it is empty the
     * positive button does nothing.
     */
    String mDownApkUrl = "";

    //*******************************【检查版本更新】 Start ************************************
    void getVersion()
    {
        // The request runs asynchronously, so onCreate carries on while it is pending. The server
        // version string is turned into an int by dropping its dots and compared with the
        // installed versionCode: "2.1.0" becomes 210, so a local versionCode of 200 shows the
        // update dialog while 210 or higher shows nothing. A failed request is only logged.
        final String url = ConfigInfo.Link_ClientUpdate;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content)
            {
                LogFile.d(TAG, url + " 检测新版本返回成功：" + content);
                NewVerBean bean = new NewVerBean();
                bean.resolveRst(content);
                if (bean != null && bean.isSuc())
                {
                    int newVer = Integer.parseInt(bean.getVer().replace(".", ""));
                    LogFile.d(TAG, "newVer:" + newVer);
                    mDownApkUrl = bean.getDownUrl();

                    try
                    {
                        // If the installed package cannot be found, the exception is printed and
                        // no dialog is shown.
                        int localVer = EnvInfo.getVersionCode(mContext);
                        LogFile.d(TAG, "localVer:" + localVer);
                        if (localVer < newVer)
                        {
                            String msg = "\n" + bean.getDesc() + "\n" + bean.getVer();
                            DialogTools.showDialog(mContext,
                                    DialogTools.DIALOG_OK_CANCEL, "有新的版本需要更新。"
                                            + msg, newVersionDialogClick);
                        }
                    } catch (PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable)
            {
                LogFile.d(TAG, url + "检测新版本返回失败：" + content);
            }
        });
    }

    // 是否要下载新版本
    DialogInterface.OnClickListener newVersionDialogClick = new DialogInterface.OnClickListener() {
        // Only the positive button acts: it shows a progress dialog and starts the download to
        // SXOnLine.apk under the app root path, and downLoadCallback dismisses that dialog when
        // the download ends.
        public void onClick(DialogInterface dialog, int which) {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                {
                    if (mDownApkUrl != null && mDownApkUrl.length() > 0)
                    {
                        DialogTools.showProcessDialog(mContext);
                        String savePath = EnvInfo.getAppRootPath(mContext) + "/SXOnLine.apk";

                        Download down = new Download();
                        down.downLoadFile(mDownApkUrl, savePath,
                                downLoadCallback);

                        Toast.makeText(mContext, "正在下载...", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE:
                {
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Progress is ignored; doOver receives the download result as a String. It proceeds only when
     * the text contains "ret=0" and is longer than 15 characters, then takes everything after
     * "savePath=" (9 characters) as the file path, so a result ending in "savePath=/data/x.apk"
     * yields "/data/x.apk". Any other result only closes the progress dialog.
     */
    private IProtocolUIUpdate downLoadCallback = new IProtocolUIUpdate() {
        @Override
        public void doProcess(long cur, long total, Object obj) {
        }

        @Override
        public void doOver(Object rst) {
            String strRst = (String) rst;
            DialogTools.dismissProcessDialog();
            if (strRst.indexOf("ret=0") != -1 && strRst.length() > 15) {
                // 下载成功，取出保存路径并安装
                String savePath = strRst.substring(strRst.indexOf("savePath=") + 9,
                        strRst.length());
                File file = new File(savePath);
                // The archive is checked before the installer is launched; on a mismatch the file
                // is deleted and a toast is shown instead.
                if (!isSignedLikeThisApp(savePath)) {
                    LogFile.d(TAG, "安装包签名与当前应用不一致：" + savePath);
                    file.delete();
                    Toast.makeText(mContext, "安装包校验失败", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");

                startActivity(intent);
            }
        }

    };

    /**
     * Returns true only when the archive can be parsed, carries at least one signature, declares
     * this app's package name, and its signature array equals the installed app's element by
     * element in the same order. A parse failure or a missing installed package yields false.
     */
    private boolean isSignedLikeThisApp(String archivePath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    //*******************************【检查版本更新】 End ************************************
    //*******************************【Activity生命周期 事件】 Start *******************************
    ActivityEvent activityEvent = null;
    /**
     * Set by changePage for the play and video pages and handed every result from
     * onActivityResult; activityEvent is set for the video and user pages and receives onResume
     * and onStop.
     */
    ActivityResultEvent resultEvent = null;

    /**
     * Without a network the activity finishes at once and no tabs are set up. Otherwise initCtrl
     * must run before changePage, since changePage adds views to llDetail and recolors tab layouts
     * that initCtrl looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        mContext = this;
        mThis = this;

        if (!EnvInfo.isNetworkAvailable(mContext))
        {
            Toast.makeText(mContext, "当前没有可用网络", Toast.LENGTH_LONG).show();
            finish();
        } else
        {
            //检查版本更新
            getVersion();

            createShortCut();

            initCtrl();

            changePage(mActivityIndex == -1 ? INDEX_HOME : mActivityIndex);
        }
    }

    public void createShortCut(){}

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reassigned here so getLayoutDetailHeight reaches the instance now in the foreground.
        mThis = this;
        if (activityEvent != null)
        {
            LogFile.d(TAG, "唤起：activityEvent != null，  mActivityIndex:" + mActivityIndex);
            activityEvent.onResume();
        } else
        {
            LogFile.d(TAG, "唤起：activityEvent == null, mActivityIndex:" + mActivityIndex);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (activityEvent != null)
        {
            activityEvent.onStop();
        }
    }

    /**
     * Both the memory and disk caches of the shared ImageLoader are emptied, so images are fetched
     * again on the next launch.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
    //*******************************【Activity生命周期 事件】 End *******************************
    //*******************************【控件点击事件】 *******************************
    private void initCtrl() {
        // Every page view is added to and removed from this container.
        this.llDetail = (LinearLayout) findViewById(R.id.ll_content);

        this.llHome = (LinearLayout) findViewById(R.id.ll_home);
        this.llVideo = (LinearLayout) findViewById(R.id.ll_video);
        this.llUser = (LinearLayout) findViewById(R.id.ll_user);
        this.llSearch = (LinearLayout) findViewById(R.id.ll_search);
        this.llPlay = (LinearLayout) findViewById(R.id.ll_play);

        this.llHome.setOnClickListener(pageClick);
        this.llVideo.setOnClickListener(pageClick);
        this.llUser.setOnClickListener(pageClick);
        this.llSearch.setOnClickListener(pageClick);
        this.llPlay.setOnClickListener(pageClick);

        pageButtonList.add(llHome);
        pageButtonList.add(llPlay);
        pageButtonList.add(llVideo);
        pageButtonList.add(llSearch);
        pageButtonList.add(llUser);

    }
    /**
     * A click on the tab already shown returns early, which is also what turns onActivityResult's
     * re-click of the current tab into a no-op. Each other tab maps to its INDEX_ constant and
     * goes through changePage, including its login check.
     */
    View.OnClickListener pageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout layoutClick = (LinearLayout) v;
            if (layoutClick == pageButtonList.get(mActivityIndex))
                return;

            if (layoutClick == llHome)
            {
                changePage(INDEX_HOME);
            } else if (layoutClick == llPlay)
            {
                changePage(INDEX_PLAY);
            } else if (layoutClick == llVideo)
            {
                changePage(INDEX_VIDEO);
            }
            else if (layoutClick == llUser)
            {
                changePage(INDEX_USER);
            }
            else if (layoutClick == llSearch)
            {
                changePage(INDEX_SEARCH);
            }

        }

    };

    /**
     * Indexes outside 0..4 are ignored. For a gated tab while not logged in, nothing on screen
     * changes: only mNextPageIndex is recorded and LoginActivity is started with request code 0.
     */
    public void changePage(int activityIndex)
    {
        if (activityIndex < 0 || activityIndex > INDEX_USER)
        {
            return;
        } else
        {
            if (activityIndex == INDEX_USER
                    || activityIndex == INDEX_VIDEO
                    || activityIndex == INDEX_PLAY)
            {
                if (!GlobalData.isLogin())
                {
                    mNextPageIndex = activityIndex;
                    Intent intent = new Intent(getApplicationContext(),
                            LoginActivity.class);
                    startActivityForResult(intent, 0);
                    return;
                }
            }

            // The index is updated before the old page is torn down. clearAllPage drops
            // activityEvent (and resultEvent when a play or video page existed) before the new page
            // registers its own hooks.
            mActivityIndex = activityIndex;
            this.clearAllPage();
            this.clearAllTabFource();
            //清除内存缓存
            ImageLoader.getInstance().clearMemoryCache();
            switch (mActivityIndex) {
                case INDEX_HOME:
                    mPageHome = new HomePage(this);
                    this.llDetail.addView(mPageHome, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mPageHome.requestFocus();
                    this.changeTabStatus(llHome, R.drawable.menu_index_b,
                            R.color.tab_blue);
                    break;
                case INDEX_PLAY:
                    mPageInvo = new InvolvementPage(this);
                    this.llDetail.addView(mPageInvo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mPageInvo.requestFocus();
                    resultEvent = mPageInvo.onActivityResultEvent;
                    this.changeTabStatus(llPlay, R.drawable.menu_wanpai_b,
                            R.color.tab_blue);
                    break;
                case INDEX_VIDEO:
                    LogFile.d(TAG, "Tab:加载直播");
                    mPLP = new PowerLivePage(this);
                    this.llDetail.addView(mPLP, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mPLP.requestFocus();
                    mPLP.requestFocusFromTouch();
                    // The video page registers both hooks, and loadVideoIntent runs last, after
                    // its view is attached and its tab highlighted.
                    resultEvent = this.mPLP.event;
                    activityEvent = this.mPLP.activityEvent;
                    this.changeTabStatus(llVideo, R.drawable.menu_zhibo_b,
                            R.color.tab_blue);
                    mPLP.loadVideoIntent();
                    break;
                case INDEX_SEARCH:
                    mPageSearch = new FoundPage(this);
                    this.llDetail.addView(mPageSearch, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mPageSearch.requestFocus();
                    this.changeTabStatus(llSearch, R.drawable.menu_quest_b,
                            R.color.tab_blue);
                    break;
                case INDEX_USER:
                    mPageUser = new UserPage(this);
                    this.llDetail.addView(mPageUser, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mPageUser.requestFocus();
                    mPageUser.requestFocusFromTouch();
                    // The user page registers only activityEvent and leaves resultEvent null,
                    // since only the play and video pages ever set it.
                    activityEvent = mPageUser.activityEvent;
                    this.changeTabStatus(llUser, R.drawable.menu_wo_b,
                            R.color.tab_blue);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The request code is not checked, so a result from any activity started here goes through the
     * same tab replay and forwarding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogFile.d(TAG, "onActivityResult-- requestCode:" + requestCode + ",resultCode:" + resultCode);
        // LOGIN_SUC counts as a finished login and replays the click for the tab held in
        // mNextPageIndex. Any other code re-clicks the current tab, which pageClick ignores. The
        // result is then forwarded to resultEvent either way.
        if (resultCode == LoginActivity.LOGIN_SUC) {
            // The replayed click calls changePage again with the stored index, which repeats the
            // GlobalData.isLogin check before the page is built.
            pageClick.onClick(pageButtonList.get(mNextPageIndex));
        } else {
            pageClick.onClick(pageButtonList.get(mActivityIndex));
        }
        if (resultEvent != null) {
            resultEvent.onActivityResult(requestCode, resultCode, data);
        }
    }

    //*******************************【获取详细区域信息】 Start *******************************
    public static ViewGroup.LayoutParams getLayoutDetailHeight() {
        // Returns the LayoutParams object of the llDetail container rather than a number, and
        // depends on mThis and llDetail already being set.
        return mThis.llDetail.getLayoutParams();
    }
    //*******************************【获取详细区域信息】 End *******************************
    /**
     * 清除页面元素
     */
    void clearAllPage() {
        // activityEvent is dropped on every switch. resultEvent is cleared here only when a play
        // or video page existed.
        activityEvent = null;
        // Views are removed first, then each existing page's data is cleared and its field nulled,
        // so the next changePage starts from an empty container.
        llDetail.removeAllViews();
        if (mPageInvo != null) {
            mPageInvo.clearData();
            resultEvent = null;
            mPageInvo = null;
        }
        if (mPageHome != null) {
            mPageHome.clearData();
            mPageHome = null;
        }
        if (mPageSearch != null) {
            mPageSearch.clearData();
            mPageSearch = null;

        }
        if (mPageUser != null) {
            mPageUser.clearData();
            mPageUser = null;
        }
        if (mPLP != null) {
            resultEvent = null;
            mPLP = null;
        }
        // Only requests a collection after the page references have been dropped.
        System.gc();
    }

    /**
     * Recolors one tab: each direct child whose class is exactly ImageView gets the icon and each
     * exactly TextView gets the color list; subclasses of either are skipped because getClass is
     * compared rather than instanceof. A null layout is ignored.
     */
    private void changeTabStatus(LinearLayout llCurrent, int imageRID, int colorRid) {
        if (llCurrent != null) {
            for (int n = 0; n < llCurrent.getChildCount(); n++) {
                View view = llCurrent.getChildAt(n);
                if (view.getClass() == ImageView.class) {
                    ImageView iv = (ImageView) view;
                    iv.setImageResource(imageRID);
                } else if (view.getClass() == TextView.class) {
                    Resources resource = getBaseContext().getResources();
                    ColorStateList csl = resource.getColorStateList(colorRid);
                    if (csl != null) {
                        TextView item = (TextView) view;
                        item.setTextColor(csl);
                    }
                }
            }

        }
    }

    /**
     * Resets all five tabs to their "_a" icons and gray text; changePage calls it before
     * highlighting the new tab with its "_b" icon and blue.
     */
    void clearAllTabFource() {
        this.changeTabStatus(llHome, R.drawable.menu_index_a, R.color.tab_gray);
        this.changeTabStatus(llPlay, R.drawable.menu_wanpai_a, R.color.tab_gray);
        this.changeTabStatus(llVideo, R.drawable.menu_zhibo_a, R.color.tab_gray);
        this.changeTabStatus(llSearch, R.drawable.menu_quest_a, R.color.tab_gray);
        this.changeTabStatus(llUser, R.drawable.menu_wo_a, R.color.tab_gray);
    }

}
