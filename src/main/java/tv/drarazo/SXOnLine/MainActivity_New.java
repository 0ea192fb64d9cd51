/*
 * Runs the newer main screen on TabActivity: five tabs, tagged A_TAB to E_TAB, each host a
 * separate activity started from an Intent built in initCtrl and registered by setupIntent. A
 * custom bar of five LinearLayouts drives the TabHost through ChangeIndex, which greys every bar
 * item and highlights the chosen one. The user tab opens only when GlobalData holds a user with a
 * non-empty session key; otherwise LoginActivity is started. Creation checks the network and
 * starts a version check through VersionUpdateUtil, and a back press sends the user to the home
 * screen instead of closing this activity.
 */
package tv.drarazo.SXOnLine;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.EnvInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.FunCom;
import tv.drarazo.SXOnLine.Util.VersionUpdateUtil;

public class MainActivity_New extends TabActivity {

    /** Home Tab标签 */
    private Intent mAIntent;
    /** 发现 Tab标签 */
    private Intent mBIntent;
    /** 直播 Tab标签 */
    private Intent mCIntent;
    /** 玩派 Tab标签 */
    private Intent mDIntent;
    /** 我的 Tab标签 */
    private Intent mEIntent;
    protected final String TAG = "MainActivity_New";
    /**
     * Assigned in setupIntent, which onCreate runs after initCtrl; the bar's click handlers use
     * it, so they rely on onCreate having completed.
     */
    private TabHost mTabHost;

    // Tab标签集合
    public LinearLayout llHome   = null;
    public LinearLayout llFound = null;
    public LinearLayout llLive = null;
    public LinearLayout llPlay    = null;
    public LinearLayout llUser   = null;

    /**
     * Set in onCreate and used for toasts, the version check and starting LoginActivity.
     */
    Context mContext = null;
    /**
     * Without a network it finishes and returns before any view or tab is set up. Exceptions from
     * the check or the version request are caught and printed, so creation still reaches initCtrl
     * and setupIntent. ChangeIndex is not called here, so the TabHost shows the first tab added
     * and the bar keeps its layout's initial look.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main_new);
        mContext = this;
        try {
            if (!EnvInfo.isNetworkAvailable(mContext))
            {
                Toast.makeText(mContext, "当前没有可用网络", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            else
            {
                VersionUpdateUtil vuu = new VersionUpdateUtil(mContext);
                vuu.getVersion();
            }
        }catch (Exception ex){ex.printStackTrace();}

        initCtrl();
        setupIntent();

    }

    /**
     * Closes the log file through FunCom before the base class teardown runs.
     */
    @Override
    protected void onDestroy() {
        FunCom.closeLogFile(TAG, "主窗口关闭");
        super.onDestroy();
    }

    /** Find the views */
    void initCtrl() {
        // 为每个选项卡创建显示内容的Intent
        mAIntent = new Intent(this,HomeActivity.class);
        // Each Intent is started by the TabHost as the content of its tab once setupIntent
        // registers it.
        mBIntent = new Intent(this, ClassifyActivity.class);
        mCIntent = new Intent(this, LiveEntranceActivity.class);
        mDIntent = new Intent(this,TabPlayActivity.class);
        mEIntent = new Intent(this,TabUserActivity.class);

        // 屏幕适配方案
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth  = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;

        LinearLayout layout = (LinearLayout) findViewById(R.id.activitymain_layout_new);
        ViewGroup.LayoutParams para = layout.getLayoutParams();
        // The content layout is sized to the screen width and the screen height minus 100 pixels,
        // so a 1080x1920 display gives 1080x1820.
        para.height = mScreenHeight-100;
        para.width = mScreenWidth;
        LogFile.v("height="+para.height+",width"+para.width);
        layout.setLayoutParams(para);

        this.llHome     = (LinearLayout)findViewById(R.id.ll_home_new);
        this.llFound    = (LinearLayout) findViewById(R.id.ll_Found_new);
        this.llLive     = (LinearLayout) findViewById(R.id.ll_live_new);
        this.llPlay     = (LinearLayout) findViewById(R.id.ll_play_new);
        this.llUser     = (LinearLayout) findViewById(R.id.ll_user_new);

        this.llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeIndex(1);
            }
        });
        this.llFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeIndex(2);
            }
        });
        this.llLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeIndex(3);
            }
        });
        this.llPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeIndex(4);
            }
        });
        this.llUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoginActivity is started without a result, so after a login the user tab is not
                // switched to; the user must tap it again.
                UserInfo userInfo = GlobalData.getUserInfo();
                if (userInfo != null && !userInfo.getSessionKey().equals(""))
                {
                    ChangeIndex(5);
                }
                else
                {
                    Intent intent = new Intent(mContext,LoginActivity.class);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Numbers 1 to 5 map to tags A_TAB to E_TAB and to the matching bar layouts; any other number
     * leaves all items greyed. An exception from a switch or its recolor is only logged, leaving
     * that item grey.
     */
    private void ChangeIndex(int index)
    {
        clearAllTabFource();
        switch (index)
        {
            // 首页
            case 1:
                try {
                    // 设置首页为当前选择页
                    mTabHost.setCurrentTabByTag("A_TAB");
                    this.changeTabStatus(llHome, R.drawable.menu_index_b,
                            R.color.tab_blue);
                }catch (Exception ex){LogFile.v(ex);}
                break;
            // 发现
            case 2:
                try {
                    mTabHost.setCurrentTabByTag("B_TAB");
                    this.changeTabStatus(llFound, R.drawable.menu_quest_b,
                            R.color.tab_blue);
                }catch (Exception ex){LogFile.v(ex);}
                break;
            case 3:
                try {
                    mTabHost.setCurrentTabByTag("C_TAB");
                    this.changeTabStatus(llLive, R.drawable.menu_zhibo_b,
                            R.color.tab_blue);
                }catch (Exception ex){LogFile.v(ex);}
                break;
            case 4:
                try {
                    mTabHost.setCurrentTabByTag("D_TAB");
                    this.changeTabStatus(llPlay, R.drawable.menu_wanpai_b,
                            R.color.tab_blue);
                }catch (Exception ex){LogFile.v(ex);}
                break;
            case 5:
                try {
                    mTabHost.setCurrentTabByTag("E_TAB");
                    this.changeTabStatus(llUser, R.drawable.menu_wo_b,
                            R.color.tab_blue);
                }catch (Exception ex){LogFile.v(ex);}
                break;
        }
    }


    /**
     * 安装各分页的intent
     */
    private void setupIntent() {
        // The tags added here must match the strings ChangeIndex passes to setCurrentTabByTag;
        // each spec uses the tab's label string and its highlighted "_b" icon.
        this.mTabHost = getTabHost();
        TabHost tabHost = this.mTabHost;

        tabHost.addTab(buildTabSpec("A_TAB", R.string.tab_home,
                R.drawable.menu_index_b, this.mAIntent));
        tabHost.addTab(buildTabSpec("B_TAB", R.string.tab_found,
                R.drawable.menu_quest_b, this.mBIntent));
        tabHost.addTab(buildTabSpec("C_TAB", R.string.tab_live,
                R.drawable.menu_zhibo_b, this.mCIntent));
        tabHost.addTab(buildTabSpec("D_TAB", R.string.tab_wp,
                R.drawable.menu_wanpai_b, this.mDIntent));
        tabHost.addTab(buildTabSpec("E_TAB", R.string.tab_user,
                R.drawable.menu_wo_b, this.mEIntent));
    }

    /**
     * Same recoloring as in MainActivity: only direct children whose class is exactly ImageView or
     * TextView are changed, and a null layout is ignored.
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
     * 为选项每一个标签加上图标，和标题
     *
     * @param tag
     *            标签名称
     * @param resLabel
     *            标题字符串的资源ID
     * @param resIcon
     *            图标的资源ID
     * @param content
     *            选项卡显示的Intent内容
     * @return
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
                                         final Intent content) {
        // Builds the spec with the label from resLabel, the drawable from resIcon and the Intent
        // as the tab's content activity.
        return this.mTabHost
                .newTabSpec(tag)
                .setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
                .setContent(content);
    }

    /**
     * Greys all five bar items with their "_a" icons before ChangeIndex highlights one.
     */
    void clearAllTabFource() {
        this.changeTabStatus(llHome, R.drawable.menu_index_a, R.color.tab_gray);
        this.changeTabStatus(llFound, R.drawable.menu_quest_a, R.color.tab_gray);
        this.changeTabStatus(llLive, R.drawable.menu_zhibo_a, R.color.tab_gray);
        this.changeTabStatus(llPlay, R.drawable.menu_wanpai_a, R.color.tab_gray);
        this.changeTabStatus(llUser, R.drawable.menu_wo_a, R.color.tab_gray);
    }



    /*
	 *  检查系统按钮事件
	 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {

        // Only the key-down of BACK is consumed: it launches the home screen as a new task and
        // returns true, leaving this activity and its tabs alive; every other key and action goes
        // to the default dispatch.
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch(event.getKeyCode())
            {
                case KeyEvent.KEYCODE_BACK:
                    // 从Tab 页面返回，就直接显示到桌面.
                    Intent setIntent = new Intent(Intent.ACTION_MAIN);
                    setIntent.addCategory(Intent.CATEGORY_HOME);
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(setIntent);
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
