/*
 * Runs a full-screen home screen that lays out app shortcuts on several workspace pages and in a
 * hotseat row, with page dots, menu buttons and a dock. Every position is given in a 1280x800
 * design frame and scaled by herryWidthRatio and herryRatio. onCreate checks the device, loads the
 * screen config, clears the shortcut database when the app's versionCode rises and binds the
 * download service. onResume rebuilds every view, filling cells from the camera_game_shortcut
 * table, or from the XML config when that table does not exist. A long-press drag moves a shortcut
 * into an empty "leisure" cell: a worker thread picks the target and updates the database, and
 * Handler message 9 applies the change on the UI thread. Update checks, downloads and a note-based
 * licence check also report back through Handler messages that open dialogs and toasts.
 */
package com.telvavo.launcher_cameragame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telvavo.service.DownloadFileService;
import com.telvavo.service.IRemoteService;
import com.telvavo.service.RemoteMessageCallback;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Launcher extends Activity implements View.OnClickListener,
		Animation.AnimationListener, View.OnTouchListener, View.OnLongClickListener {
	/**
	 * SP_NAME is the preference file and SP_KEY_VCODE the key under which checkVcodeIsNew stores
	 * the last versionCode it has seen.
	 */
	private static final String SP_KEY_VCODE = "vcode";
	private static final String SP_NAME = "subor_vcode";
	/**
	 * The three scale factors are 1, so the sizes derived below equal their base pixel values.
	 * CELL_WIDTH and the other derived constants are computed once when the class loads, so
	 * changing these statics later does not resize them.
	 */
	private static float CELL_SCALE = 1f;
	private static float PAGE_SCALE = 1f;
	private static float HOTSEAT_SCALE = 1f;
	
	private static final String TAG = "CamLauncher";
	
	/**
	 * With CELL_SCALE at 1, a workspace cell is 160 x 164 design pixels.
	 */
	static final int CELL_WIDTH = (int) (CELL_SCALE * 160);
	static final int CELL_HEIGHT = (int) (CELL_SCALE * 164);
	
	private CellLayout[] mCellLayouts;
	private CellLayout mCellHotseat;
	private BubbleTextView mCurrentBubbleTextView;
	private int mCurrentDockId = -1;
	
	static final float WXGA_SCREEN_WIDTH = 1280;// HD(1280*800) pixels
	static final float WXGA_TABLET_HEIGHT = 752;// 800-48/预留底部48像素
	
	/**
	 * Eight-value layout array read by setCellPara. Indexes 0, 1 and 4 are scaled by
	 * herryWidthRatio, indexes 2, 3 and 5 by herryRatio, and indexes 6 and 7 (5 columns, 2 rows)
	 * are copied unscaled. The first four values match CELL_X0, CELL_X1, CELL_Y and CELL_Y_GAP.
	 */
	private static final int[] celldata = new int[] { 220, 220, 140, 40,
			CELL_WIDTH, CELL_HEIGHT, 5, 2 };
	
	static final int CELL_Y = 140;
	static final int CELL_X0 = 220;
	static final int CELL_X1 = 220;
	static final int CELL_Y_GAP = 40;
	
	/**
	 * Each page holds 5 x 2 = 10 cells. seekPutIconPosition takes child n2 * CELL_X_NUM + n1 as
	 * the cell in column n1 and row n2, so page children must be added in row-major order.
	 */
	static final int CELL_X_NUM = 5;
	static final int CELL_Y_NUM = 2;
	
	/**
	 * The page indicator grid uses 31 x 9 cells, laid out as 3 columns by 1 row in WXGA_pageData.
	 */
	static final int PAGE_WIDTH = (int) (31 * PAGE_SCALE);
	static final int PAGE_HEIGHT = (int) (9 * PAGE_SCALE);
	static final int PAGE_GAP = 0;
	
	static final int PAGE_X_NUM = 3;
	static final int PAGE_Y_NUM = 1;
	private static final int[] WXGA_pageData = new int[] { 560, 560, 548, 0,
			PAGE_WIDTH, PAGE_HEIGHT, PAGE_X_NUM, PAGE_Y_NUM };
	
	static final int HOTSEAT_WIDTH = (int) (130 * HOTSEAT_SCALE);
	static final int HOTSEAT_HEIGHT = (int) (140 * HOTSEAT_SCALE);
	static final int HOTSEAT_GAP = 0;
	/**
	 * The hotseat is one row of five 130 x 140 cells. Its first four values are scaled the same
	 * way as celldata.
	 */
	private static final int[] WXGA_hotseatData = new int[] { 180, 180, 596, 0,
			HOTSEAT_WIDTH, HOTSEAT_HEIGHT, 5, 1 };
	
	static final int HOTSEAT_X_NUM = 5;
	static final int HOTSEAT_Y_NUM = 1;
	
	final static String ICON_SHADOW_ID = "icon_shadow";
	
	/**
	 * Width, in design pixels, of the strip along each screen edge where a dragged icon starts
	 * auto-scrolling. getDisplayMetrics scales it into mSnapLeftArea and mSnapRightArea.
	 */
	static final float SNAP_AREA = 100;
	/**
	 * Dock image rectangle, passed to setImageViewPosition as left, top, right, bottom in design
	 * pixels.
	 */
	static final int[] WXGA_DockBase = new int[] { 140, 620, 1000, 132 };
	
	/**
	 * Normal and pressed images, paired by index. Button i gets view ID MENU_ID + i and its
	 * pressed twin gets MENUSEL_ID + i, which is how onTouch finds the twin.
	 */
	static final int[] MenuButton_ID = new int[] { R.drawable.menu_button0,
			R.drawable.menu_button1, R.drawable.menu_button2,
			R.drawable.menu_button3 };
	
	static final int[] MenuButton_Sel_ID = new int[] {
			R.drawable.menu_button0_sel, R.drawable.menu_button1_sel,
			R.drawable.menu_button2_sel, R.drawable.menu_button3_sel };
	
	final static int LIST_IMG_GRID = 64;
	/**
	 * Placement of each menu button in design pixels, by the same index as MenuButton_ID.
	 */
	static final int[][] MenuButtonData = new int[][] { new int[] { 910, 0, 135, 98 },
			new int[] { 1047, 0, 135, 98 }, new int[] { 1206, 10, 57, 57 },
			new int[] { 773, 0, 135, 98 } };
	
	final static int SDCARD_INSTALL_APK = 0;
	final static int NETWORK_DOWNLOAD_APK = 1;
	
	/**
	 * View ID bases. Menu buttons use 20–23, their pressed twins 30–33, page dots 100 and up, and
	 * selected dots 200 and up. Click and focus handlers tell views apart only by these ranges, so
	 * they must not overlap; the page-dot range allows at most 100 pages.
	 */
	public static final int MENU_ID = 20;
	public static final int PAGE_ID = 100;
	public static final int PAGE_SEL_ID = 200;
	public static final int MENUSEL_ID = 30;
	public static final int HOTSEAT_ID = 10;
	public static final int Bubble_ID = 1000;
	
	public DBHelper mDBHelper;
	private Workspace mWorkspace;
	private RelativeLayout mHotLayout;
	private RelativeLayout mDockBase;
	private RelativeLayout mBgImage;
	private RelativeLayout mBgSnap;
	private ImageView mBgSnapImage;
	private RelativeLayout mPageIndex;
	private RelativeLayout mPageIndexSelect;
	private RelativeLayout mMenuButton;
	private RelativeLayout mMenuButtonSel;
	public RelativeLayout mDragLayer;
	
	private XMLConfigHelper mXmlConfigHelper;
	
	private WallpaperManager mWallpaperManager;
	
	SimpleAdapter mAdapter;
	private Drawable mBackground;
	private Drawable mBackground_index;
	private AlertDialog mListDialog;
	/**
	 * True while the list dialog shows a single-app download (message 8). mCallback then dismisses
	 * the dialog when that download completes.
	 */
	private Boolean mListDialogSingleFlag;
	private AlertDialog mTryErrorDialog;
	private AlertDialog mSettingDialog;
	private ListView mListview;
	List<Map<String, Object>> mLocalList = new ArrayList<Map<String, Object>>();
	/**
	 * mUpdateList backs the list adapter. mDownloadFileMap maps an APK file name to its download
	 * percent or status code, and getView reads it to draw progress bars.
	 */
	List<Map<String, Object>> mUpdateList = new ArrayList<Map<String, Object>>();
	Map<String, Object> mDownloadFileMap = new HashMap<String, Object>();
	/**
	 * Rebuilt on every initCellLayout. Entry 0 is always the launcher itself, followed by one
	 * entry per non-empty shortcut.
	 */
	private ArrayList<PackageInformation> mLocalApkList;
	private ArrayList<XMLConfigHelper.ScreenConfig> mScreenConfigs;
	private UpdateApps mUpdateApps;
	/**
	 * Result of CheckSetup. onDestroy releases resources only when it is true, because a failed
	 * check finishes the activity before any of them are created.
	 */
	Boolean mOk;
	
	private SharedPreferences mSharedPreferences;
	
	public DragViewNew mDragViewNew;
	
	/**
	 * 像素点密度参数
	 */
	public static float ratioBase = 0f;
	public static float ratio = 0f;
	public static int dpi = 0;
	public static int Screen_Width;
	public static int Screen_Height;
	/**
	 * Design-to-screen multipliers copied from Utilities in getDisplayMetrics. Horizontal
	 * positions and widths use herryWidthRatio; vertical positions, heights and text sizes use
	 * herryRatio.
	 */
	public static float herryWidthRatio = 0f;
	public static float herryRatio = 0f;
	public static Animation mAnimIn;
	public static Animation mAnimOut;
	public static Animation mAnimShake;
	public static Animation mAnimHalf;
	
	/**
	 * Bitmaps recycled in onDestroy through distoryBitmap.
	 */
	public ArrayList<Bitmap> mAllBitmap = new ArrayList<Bitmap>();
	Bitmap mWallPageBitmap;
	Bitmap mBgBitmap;
	
	/**
	 * Throttle counter for redraw requests coming from mCallback.
	 */
	int updateInterval;
	View mview;
	/**
	 * sView and dView are the drag source and destination chosen by seekPutIconPosition; Handler
	 * message 9 reads them. mSingleBubble is the shortcut whose app runActivity asked to download.
	 * mBubbleRegister is the registration entry, which is never placed in a cell.
	 */
	BubbleTextView sView, dView, mSingleBubble, mBubbleRegister;
	
	static final int[] WXGA_BgImage = new int[] { 
		0, 0, 1280, 800 };
	static final int[] WXGA_BgSnap = new int[] { 
		0, 0, 1280, 800};
	
	/**
	 * When CheckSetup fails, the activity shows a toast and finishes, and all other setup is
	 * skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mOk = CheckSetup(this);
		if (mOk == false){
			Toast.makeText(this, " 机型不匹配，程序不能运行。  ",Toast.LENGTH_SHORT).show();			
			finish();
		}else{
		// Ratios must be known before any view is sized, and the animations before the first
		// bubble is clicked.
		getDisplayMetrics();
		initAnim();
		
		setContentView(R.layout.launcher);
		
			// If the UpdateApps constructor throws, mUpdateApps stays null, and later update,
			// install and teardown calls depend on it.
			try {
				mLocalApkList = new ArrayList<PackageInformation>();
				mUpdateApps = new UpdateApps(this, mLocalApkList);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		// Seeds mLocalApkList with the launcher's own entry before any shortcut is added.
		setPackInfoFromLauncher();
		
		// The helper is created before checkVcodeIsNew because that method may close it, delete
		// the database and replace mDBHelper.
		mDBHelper = new DBHelper(this);	
		checkVcodeIsNew();
		// The screen configs must be loaded before onResume, since their count sets the number of
		// pages, page dots and focus loops.
		initXmlConfigHelper();
		setupViews();
		
		// Binding is asynchronous: mService is set later in mConnection, which then registers
		// mCallback for download progress.
		Intent mIntent = new Intent();
		mIntent.setClass(this, DownloadFileService.class);
		bindService(mIntent, mConnection, BIND_AUTO_CREATE);
		
		// The settings dialog is built once here; menu button 3 fills it and shows it through
		// message 10.
		mSetting = new Settings(this);
		createSettingDialog();
		
			// These paths tell installApkPro where to look for downloaded APKs. If SDInfo fails,
			// both fall back to primary external storage, so the same folder is searched twice.
			try {
				SDInfo sinfo = SDInfo.getInstance();
				mExternalSDPath = sinfo.getExternalInfo().getPath();
				mInternalSDPath = sinfo.getInternalInfo().getPath();
			} catch (Exception e) {
				mInternalSDPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				mExternalSDPath = mInternalSDPath;
			}
		}	
	}
	
	/**
	 * Example: stored code 0 (first run) and installed versionCode 3 give 3 > 0, so the database
	 * is deleted and recreated and 3 is stored. On the next start 3 > 3 is false and the database
	 * is kept. Because the table is gone after an upgrade, initCellLayout rebuilds the layout from
	 * XML.
	 */
	private void checkVcodeIsNew() {
	    // get preference
	    mSharedPreferences = this.getSharedPreferences(SP_NAME, MODE_WORLD_WRITEABLE);
	    mEditor = mSharedPreferences.edit();
	    int sp_vcode = mSharedPreferences.getInt(SP_KEY_VCODE, 0);
	    
	    // get local apk versionCode
	    try {
	        String local_pkgname = this.getPackageName();
	        int current_vcode = this.getPackageManager().getPackageInfo(local_pkgname, PackageManager.GET_SIGNATURES).versionCode;
	        if(current_vcode > sp_vcode){
	            // clear database and sp
	            mDBHelper.close();
	            mDBHelper.deleteDatabase(this);
	            mDBHelper = new DBHelper(this);
	            
	            // put current version to sp
	            mEditor.putInt(SP_KEY_VCODE, current_vcode);
	            mEditor.commit();
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        // If the package lookup fails, only a toast is shown and the database is kept.
	        Toast.makeText(this, " VesionCode Error!  ",Toast.LENGTH_SHORT).show();           
	    }
    }

    int mCamera_mode, mCamera_screen, mCamera_resolution;
	
	
	/**
	 * "" + value turns a null ID into the text "null", so the hash calls cannot throw. The UUID's
	 * high half is androidId.hashCode() sign-extended to a long. The low half is the device ID
	 * hash shifted into the upper 32 bits and OR'd with tmSerial.hashCode(). Because that second
	 * hash is also sign-extended, a negative value sets every upper bit.
	 */
	public String getUUID(Context context) {
		String uuid = null;
		UUID deviceUuid;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
	    
	    final String tmDevice, tmSerial, androidId;
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    
	    androidId = ""
	        + android.provider.Settings.Secure.getString(context.getContentResolver(), 
	                android.provider.Settings.Secure.ANDROID_ID);
	    
	    deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    uuid = deviceUuid.toString();
	    
	    return uuid;
	}
	
	
	/**
	 * 判断机型是否匹配
	 * @param context
	 * @return false 不匹配
	 */
	Boolean CheckSetup(Context context){
		// Reads the identifier twice and compares the two results, returning false only when they
		// differ.
		Boolean ok = true;
		
		String id0 = getUUID(context);
		String id1 = getUUID(context);		
		ok = id0.equals(id1);
		
		return ok;
	}
	
	
	
	
	/**
	 * Runs on a binder thread. Start, progress and finish events are recorded in mDownloadFileMap,
	 * keyed by name, and the list is asked to redraw. Completion and failure remove the entry, so
	 * the row hides its progress bar.
	 */
	private final RemoteMessageCallback mCallback = new RemoteMessageCallback.Stub() {
		@Override
		public void updateProcess(String name, int seek) throws RemoteException {
			if (seek == DownloadFileService.DOWNLOAD_FILE_COMPLETE) {
				mDownloadFileMap.remove(name);
				if (mListDialog != null && mListDialogSingleFlag == true) {
					mListDialog.dismiss();
				}
			} else if (seek == DownloadFileService.DOWNLOAD_FILE_FAIL) {
				mDownloadFileMap.remove(name);
			} else if (seek == DownloadFileService.DOWNLOAD_FILE_START) {
				mDownloadFileMap.put(name, 0);
				// removeMessages before sending collapses pending redraw requests into one message
				// 0.
				mHandler.removeMessages(0);
				mHandler.sendMessage(mHandler.obtainMessage(0));
			} else {
				mDownloadFileMap.put(name, seek);
			}
			
			// A redraw is posted whenever updateInterval is a multiple of 5; otherwise only the
			// counter advances.
			if (updateInterval % 5 == 0) {
				mHandler.removeMessages(0);
				mHandler.sendMessage(mHandler.obtainMessage(0));
			} else {
				updateInterval++;
			}
		}
	};

	private IRemoteService mService;
	
	
	/**
	 * Converts the service binder into an IRemoteService proxy and registers mCallback. On
	 * disconnect the callback only logs, and mService keeps the old proxy.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IRemoteService.Stub.asInterface(service);
			
			try {
				mService.registerCallback(mCallback);
				Log.d(TAG, "registerCallback");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "onServiceDisconnected");
		}
	};


	/**
	 * Recycles only a bitmap that is non-null and not yet recycled, so calling it twice on the
	 * same bitmap does nothing.
	 */
	public void distoryBitmap(Bitmap bmb) {
		if (bmb != null && !bmb.isRecycled()) {
			bmb.recycle();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
		// Stale progress is dropped, and the whole UI is rebuilt on every resume, so the screen
		// always reflects the current database content.
		mDownloadFileMap.clear();
		getDisplayMetrics();
		initLauncher();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown order: the UpdateApps connection and statement, the local database, then the
		// callback is unregistered before the service is unbound so the service stops calling into
		// a dying activity.
		if(mOk == true){
			try {
				if (mUpdateApps.conn != null) {
					mUpdateApps.conn.close();
				}
				if (mUpdateApps.stmt != null) {
					mUpdateApps.stmt.close();
				}
			} catch (Exception e) {				
			}
			if (mDBHelper != null) {
				mDBHelper.close();
			}
			
			if (mUpdateApps != null) {
				mUpdateApps.destroyJdbc();
			}
			
			if (mService != null) {
				try {
					mService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				mService = null;
			}
			
			if (mConnection != null) {
				unbindService(mConnection);
			}
			
			for (int i = 0; i < mAllBitmap.size(); i++) {
				Bitmap bitmap = mAllBitmap.get(i);
				distoryBitmap(bitmap);
			}
			// mBgBitmap is set in initBg, which onResume always runs before the activity can be
			// destroyed on this path.
			if (mBgBitmap.isRecycled() == false) {
				mBgBitmap.recycle();
				mBgBitmap = null;
			}
			
			((ViewGroup) mWorkspace.getParent()).removeAllViews();
			mWorkspace.removeAllViews();
			mWorkspace = null;
			
			mMenuButton.removeAllViews();
			mMenuButtonSel.removeAllViews();
			mPageIndex.removeAllViews();
			mPageIndexSelect.removeAllViews();
			mBgImage.removeAllViews();
		}
	}
	
	
	/**
	 * Passes the smaller screen side as the width and doubles it. Example: 1280 x 800 gives 1280 <
	 * 800 false, so it suggests 1600 x 1280. mWallpaperManager is set only in setWallpaper, so
	 * setWallpaper must run first.
	 */
	private void setWallpaperDimension() {
 	    boolean isHorizontal = Screen_Width < Screen_Height;
 	    int suggest_width = 0;
 	    int suggest_height = 0;
 	  
 	    if (isHorizontal) {
 	        suggest_width = Screen_Width;
 	        suggest_height = Screen_Height;
 	    } else {
 	        suggest_width = Screen_Height;
 	        suggest_height = Screen_Width;
 	    }
 	    
 	  mWallpaperManager.suggestDesiredDimensions(suggest_width * 2, suggest_height);

    }
	
	private void setWallpaper(int wallpage_id) {
		try {
			mWallpaperManager = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
			
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), wallpage_id);
			mWallpaperManager.setBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the list and adds the launcher's own package with apk type -2, so the update check
	 * always includes the launcher itself.
	 */
	private void setPackInfoFromLauncher() {
		mLocalApkList.clear();
		String pkg_name = getPackageName();
		String cls_name = getApplicationInfo().className;
		Drawable icon = getResources().getDrawable(R.drawable.sreen_icon);
		
		PackageInformation mPackageInformation = new PackageInformation();
		mPackageInformation.setPackageName(pkg_name);
		mPackageInformation.setClassName(cls_name);
		mPackageInformation.setIcon(icon);
		mPackageInformation.setAppName("系统更新");
		mPackageInformation.setApkType(-2);
		
		mLocalApkList.add(mPackageInformation);
	}

	/**
	 * Bg Icon Pag Snap
	 */
	public void initBg() {
		// mBackground must be loaded here, before initMenuButton and initPageIndex use it as the
		// focus highlight.
		mBackground = getResources().getDrawable(R.drawable.hotseat_selector);
		mBackground_index = getResources().getDrawable(R.drawable.pageindex_selecotor);
		mBgBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.launcher_bg);
		// The background is scaled by both ratios and shown behind everything; the zero margins
		// place it at the layout origin.
		mBgBitmap = Utilities.getSacleBitmap(this, mBgBitmap, herryWidthRatio, herryRatio);
		mBgSnapImage.setImageBitmap(mBgBitmap);		
		setWidgetPosition(mBgSnapImage, 0, 0, 0, 0);
	}

	private void initXmlConfigHelper() {
		mXmlConfigHelper = new XMLConfigHelper(this);
		mScreenConfigs = mXmlConfigHelper.getScreenConfigs();
	}

	private void initAnim() {
		// load the animation
		mAnimIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mAnimOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		mAnimShake = AnimationUtils.loadAnimation(this, R.anim.shake);
		// Both listeners report to this activity; the end of mAnimHalf is what triggers a
		// shortcut's action in onAnimationEnd.
		mAnimShake.setAnimationListener(this);
		mAnimHalf = AnimationUtils.loadAnimation(this, R.anim.fade_out_half);
		mAnimHalf.setAnimationListener(this);
	}

	/**
	 * Every lookup relies on R.layout.launcher having been set, so this must run after
	 * setContentView. The workspace gets a back-reference to this launcher.
	 */
	private void setupViews() {
		
		mDragLayer = (RelativeLayout) findViewById(R.id.drag_layer);
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		mWorkspace.setLauncher(this);
		
		mMenuButton = (RelativeLayout) findViewById(R.id.Menu_Button);
		mMenuButtonSel = (RelativeLayout) findViewById(R.id.Menu_Button_Sel);
		mHotLayout = (RelativeLayout) findViewById(R.id.hotlayout);
		mPageIndex = (RelativeLayout) findViewById(R.id.page_index);
		mPageIndexSelect = (RelativeLayout) findViewById(R.id.page_index_select);
		mDockBase = (RelativeLayout) findViewById(R.id.dock_bar);
		mBgImage =  (RelativeLayout)findViewById(R.id.Bg_Image);
		mBgSnap =  (RelativeLayout)findViewById(R.id.BgSnap);
		mBgSnapImage = (ImageView)findViewById(R.id.BgSnapImage);
	}

	/**
	 * Order matters: initBg loads the highlight drawables used by the buttons and dots, and the
	 * page dots read the workspace's current screen before the cell pages are rebuilt.
	 */
	private void initLauncher() {
		initBg();
		initMenuButton();
		initPageIndex();
		setupDockView();
		initCellLayout();
	}

	private void initMenuButton() {
		mMenuButton.removeAllViews();
		mMenuButtonSel.removeAllViews();
		// For each button, a visible, clickable, focusable view is placed in mMenuButton and a
		// hidden pressed twin at the same rectangle in mMenuButtonSel. Each view is wrapped in its
		// own AnyLayout, so mMenuButton's child i is an AnyLayout whose child 0 is the button.
		for (int i = 0; i < MenuButton_ID.length; i++) {
			ImageView view = new ImageView(this);
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), MenuButton_ID[i]);
			bitmap = Utilities.getSacleBitmap(this, bitmap, herryWidthRatio, herryRatio);
			view.setImageBitmap(bitmap);
			view.setId(MENU_ID + i);
			setImageViewPosition(mMenuButton, view, MenuButtonData[i][0],
					MenuButtonData[i][1], MenuButtonData[i][2], MenuButtonData[i][3]);
			view.setOnClickListener(this);
			view.setOnTouchListener(this);
			view.setFocusable(true);
			view.setBackgroundDrawable(mBackground);
			view.setOnFocusChangeListener(onFocusChangeListener);
			
			ImageView view1 = new ImageView(this);
			bitmap = BitmapFactory.decodeResource(this.getResources(), MenuButton_Sel_ID[i]);
			bitmap = Utilities.getSacleBitmap(this, bitmap, herryWidthRatio, herryRatio);
			view1.setImageBitmap(bitmap);
			view1.setId(MENUSEL_ID + i);
			view1.setVisibility(View.INVISIBLE);
			setImageViewPosition(mMenuButtonSel, view1, MenuButtonData[i][0],
					MenuButtonData[i][1], MenuButtonData[i][2], MenuButtonData[i][3]);
		}
	}
	
	/**
	 * On any focus change of a page dot or menu button, the highlight is cleared from all of them,
	 * then v is highlighted whether it gained or lost focus. The menu test MENU_ID..MENUSEL_ID is
	 * inclusive and covers IDs 20–23.
	 */
	View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// clear page index
			CellLayout pageindex = (CellLayout) mPageIndex.getChildAt(0);
			
			for (int i = 0; i < mScreenConfigs.size(); i++) {
				ImageView view = (ImageView) pageindex.getChildAt(i);
				view.setBackgroundDrawable(null);
			}
			// clear menu button
			for (int i = 0; i < MenuButton_ID.length; i++) {
				AnyLayout menubutton = (AnyLayout) mMenuButton.getChildAt(i);
				ImageView view = (ImageView) menubutton.getChildAt(0);
				view.setBackgroundDrawable(null);
			}
			
			int id = v.getId();
			if (id >= PAGE_ID && id < PAGE_SEL_ID) {//page_index
				v.setBackgroundDrawable(mBackground);
			} else if (id >= MENU_ID && id <= MENUSEL_ID) {//menu button
				v.setBackgroundDrawable(mBackground);
			}
		}
	};

	/**
	 * Example: with both ratios at 1.5, celldata {220,220,140,40,160,164,5,2} becomes
	 * {330,330,210,60,240,246,5,2}. Products are truncated by the int cast, and the two grid
	 * counts are never scaled.
	 */
	private CellLayout.Cell setCellPara(int[] array) {
		int[] cellpara = new int[array.length];
		
		cellpara[0] = (int) (array[0] * herryWidthRatio);
		cellpara[1] = (int) (array[1] * herryWidthRatio);
		cellpara[2] = (int) (array[2] * herryRatio);
		cellpara[3] = (int) (array[3] * herryRatio);
		cellpara[4] = (int) (array[4] * herryWidthRatio);
		cellpara[5] = (int) (array[5] * herryRatio);
		cellpara[6] = array[6];
		cellpara[7] = array[7];
		CellLayout.Cell cell = new CellLayout.Cell(cellpara);
		return cell;
	}

	/**
	 * The hotseat and one CellLayout per screen config are rebuilt from scratch; each page is
	 * tagged with its index.
	 */
	private void initCellLayout() {
		mHotLayout.removeAllViews();
		mCellHotseat = new CellLayout(this, setCellPara(WXGA_hotseatData));
		mHotLayout.addView(mCellHotseat);
		int size = mScreenConfigs.size();
		if (mWorkspace.getChildCount() > 0) {
			mWorkspace.removeAllViews();
		}
		mCellLayouts = new CellLayout[size];
		for (int index = 0; index < mCellLayouts.length; index++) {
			CellLayout cellLayout = new CellLayout(this, setCellPara(celldata));
			
			cellLayout.setTag(index);
			mCellLayouts[index] = cellLayout;
			mWorkspace.addView(cellLayout);
		}

		// Resetting the list here keeps entries from doubling on each resume, since the add
		// methods below append to it.
		setPackInfoFromLauncher();
		/**
		 * 第一次运行和XML同步，如果数据库中已存在，就从数据库中取值
		 */
		if(mDBHelper.tabIsExist("camera_game_shortcut")){
			addViewFromDB();
		}else{
			mXmlConfigHelper.addViewFromXml();
		}
	}
	
	/**
	 * The indicator is two stacked layers. This shows every normal dot and hides every selected
	 * dot.
	 */
	public void clearPageIndex() {
		for (int i = 0; i < mScreenConfigs.size(); i++) {
			ImageView view = (ImageView) mPageIndexSelect.findViewById(PAGE_SEL_ID + i);
			view.setVisibility(View.INVISIBLE);
			view = (ImageView) mPageIndex.findViewById(PAGE_ID + i);
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Swaps one page's normal dot for its selected dot. Call clearPageIndex first, or earlier
	 * selections stay visible.
	 */
	public void setPageIndex(int id) {
		ImageView view = (ImageView) mPageIndex.findViewById(PAGE_ID + id);
		view.setVisibility(View.INVISIBLE);
		view = (ImageView) mPageIndexSelect.findViewById(PAGE_SEL_ID + id);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * One normal and one selected dot is created per screen, both at column i, row 0, of identical
	 * grids, so the two layers line up exactly.
	 */
	private void initPageIndex() {
		mPageIndex.removeAllViews();
		CellLayout pageindex = new CellLayout(this, setCellPara(WXGA_pageData));
		mPageIndex.addView(pageindex);
		mPageIndexSelect.removeAllViews();
		CellLayout pageindexselect = new CellLayout(this, setCellPara(WXGA_pageData));
		mPageIndexSelect.addView(pageindexselect);
		for (int i = 0; i < mScreenConfigs.size(); i++) {
			ImageView view = new ImageView(this);
			view.setLayoutParams(new CellLayout.LayoutParams(i, 0, 1, 1));
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.page_index);
			bitmap = Utilities.getSacleBitmap(this, bitmap, herryWidthRatio, herryRatio);
			view.setImageBitmap(bitmap);
			view.setBackgroundDrawable(mBackground_index);
			view.setClickable(true);
			view.setId(PAGE_ID + i);
			view.setOnClickListener(this);
			view.setFocusable(true);
			view.setOnFocusChangeListener(onFocusChangeListener);
			pageindex.addView(view);
			
			ImageView viewselect = new ImageView(this);
			viewselect.setLayoutParams(new CellLayout.LayoutParams(i, 0, 1, 1));
			bitmap = BitmapFactory.decodeResource(this.getResources(),
			        R.drawable.page_index_sel);
			bitmap = Utilities.getSacleBitmap(this, bitmap, herryWidthRatio, herryRatio);
			viewselect.setImageBitmap(bitmap);
			viewselect.setVisibility(View.INVISIBLE);
			viewselect.setId(PAGE_SEL_ID + i);
			pageindexselect.addView(viewselect);
		}
		//init page index
		clearPageIndex();
		setPageIndex(mWorkspace.getCurrentScreen());
	}
	
	/**
	 * clear all icon focus
	 */
	public void clearAllIconFocus() {
		// Assumes every child of a page layout is a BubbleTextView. Pages other than the current
		// one are made unfocusable so focus navigation stays on the visible page.
		for (int i = 0; i < mScreenConfigs.size(); i++) {
		    for (int j = 0; j < mCellLayouts[i].getChildCount(); j++) {
		        BubbleTextView mBubble= (BubbleTextView) mCellLayouts[i].getChildAt(j);
				mBubble.setFocusable(false);
		    }
		}
	}
	
	/**
	 * set current page icon focus
	 * @param position
	 */
	public void setCurPageIconFocus(int position) {
		// position must be a valid page index, or the array lookup throws.
		for (int j = 0; j < mCellLayouts[position].getChildCount(); j++) {
	        BubbleTextView mBubble= (BubbleTextView) mCellLayouts[position].getChildAt(j);
			mBubble.setFocusable(true);
	    }
	}
	
	/**
	 * Any failure while building the dock is swallowed, leaving the dock empty.
	 */
	private void setupDockView() {
		try {
			mDockBase.removeAllViews();
			ImageView view = new ImageView(this);
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.base);
			bitmap = Utilities.getSacleBitmap(this, bitmap, herryWidthRatio, herryRatio);
			view.setImageBitmap(bitmap);
			setImageViewPosition(mDockBase, view, WXGA_DockBase[0],
					WXGA_DockBase[1], WXGA_DockBase[2], WXGA_DockBase[3]);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Empty slots (XML_TYPE_LEISURE) are hidden and get the shadow icon; onLongClick shows them as
	 * drop targets. Hotseat bubbles are laid out in row 0, but setRow keeps the original row_y.
	 * position doubles as the screen number. Only page 0 and the hotseat start focusable, matching
	 * the first page shown.
	 */
	private BubbleTextView initNewBubble(String icon_draw_name, int position, String name,
	                                            int	row_x, int row_y, int x_span, int y_span, String package_name, int apk_type, String class_name) {
		
	    BubbleTextView mBubble = new BubbleTextView(this);
	    if (apk_type == XMLConfigHelper.XML_TYPE_LEISURE) {
	        mBubble.setVisibility(View.INVISIBLE);
	        icon_draw_name = ICON_SHADOW_ID;
		} else {
	        mBubble.setVisibility(View.VISIBLE);
		}
	    
		if (position == XMLConfigHelper.XML_POSITION_HOTSEAT) {
			mBubble.setLayoutParams(new CellLayout.LayoutParams(row_x, 0, x_span, y_span));
		} else {
			mBubble.setLayoutParams(new CellLayout.LayoutParams(row_x, row_y, x_span, y_span));
		}

		mBubble.setRow(row_x, row_y);
		mBubble.setPackageName(package_name, class_name);
		mBubble.setOnClickListener(Launcher.this);
		mBubble.setDpiIconChange(this, icon_draw_name, herryWidthRatio * CELL_SCALE, herryRatio * CELL_SCALE);
		mBubble.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mBubble.setApkType(apk_type);
		mBubble.setOnTouchListener(this);
		mBubble.setOnLongClickListener(this);     //long click-->drag
		mBubble.setScreenNum(position); 
		mBubble.setName(name);
		
		if (position == 0 || position == XMLConfigHelper.XML_POSITION_HOTSEAT) {
		    mBubble.setFocusable(true);
		} else {
		    mBubble.setFocusable(false);
		}
		
		
		return mBubble;
    }
	
	/**
	 * x and y are written only when row_x is at least 0, so a negative column leaves the row
	 * without coordinates.
	 */
	private ContentValues getContentValues(String icon_draw_name, int position, String name,
										   int row_x, int row_y, String packageName, int apkType, String className) {
	    ContentValues contentValues = new ContentValues();
	    contentValues.put("pkg", packageName);
	    contentValues.put("cls", className);
	    contentValues.put("icon_draw_name", icon_draw_name);
	    contentValues.put("type", apkType);
	    contentValues.put("screen_num", position);
	    contentValues.put("name", name);
	    
	    if (row_x >= 0) {
	        contentValues.put("x", row_x);
	        contentValues.put("y", row_y);
	    }
	    
	    return contentValues;
	}
	
	private PackageInformation getPackageInformation(String name, String packageName, String className, Drawable icon,
	        String iconDrawName, int apkType) {
	    PackageInformation mPackageInformation = new PackageInformation();
	    mPackageInformation.setAppName(name);
	    mPackageInformation.setPackageName(packageName);
	    mPackageInformation.setClassName(className);
	    mPackageInformation.setIcon(icon);
	    mPackageInformation.setIconDrawName(iconDrawName);
	    mPackageInformation.setApkType(apkType);
	    
	    return mPackageInformation;
	}
	
	/**
	 * The icon is resolved by drawable name. A missing name gives ID 0, and getDrawable then
	 * throws Resources.NotFoundException. The bubble is not added to any layout, but it is
	 * recorded in mLocalApkList.
	 */
	private void setOtherApkBubble(BubbleTextView mBubble, String name, String packageName, String icon_draw_name, String className, int apkType) {
		int id = getResources().getIdentifier(icon_draw_name, "drawable",getApplicationInfo().packageName);
	    Drawable icon = getResources().getDrawable(id);
	    
	    mBubble.setName(name); 
	    mBubble.setApkType(apkType);
	    mBubble.setPackageName(packageName, className);
	    mBubble.setIcon(icon);
	    
	    // add data to mLocalApkList
	    PackageInformation mPackageInformation = getPackageInformation(name, packageName, className, icon, icon_draw_name, apkType);
	    mLocalApkList.add(mPackageInformation);
	}
	
	public void addAppInLayout(int position, String name, String icon_draw_name,
								int row_x, int row_y, int x_span, int y_span, String packageName, int apkType, String className) {		
	    // The registration entry is identified by its name. It is kept in mBubbleRegister for menu
	    // button 1 rather than placed in a cell, and stored with screen 0, x 7, y 4. Those
	    // coordinates are outside the 5 x 2 grid, so the drag updates' WHERE clauses never match
	    // it.
	    if (name.equals("正版注册")) {
	    	mBubbleRegister = new BubbleTextView(this);
	    	setOtherApkBubble(mBubbleRegister, name, packageName, icon_draw_name, className, apkType);
	    	
	        ContentValues contentValues = getContentValues(icon_draw_name, 0, name, 7, 4, packageName, apkType, className);
	        mDBHelper.insert("camera_game_shortcut", contentValues);
	    } else {
	        BubbleTextView mBubble = initNewBubble(icon_draw_name, position, name, row_x, row_y, x_span, y_span, packageName, apkType, className);

	        if (position == XMLConfigHelper.XML_POSITION_HOTSEAT) {
	            mCellHotseat.addView(mBubble);
	        } else {
	            mCellLayouts[position].addView(mBubble);
	        }
	        
	        // Empty slots are left out of mLocalApkList, so only real apps reach the update check.
	        if (apkType != XMLConfigHelper.XML_TYPE_LEISURE) {
				// add data to mLocalApkList
	            PackageInformation mPackageInformation = getPackageInformation(name, packageName, className, mBubble.getIcon(), icon_draw_name, apkType);
	            mLocalApkList.add(mPackageInformation);
	        }

	        ContentValues contentValues = getContentValues(icon_draw_name, position, name, row_x, row_y, packageName, apkType, className);
	        mDBHelper.insert("camera_game_shortcut", contentValues);
	    }
	}

	/**
	 * Rebuilds one shortcut from a table row, with spans fixed at 1 x 1. The screen_num column
	 * picks the hotseat or a page.
	 */
	void addAppInLayout(Cursor cursor) {
		String iconDrawName = cursor.getString(cursor.getColumnIndexOrThrow("icon_draw_name"));
		int columnIndex = cursor.getColumnIndexOrThrow("x");
		int row_x = cursor.getInt(columnIndex);
		columnIndex = cursor.getColumnIndexOrThrow("y");
		int row_y = cursor.getInt(columnIndex);
		columnIndex = cursor.getColumnIndexOrThrow("type");
		int type = cursor.getInt(columnIndex);
		String packageName = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
		String className = cursor.getString(cursor.getColumnIndexOrThrow("cls"));
		String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		int position = cursor.getInt(cursor.getColumnIndexOrThrow("screen_num"));
		
		if (!name.equals("正版注册")) {
			BubbleTextView mBubble = initNewBubble(iconDrawName, position, name, row_x, row_y, 1, 1, packageName, type, className);
	        
	        if (position == XMLConfigHelper.XML_POSITION_HOTSEAT) {
	            mCellHotseat.addView(mBubble);
	        } else {
	            mCellLayouts[position].addView(mBubble);
	        }
	        
	        if(type != XMLConfigHelper.XML_TYPE_LEISURE) {
	    		// add data to mLocalApkList
	            PackageInformation mPackageInformation = getPackageInformation(name, packageName, className, mBubble.getIcon(), iconDrawName, type);
	            mLocalApkList.add(mPackageInformation);
	        }
		} else {
			mBubbleRegister = new BubbleTextView(this);
	    	setOtherApkBubble(mBubbleRegister, name, packageName, iconDrawName, className, type);
		}
	}

	/**
	 * Rows are added in query order and addView appends, so each page's child order follows the
	 * row order. Rows therefore need to be stored in row-major order for the cell indexing in
	 * seekPutIconPosition to hold. An empty table adds nothing.
	 */
	void addViewFromDB() {
		String sql = "Select * from camera_game_shortcut";
		Cursor cursor = mDBHelper.query(sql);
		if (cursor.moveToFirst() == false) {
			cursor.close();
			return;
		}
		do {
			addAppInLayout(cursor);
		} while (cursor.moveToNext() != false);
		cursor.close();
	}

    /**
     * Leaves out screen_num, x and y, so an update keeps the row's cell position and swaps only
     * what the cell shows.
     */
    public ContentValues getDataFromBubble(String package_name, String class_name, String iconDrawName, int type, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pkg", package_name);
        contentValues.put("cls", class_name);
        contentValues.put("icon_draw_name", iconDrawName);
        contentValues.put("type", type);
        contentValues.put("name", name);
        
        return contentValues;
    }
    
	/**
	 * Two updates. The row at the source cell becomes an empty slot (package and class "-1",
	 * shadow icon, leisure type), and the row at the destination cell gets the source's content.
	 * Example: dragging from screen 0 (1,0) to screen 1 (3,1) empties the row where screen_num=0,
	 * x=1, y=0 and fills the row where screen_num=1, x=3, y=1.
	 */
	private void setDragViewInDbse(View sourcesView, BubbleTextView destView) {
		String s_package_name, s_class_name, s_iconDrawName, s_name;
		int s_type, s_screenNum, s_rowx, s_rowy;
		
		BubbleTextView s_bubble = (BubbleTextView) sourcesView;
		
		s_type = s_bubble.getApkType();
		s_screenNum = s_bubble.getScreenNum();
		s_rowx = s_bubble.getRowX();
		s_rowy = s_bubble.getRowY();
		s_name = s_bubble.getName();
		s_iconDrawName = s_bubble.getIconDrawName();
		s_package_name = s_bubble.getPackageName();
		s_class_name = s_bubble.getClassName();
		s_bubble.getBitmap();
        
        ContentValues d_contentValues = getDataFromBubble(s_package_name, s_class_name, s_iconDrawName, s_type, s_name);
        ContentValues s_contentValues = getDataFromBubble("-1", "-1", ICON_SHADOW_ID, XMLConfigHelper.XML_TYPE_LEISURE, "");
        
        String s_whereClause = "screen_num= '" + s_screenNum + "' And " 
                + "x= '" + s_rowx + "' And " + "y= '" + s_rowy + "'";
		mDBHelper.updateTable("camera_game_shortcut", s_contentValues, s_whereClause, null);
        
		int d_screenNum = destView.getScreenNum();
		int d_rowx = destView.getRowX();
		int d_rowy = destView.getRowY();
		
	    String d_whereClause = "screen_num= '" + d_screenNum + "' And " 
                + "x= '" + d_rowx + "' And " + "y= '" + d_rowy + "'";
	    mDBHelper.updateTable("camera_game_shortcut", d_contentValues, d_whereClause, null);
	    
	}

	
	/**
	 * Mirrors setDragViewInDbse on the views. The destination takes the source's type, package,
	 * name and icon, and frees its old bitmap before loading the new one. The source becomes a
	 * hidden leisure slot with the shadow icon and no label.
	 */
	private void setIconBubble(BubbleTextView sView, BubbleTextView dView) {
		
		dView.setApkType(sView.getApkType());
		dView.setPackageName(sView.getPackageName(), sView.getClassName());
		dView.setVisibility(View.VISIBLE);
		dView.setName(sView.getName());
		if (!dView.getBitmap().isRecycled()) {
			dView.getBitmap().recycle();
		}
		dView.setDpiIconChange(this, sView.getIconDrawName(), herryWidthRatio * CELL_SCALE, herryRatio * CELL_SCALE);
		
		sView.setApkType(XMLConfigHelper.XML_TYPE_LEISURE);
		sView.setBackgroundStateListDrawable(sView.getBitmap());		
		if (sView.getBitmap().isRecycled()) {
			sView.getBitmap().recycle();
		}
		sView.setDpiIconChange(this, ICON_SHADOW_ID, herryWidthRatio * CELL_SCALE, herryRatio * CELL_SCALE);
		sView.setVisibility(View.INVISIBLE);
		sView.setText("");
	}
	
	
	/**
	 * Scans the current page's 10 cells, then the 5 hotseat cells, and picks the first whose
	 * centre lies within 60 x 90 pixels of the drop point (50 x 80 in the hotseat). Example:
	 * centre (300,250) and drop (340,310) give offsets 40 and 60, a hit. It fails if the hit cell
	 * holds an app or is the source cell itself. On success it writes the database and stores
	 * sView and dView for message 9.
	 */
	public Boolean seekPutIconPosition(View which_drogview, int drag_x, int drag_y) {
		int sreen_num = mWorkspace.getCurrentScreen();
		int num;
		BubbleTextView mIcon;
		int white_rect_wid = 60;
		int white_rect_hei = 90 ;
		
		for(int n2=0; n2<CELL_Y_NUM; n2++) {
			for(int n1=0; n1<CELL_X_NUM; n1++) {
				num = n2 * CELL_X_NUM+ n1;			
				mIcon = (BubbleTextView)mCellLayouts[sreen_num].getChildAt(num);
				int center_x = mIcon.getLeft() + mIcon.getWidth() / 2; 
				int center_y = mIcon.getTop() + mIcon.getHeight() / 2;
				int xoff = Math.abs(center_x - drag_x);
				int yoff = Math.abs(center_y - drag_y);
				
				if ((xoff < white_rect_wid) && (yoff < white_rect_hei)) {
					if (mIcon.getApkType() != XMLConfigHelper.XML_TYPE_LEISURE) {
						return false;
					}		
					
					BubbleTextView localds = (BubbleTextView) which_drogview;
					if (n1 == localds.getRowX() && n2 == localds.getRowY() && sreen_num == localds.getScreenNum()) {
						return false;
					}
				
					
					//设置数据表的数据
					setDragViewInDbse(which_drogview, mIcon);
					
					sView = (BubbleTextView) which_drogview;					
					dView = mIcon;
					
					return true;
				}
			}
		}
		
		for(int n1 = 0; n1 < HOTSEAT_X_NUM; n1++) {
			mIcon = (BubbleTextView)mCellHotseat.getChildAt(n1);
			int center_x = mIcon.getLeft() + mIcon.getWidth() / 2; 
			int center_y = mIcon.getTop() + mIcon.getHeight() / 2;
			int xoff = Math.abs(center_x - drag_x);
			int yoff = Math.abs(center_y - drag_y);
			
			if ((xoff < white_rect_wid - 10) && (yoff < white_rect_hei - 10)) {
				if (mIcon.getApkType() != XMLConfigHelper.XML_TYPE_LEISURE) {
					return false;
				}	
				BubbleTextView localds = (BubbleTextView) which_drogview;
				// In the hotseat, the source counts as the same slot when its column matches and
				// its stored row is 2.
				if (n1 == localds.getRowX() && localds.getRowY() == 2) {
					return false;
				}
				
				setDragViewInDbse(which_drogview, mIcon);
				
				sView = (BubbleTextView) which_drogview;
				dView = mIcon;
				
				return true;
			}
		}
		return false;
    }
	
	/**
	 * Only bubbles start a drag. The drag image is created once, from the icon's drawable name at
	 * the last touch point, and the source is hidden. Every empty slot on every page and in the
	 * hotseat is shown as a drop target. Returning true consumes the event, so no click follows.
	 */
	public boolean onLongClick(View v) {
		if (v instanceof BubbleTextView) {
			mIsLongPressed = true;
		} else {
		    return false;
		}
		
		String icon_dray_name = ((BubbleTextView) v).getIconDrawName();
		int id = getResources().getIdentifier(icon_dray_name, "drawable", getApplicationInfo().packageName);
		
		if (mDragViewNew == null) {
	        mDragViewNew = new DragViewNew(this, id);
	        mDragViewNew.init(mTouchIconX,mTouchIconY);
	        mDragLayer.addView(mDragViewNew);
        }
		v.setVisibility(View.INVISIBLE);// no draw
		
		int sreen_num = mWorkspace.getCurrentScreen();
		int size = mCellLayouts[sreen_num].getChildCount();
		// The inner bound is the current page's child count, applied to every page; this works
		// because every page holds the same 10 cells.
		for (int j = 0; j < mScreenConfigs.size(); j++) {
			for (int i = 0; i < size; i++) {
				BubbleTextView mBubble = (BubbleTextView) mCellLayouts[j].getChildAt(i);
				if (mBubble.getApkType() == XMLConfigHelper.XML_TYPE_LEISURE) {
					mBubble.setVisibility(View.VISIBLE);
				}
			}
		}
		
		size = mCellHotseat.getChildCount();
		for (int i = 0; i < size; i++) {
			BubbleTextView mBubble = (BubbleTextView) mCellHotseat.getChildAt(i);
			if (mBubble.getApkType() == XMLConfigHelper.XML_TYPE_LEISURE) {
				mBubble.setVisibility(View.VISIBLE);
			}
		}	
		mCountTimer = 0;
		
		return true;
	}
	
	/**
	 * Undoes onLongClick: frees and removes the drag image, then hides every empty slot again.
	 */
	private void setShadowClear () {
		if (mDragViewNew != null) {
            if (mDragViewNew.mBitmap.isRecycled() == false) {
            	mDragViewNew.mBitmap.recycle();
            }
            mDragLayer.removeView(mDragViewNew);
            mDragViewNew = null;
        }
		
		int sreen_num = mWorkspace.getCurrentScreen();
		int size = mCellLayouts[sreen_num].getChildCount();
		for (int j = 0; j < mScreenConfigs.size(); j++) {
			for (int i = 0; i < size; i++) {
				BubbleTextView mBubble = (BubbleTextView) mCellLayouts[j].getChildAt(i);
				if (mBubble.getApkType() == XMLConfigHelper.XML_TYPE_LEISURE) {
					mBubble.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		size = mCellHotseat.getChildCount();
		for (int i = 0; i < size; i++) {
			BubbleTextView mBubble = (BubbleTextView) mCellHotseat.getChildAt(i);
			if (mBubble.getApkType() == XMLConfigHelper.XML_TYPE_LEISURE) {
				mBubble.setVisibility(View.INVISIBLE);
			}
		}	
	}
	
	
	
	/**
	 * The touch handler stores the raw touch point shifted up by upYoff, a third of the touched
	 * view's height, so the drag image sits above the finger. OffFinger adds upYoff back, so the
	 * drop test uses the real finger position.
	 */
	private float mTouchIconX, mTouchIconY;
	private float upYoff = 0;
	public boolean mIsLongPressed = false;
	
	/**
	 * Created on the main thread, so every case runs on the UI thread; worker threads and the
	 * binder callback post here instead of touching views. Dialog widths are set after show()
	 * because the window attributes are read and written on the live window; they are scaled from
	 * 800, 900 or 640 design pixels.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;

			switch (what) {
			// 0 redraws the update list; 1 also invalidates the adapter's data.
			case 0:
				if (mListview != null) {
					mListview.invalidateViews();		
				}
				
				break;
			case 1:
				if (mListview != null) {
					mListview.invalidateViews();
					mAdapter.notifyDataSetInvalidated();						
				}
				break;	
			// 5 reports a network failure, closing the wait and list dialogs.
			case 5:
				if(mProcessBar != null)
				{
				    mProcessBar.dismiss();
				}
				
				if(mListDialog != null)
				{
				    mListDialog.dismiss();
				}
				
				Toast.makeText(Launcher.this, "  网络出现异常，请检查网络连接情况！  ",
						Toast.LENGTH_SHORT).show();			
				break;

			// 6 shows the multi-app update list, for result 1 of sqlCon.
			case 6:
				if(mProcessBar != null)
				{
					mProcessBar.dismiss();		
				}
				
				mListDialogSingleFlag = false;
				createUpdateList();
				mListDialog.setTitle("更新列表");
				mListDialog.setIcon(android.R.drawable.ic_menu_search);
				mListDialog.show();
				
				WindowManager.LayoutParams params = mListDialog.getWindow().getAttributes();		
				params.width = (int) (800 * herryWidthRatio);
				mListDialog.getWindow().setAttributes(params);
				
				break;
			case 7:
				if(mProcessBar != null)
				{
				    mProcessBar.dismiss();
				}
				
				Toast.makeText(Launcher.this, "  服务器上没有该应用程序！  ",
						Toast.LENGTH_SHORT).show();
				break;
			// 8 shows a single-app download, for result 0 of sqlCon or sqlSeek, and starts the
			// download of the list's first entry if its progress is still 0.
			case 8:
				mProcessBar.dismiss();
				
				createUpdateList();
				mListDialogSingleFlag = true;
				mListDialog.setTitle("正在下载");
				mListDialog.setIcon(android.R.drawable.stat_sys_download);				
				mListDialog.show();
				
				WindowManager.LayoutParams params2 = mListDialog.getWindow().getAttributes();		
				params2.width = (int) (800 * herryWidthRatio);
				mListDialog.getWindow().setAttributes(params2);
				
				Map<String, Object> map = mUpdateList.get(0);
				int seek = (Integer) map.get("seek");
				if (seek == 0) {
					 startDownload((String) map.get("src"));
				}
				
				break;	
			// 9 finishes a drag. arg1 1 applies the swap to the views; otherwise the hidden source
			// icon is shown again. The drag image and drop targets are then cleared.
			case 9:
			    
				if(msg.arg1 == 1) {
					setIconBubble(sView, dView);
				} else {
					mview.setVisibility(View.VISIBLE);
				}
				
				setShadowClear();
				break;
			case 10:
				mSettingDialog.show();
				WindowManager.LayoutParams p = mSettingDialog.getWindow().getAttributes();		
				p.width = (int) (900 * herryWidthRatio);
				mSettingDialog.getWindow().setAttributes(p);
				break;
				
			case 12:
				if(mProcessBar != null)
				{
				    mProcessBar.dismiss();
				}
				
				Toast.makeText(Launcher.this,
						" 所有应用程序为最新版 ，无最新程序。  ", Toast.LENGTH_SHORT)
						.show();
				break;
			case 16:
				if (mTryErrorDialog != null) {
					mTryErrorDialog.show();
					WindowManager.LayoutParams params16 = mTryErrorDialog.getWindow().getAttributes();
					params16.width = (int) (640 * herryWidthRatio);
					mTryErrorDialog.getWindow().setAttributes(params16);
				}
				
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Edge auto-scroll state. mSnapFlag stops the timer from being posted again while the finger
	 * stays in the same edge zone.
	 */
	boolean mSnapFlag = false;
	boolean mIsSnapRight;
	int mSnapGap;
	float mSnapLeftArea;
	float mSnapRightArea;
	
	/**
	 * Runs on its own thread, started on finger up. The search and database writes happen here,
	 * and the result goes back as message 9 so view changes stay on the UI thread.
	 */
	Runnable OffFinger = new Runnable() {
		
		@Override
		public void run() {
			mIsLongPressed = false;
            Boolean is_ok = seekPutIconPosition(mview, (int)mTouchIconX, (int)(mTouchIconY + upYoff));
            
			if (is_ok == false) {
				mHandler.sendMessage(mHandler.obtainMessage(9, 0, 0));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(9, 1, 0));
			}
		}
	};
	
	int mCountTimer = 0;
	/**
	 * Reposts itself every 500 ms while the finger stays in an edge zone. The first run happens at
	 * once (count 1), and the count passes 3 on the fourth run, so the first scroll comes about
	 * 1.5 s after entering the zone. Resetting to 1 makes later scrolls every 1.5 s.
	 */
	Runnable countTime = new Runnable() {

		@Override
		public void run() {
			mCountTimer++;
			mHandler.postDelayed(this, 500);
			
			if (mCountTimer > 3) {
			    if (mIsSnapRight) {
			        mWorkspace.scrollRight();
			    } else {
			        mWorkspace.scrollLeft();
			    }
			    
			    mCountTimer = 1;
			}
		}
	};
	

	
	/**
	 * Recomputes the shifted touch point on every event. The method returns false except when a
	 * drag ends, so normal click and long-click detection keeps working.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		boolean flag = true;
		upYoff = (float) (v.getHeight() / 3.0);
		mTouchIconX = event.getRawX();
		mTouchIconY = event.getRawY() - upYoff;
		
		int id = v.getId();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Pressing a menu button hides it and shows its pressed twin, found by mapping ID 20+i
			// to 30+i.
			if (id >= MENU_ID && id < MENU_ID + MenuButton_ID.length) {
				v.setVisibility(View.INVISIBLE);
				
				ImageView view = (ImageView) findViewById(id - MENU_ID + MENUSEL_ID);
				view.setVisibility(View.VISIBLE);
			}
			
			break;
		// Finger up stops any auto-scroll and restores every menu button. If a drag was active,
		// the drop is resolved on a worker thread.
		case MotionEvent.ACTION_UP:
			mSnapFlag = false;
			mCountTimer = 0;
			mHandler.removeCallbacks(countTime);
			
			if (id >= MENU_ID && id < MENU_ID + MenuButton_ID.length) {
				for (int i = 0; i < MenuButton_ID.length; i++) {
					ImageView view = (ImageView) findViewById(MENUSEL_ID + i);
					view.setVisibility(View.INVISIBLE);
					view = (ImageView) findViewById(MENU_ID + i);
					view.setVisibility(View.VISIBLE);
				}
			}
			if (v instanceof BubbleTextView && mIsLongPressed == true) {
				mview = v;
				
				Thread mThread = new Thread(OffFinger);
				mThread.start();
				return flag;
			}
			break;
		// While dragging, the drag image follows the finger. Entering an edge zone starts the
		// scroll timer once; moving back into the middle stops it.
		case MotionEvent.ACTION_MOVE:
			if (mDragViewNew != null && mIsLongPressed == true) {
				mDragViewNew.dragViewMove(mTouchIconX, mTouchIconY);				
				if (mTouchIconX > mSnapRightArea) {
					if (!mSnapFlag) {
						mCountTimer = 0;
						mSnapFlag = true;
						mIsSnapRight = true;
						
						mHandler.post(countTime);
					}				
					break;
				} else if (mTouchIconX < mSnapLeftArea) {
					if (!mSnapFlag) {
						mCountTimer = 0;
						mSnapFlag = true;
						mIsSnapRight = false;
						
						mHandler.post(countTime);
					}				
					break;
				}
				
				mSnapFlag = false;
				mCountTimer = 0;
				mHandler.removeCallbacks(countTime);
			}
			
			break;
		default:
			break;
		}
		
		return false;
	}
	
	Settings mSetting ;
	LinearLayout mSettingLayout;
	CheckBox mCheckScreen;
	RadioButton mRate0,mRate1,mRate2, mMode0, mMode1;
	
	/**
	 * Radio IDs indexed by camera_resolution. A value outside 0–2 throws here, which ends in the
	 * setup-failure toast.
	 */
	final static int[] Setting_RateId = new int[]{ R.id.radio20, R.id.radio21, R.id.radio22 };
	/**
	 * Reflects the stored camera settings in the controls. setChecked fires the listeners, which
	 * copy the values into mCamera_resolution and mCamera_screen; those are what Save writes back.
	 */
	private void setSettingDialog() {
		try {
			mSetting.GetCameraAt();
			((RadioButton)mSettingLayout.findViewById(Setting_RateId[mSetting.camera_resolution])).setChecked(true);
			
			if (mSetting.camera_data == 0) {
				mCheckScreen.setChecked(false);
			} else {
				mCheckScreen.setChecked(true);
			}
		
		} catch (Exception e) {
			Toast.makeText(Launcher.this,
					" 摄像头初始设置异常  ",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Row heights and text sizes are scaled by herryRatio. Example: at 1.5, rows are 120 pixels
	 * high and text is 34.5 pixels. Save copies the mCamera_* fields into mSetting and stores
	 * them.
	 */
	public void createSettingDialog() {
		int mListImgGrid = (int) (herryRatio * 80);
		
		LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSettingLayout = (LinearLayout) inflater.inflate(
						R.layout.list_setting, null);

		RadioGroup rg = (RadioGroup) mSettingLayout.findViewById(R.id.radioGroup2);
		rg.setOnCheckedChangeListener(mChangeRadio2);
		LinearLayout.LayoutParams radioGroup_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, mListImgGrid);
		radioGroup_param.weight = 1.0f;
		rg.setLayoutParams(radioGroup_param);
		
		mRate0 = (RadioButton) mSettingLayout.findViewById(Setting_RateId[0]);
		mRate0.setTextSize(TypedValue.COMPLEX_UNIT_PX, (23 * herryRatio));
		
		mRate1 = (RadioButton) mSettingLayout.findViewById(Setting_RateId[1]);
		mRate1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (23 * herryRatio));
		
		mRate2 = (RadioButton) mSettingLayout.findViewById(Setting_RateId[2]);
		mRate2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (23 * herryRatio));

		mRate0.setLayoutParams(radioGroup_param);
		mRate1.setLayoutParams(radioGroup_param);
		mRate2.setLayoutParams(radioGroup_param);
		
		mCheckScreen = (CheckBox) mSettingLayout
				.findViewById(R.id.cb1);
		mCheckScreen.setTextSize(TypedValue.COMPLEX_UNIT_PX, (23 * herryRatio));
		mCheckScreen.setOnCheckedChangeListener(mChangeCheckScreen);
		LinearLayout.LayoutParams checkscrenn_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, mListImgGrid);
		checkscrenn_param.weight = 1.0f;
		mCheckScreen.setLayoutParams(checkscrenn_param);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("相机设置");
		builder.setView(mSettingLayout);
		builder.setIcon(android.R.drawable.ic_menu_preferences);
		builder.setPositiveButton("保  存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSetting.camera_num = mCamera_mode;
						mSetting.camera_data = mCamera_screen;
						mSetting.camera_resolution = mCamera_resolution;
						mSetting.SetCameraAt();
						
						dialog.cancel();
					}
				});
		builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		
		mSettingDialog = builder.create();
    }
	
	
	/**
	 * Maps the checkbox to mCamera_screen as 1 for checked and 0 for unchecked.
	 */
	private CompoundButton.OnCheckedChangeListener mChangeCheckScreen = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			if (arg1) {
				mCamera_screen = 1;
			} else {
				mCamera_screen = 0;
			} 
		}
	};

	/**
	 * Maps the three resolution buttons to 0, 1 and 2; any other ID leaves the value unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio2 = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == mRate0.getId()) {
				mCamera_resolution = 0;
			} else if (checkedId == mRate1.getId()) {
				mCamera_resolution = 1;
			} else if (checkedId == mRate2.getId()) {
				mCamera_resolution = 2;
			}
		}
	};

	/**
	 * Maps the two mode buttons to 0 and 1 in mCamera_mode.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio1 = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == mMode0.getId()) {
				mCamera_mode = 0;
			} else if (checkedId == mMode1.getId()) {
				mCamera_mode = 1;
			}
		}
	};

	/**
	 * A spinner shown while updateListPro runs. Cancel only closes the dialog; the worker keeps
	 * running, and its later message dismisses the dialog again only if the field is set.
	 */
	public void createWaitDialog() {
		mProcessBar = new ProgressDialog(this);
		mProcessBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProcessBar.setTitle("     更新中......    ");
		mProcessBar.setMessage("      正在连接服务器， 请等待            ");
		mProcessBar.setButton(" 取        消 ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					mProcessBar.dismiss();					
				}
		});
		mProcessBar.setIndeterminate(false);
		mProcessBar.setCancelable(true);
		mProcessBar.show();

	}
	
	/**
	 * Returns the text after the last slash, for example "/apk/game.apk" gives "game.apk". A path
	 * with no slash gives null. The result keys mDownloadFileMap.
	 */
	public String getFileName(String pathandname) {
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.length();

		String name = null;
		if (start != -1) {
			name = pathandname.substring(start + 1, end);
		}
		return name;
	}
	
	/**
	 * Appends src to a fixed server root and hands the URL to the download service as the
	 * "urlFile" extra; progress returns through mCallback.
	 */
	private void startDownload(String src) {
		String url_file = String.format("http://www.vendor.example%s",src);
		
		Intent mIntent = new Intent();
		mIntent.putExtra("urlFile", url_file);
		mIntent.setClass(this, DownloadFileService.class);
		startService(mIntent);
	}
	
	/**
	 * Built only once; later calls reuse the same list, adapter and dialog. The adapter holds
	 * mUpdateList itself, so changes to that list appear after a redraw.
	 */
	public void createUpdateList() {
		if (mListview == null) {
			mListview = new ListView(this);
			mListview.setBackgroundColor(Color.WHITE);
			mAdapter = new listAdapter(this, mUpdateList, R.layout.list3,
					new String[] {"name"},
					new int[] {R.id.listitem_name});
			mListview.setAdapter(mAdapter);
			mListview.setCacheColorHint(0);
			mListview.setClickable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(mListview);

			mListDialog = builder.create();
			mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// The first tap on a row only selects it (box) and redraws. A second tap on
					// the same row starts its download, but only if its progress is still 0.
					if (box == arg2) {
						Map<String, Object> map = (Map<String, Object>) arg0
								.getItemAtPosition(arg2);
						int seek = (Integer) map.get("seek");
						if (seek == 0) {
							 startDownload((String) map.get("src"));
						
							return;
						}
						
					} else {
						box = arg2;
						mHandler.sendMessage(mHandler.obtainMessage(0));
					}				
				}
			});
		}
	}

	/**
	 * A bubble click only starts the half-fade; the action runs when the animation ends. Page dots
	 * jump to their page. Menu 0 checks for updates, or opens network settings when Wi-Fi is off.
	 * Menu 1 runs the registration entry. Menu 2 exits with mProgramFinish false, so pending
	 * worker results are dropped. Menu 3 opens the camera settings.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v instanceof BubbleTextView) {
			mCurrentBubbleTextView = (BubbleTextView) v;
			mCurrentBubbleTextView.startAnimation(mAnimHalf);
		} else if (id >= PAGE_ID && id < PAGE_SEL_ID) {//page index
			mWorkspace.snapToScreen(id - PAGE_ID);
		} else {//Menu Button
			switch (id) {
			case MENU_ID:
				if (!mUpdateApps.isWiFiActive()){
					mUpdateApps.setNetwork();
				} else {
					createWaitDialog();			
					Thread mThread = new Thread(updateListPro);
					mThread.start();
				}
				break;
			case MENU_ID + 1:
				runActivity(mBubbleRegister);
				break;
			case MENU_ID + 2:
				mProgramFinish = false;
				finish();
				break;
			case MENU_ID + 3:
				try {
					setSettingDialog();
					mHandler.sendMessage(mHandler.obtainMessage(10));					
				} catch (Exception e) {
					Toast.makeText(Launcher.this, " 摄像头初始设置失败  ", Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
		}

	}

	
	/**
	 * App types launch their activity with a fade; snap shortcuts jump to a page; all other types,
	 * including empty slots, do nothing.
	 */
	private void bubbleAction(BubbleTextView bubble) {
		switch (bubble.getApkType()) {
		default:
			break;
		case XMLConfigHelper.XML_TYPE_APP:
		case XMLConfigHelper.XML_TYPE_APPHIDE:
			runActivity(bubble);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case XMLConfigHelper.XML_TYPE_SNAP:
			mWorkspace.snapToScreen(bubble.getSnap());
			break;
		}
	}

	/**
	 * Records the dock ID for onAnimationEnd, then plays the shake.
	 */
	private void shakeItem(View v, int id) {
		mCurrentDockId = id;
		v.startAnimation(mAnimShake);
	}

	private void snapToFirstScreen() {
		mWorkspace.snapToScreen(0);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * The end of a shake resets mCurrentDockId to -1. The end of the half-fade runs the clicked
	 * shortcut's action once and clears it, so a repeated animation end cannot launch twice.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == mAnimShake || mCurrentDockId != -1) {
			switch (mCurrentDockId) {
			default:
				mCurrentDockId = -1;
				break;
			}
		}
		if (animation == mAnimHalf && mCurrentBubbleTextView != null) {
			bubbleAction(mCurrentBubbleTextView);
			mCurrentBubbleTextView = null;
			return;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	/**
	 * Tag 0 means not installed and 1 means not found; any other tag shows an empty toast.
	 */
	private void showErrMsg(int tag) {
		String err = "";

		switch (tag) {
		case 0:
			err = getResources().getString(R.string.msg_err_no_install);
			break;
		case 1:
			err = getResources().getString(R.string.msg_err_no_found);
			break;
		default:
			break;
		}

		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Refreshes the ratios and the edge zones. Example: a screen 1280 pixels wide with
	 * herryWidthRatio 1 gives a left zone below 100 and a right zone above 1180.
	 */
	public void getDisplayMetrics() {
		DisplaySet dset = DisplaySet.getInstance(this);
		dset.GetScreenSize();
		Utilities.getDisplayMetrics(dset.screen_width, dset.screen_height);		
		Launcher.herryWidthRatio = Utilities.herryWidthRatio;
		Launcher.herryRatio = Utilities.herryRatio;
		mSnapLeftArea = SNAP_AREA * herryWidthRatio;
		mSnapRightArea = dset.screen_width - mSnapLeftArea;
	}
	
	/**
	 * Wraps the image in its own AnyLayout with a scaled rectangle. Example: at ratio 1.5, menu
	 * button 0 {910,0,135,98} becomes {1365,0,202,147}.
	 */
	private void setImageViewPosition(RelativeLayout rl, ImageView view, int left, int top, int right, int bottom) {
		AnyLayout.AnyPara anyPara = new AnyLayout.AnyPara((int) (left * herryWidthRatio), (int) (top * herryRatio),
				(int) (right * herryWidthRatio), (int) (bottom * herryRatio));
		AnyLayout anylayout = new AnyLayout(this, anyPara);
		rl.addView(anylayout);
		AnyLayout.LayoutParams params = new AnyLayout.LayoutParams();
		view.setLayoutParams(params);
		anylayout.addView(view);
	}
	
	/**
	 * Scales the four margins; v's LayoutParams must be MarginLayoutParams, or the cast throws.
	 */
	private void setWidgetPosition(View v, int left, int top, int right, int bottom) {
		Rect d = new Rect();
		d.left = (int) (left * herryWidthRatio);
		d.top = (int) (top * herryRatio);
		d.right = (int) (right * herryWidthRatio);
		d.bottom = (int) (bottom * herryRatio);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		mlp.setMargins(d.left, d.top, d.right, d.bottom);
	}
	
	
	
	/**
	 * Runs on a worker thread. sqlCon results map to messages: 1 to 6 (update list), 0 to 8
	 * (single download), 2 to 12 (up to date), -1 to 5 (error). Other values are ignored, and
	 * nothing is sent once mProgramFinish is false. An SQLException also reports message 5.
	 */
	public Runnable updateListPro = new Runnable() {

		public void run() {
			try {
				
				int mes = mUpdateApps.sqlCon();
				if (mProgramFinish == true) {
					if (mes == 1) {
						mHandler.sendMessage(mHandler.obtainMessage(6));
					} else if (mes == 0) {
						mHandler.sendMessage(mHandler.obtainMessage(8));
					} else if (mes == 2) {
						mHandler.sendMessage(mHandler.obtainMessage(12));
					} else if (mes == -1){
						mHandler.sendMessage(mHandler.obtainMessage(5));
					}
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(5));
			}
		}
	};

	/**
	 * Looks up mSingleBubble's app. -2 maps to 7 (not on the server), 0 to 8 (download), anything
	 * else to 5. An SQLException is only logged.
	 */
	public Runnable updateSinglePro = new Runnable() {

		public void run() {
			try {
				int state = mUpdateApps.sqlSeek(mSingleBubble);
				if (mProgramFinish == true) {
					if (state == -2) {
						mHandler.sendMessage(mHandler.obtainMessage(7));
					} else if (state == 0) {
						mHandler.sendMessage(mHandler.obtainMessage(8));
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(5));
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	};

	 /**
	  * Sizes each row from the 64-pixel design grid. Example: at herryRatio 1.5, rows are 96
	  * pixels. A file present in mDownloadFileMap shows its progress, full for
	  * DOWNLOAD_FILE_EXTRA. Otherwise the selected row is white on blue. super.getView then binds
	  * the "name" text into the same recycled view.
	  */
	 public class listAdapter extends SimpleAdapter {

			public listAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			    int list_img_grid = (int) (LIST_IMG_GRID * herryRatio);
			    
				if (convertView == null) {					
					convertView = LayoutInflater.from(Launcher.this.
							getApplicationContext()).inflate(R.layout.list3, null);							
				}
				
				Map<String, Object> map = (Map<String, Object>) mListview
						.getItemAtPosition(position);
				String apkName = getFileName((String) map.get("src"));
				
				ProgressBar pg = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				LinearLayout.LayoutParams pg_param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, list_img_grid);

				pg.setLayoutParams(pg_param);
				
				
				ImageView img = (ImageView)convertView.findViewById(R.id.listitem_img);
				Drawable d = (Drawable) mUpdateList.get(position).get("icon");
				img.setImageDrawable(d);
				
				LinearLayout.LayoutParams imag_param = new LinearLayout.LayoutParams(
						list_img_grid, list_img_grid);
				img.setLayoutParams(imag_param);
			
				TextView t = (TextView) convertView.findViewById(R.id.listitem_name);
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * herryRatio));
				RelativeLayout.LayoutParams tv_param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, list_img_grid);
				tv_param.setMargins(list_img_grid, 0, -list_img_grid, 0);
				t.setLayoutParams(tv_param);
				
				
				
				if (mDownloadFileMap.containsKey(apkName)) {
					pg.setVisibility(View.VISIBLE);
					
					if ((Integer) mDownloadFileMap.get(apkName) == DownloadFileService.DOWNLOAD_FILE_EXTRA) {
						pg.setMax(100);					
						pg.setProgress(100);
					} else {
						pg.setIndeterminate(false);
						pg.setMax(100);					
						pg.setProgress((Integer) mDownloadFileMap.get(apkName));
					}				
					t.setTextColor(Color.BLACK);
					t.setBackgroundColor(Color.TRANSPARENT);
				} else {					
					pg.setVisibility(View.INVISIBLE);
										
					if (box == position) {
						t.setTextColor(Color.WHITE);
						t.setBackgroundColor(Color.BLUE);
					} else {
						t.setTextColor(Color.BLACK);
						t.setBackgroundColor(Color.TRANSPARENT);
					}
					
					pg.setVisibility(View.INVISIBLE);
				}
				
				return super.getView(position, convertView, parent);
			}
		}
	 
	/**
	 * Index of the selected update-list row; -1 means none.
	 */
	private int box = -1;
	/**
	 * Set false by the exit button, so worker threads stop posting results to a finishing
	 * activity.
	 */
	Boolean mProgramFinish = true;
	private ProgressDialog mProcessBar;

	private Toast t_disp = null;
	private String mApkInstallFileName = null;
	/**
	 * Accepts files whose names end in ".apk", in any letter case.
	 */
	private FileFilter fileFilter = new FileFilter() {
		public boolean accept(File f) {
			String name = f.getName();
			return (name.toLowerCase().endsWith(".apk"));
		}
	};

	private String mInternalSDPath;
	private String mExternalSDPath;
	private SharedPreferences.Editor mEditor;
	
	String permissions = null;
	
	/**
	 * Rebuilt before each use; message 16 shows it.
	 */
	void createTryErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("版权信息");
		builder.setMessage("试用过期，请联系经销商进行购买。");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		
		mTryErrorDialog = builder.create();
	}
	
	/**
	 * Encrypts the device identifier and queries NotePad notes with that title. The cursor is kept
	 * in the static NotePadProvider.cur, which CheckNote reads next.
	 */
	void Get_Cursour()
	{
		String[] projection = new String[] {
				"title",
				"note",
		};
		
		String encrypt="";
		
		String test_encrypt=getUUID(Launcher.this);
		try{
			encrypt = SimpleCrypto.encrypt("YOUR_CRYPTO_SEED", test_encrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		NotePadProvider.cur = managedQuery(
				NotePad.Notes.CONTENT_URI,
				projection,
				"title=?" ,
				new String[] {encrypt} , 
				null);
	}
	
	/**
	 * Passes only when a note titled with the encrypted identifier exists and Istryto reports no
	 * expired trial. The permissions text Istryto decrypted then decides: null or no "类别" passes;
	 * with "类别" present, "视频" must also be present. Any exception fails the check.
	 */
	private boolean CheckNote(){
		boolean check= false;
		
		try{
			Get_Cursour();
			
			if (NotePadProvider.cur.moveToFirst() && !(Istryto())) {
				if (permissions == null) {
					check = true;
				} else if (permissions.contains("类别")) {
					if (permissions.contains("视频")) {
						check = true;
					}
				} else {
					check = true;
				}
			}
			
		}catch (Exception e) {
		}
		
		return check;
	}
	
	/**
	 * Reads the note titled "权限" and decrypts it into permissions, the field CheckNote reads
	 * afterwards.
	 */
	boolean Istryto() {
		boolean ret = true;
		
		final String[] projection = { "title", "note",
				"created", "modified" };

		try {
			Cursor cur = managedQuery(NotePad.Notes.CONTENT_URI, projection,
					"title=?", new String[] { "权限" }, null);

			if (cur.moveToFirst()) {

				String note;
				note = cur
						.getString(cur.getColumnIndex("note"));

				if (note != null) {
					try {
						permissions = SimpleCrypto.decrypt("YOUR_CRYPTO_SEED", note);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// For a trial, the allowance is parsed from index 2 up to the unit marker; the
					// "天" unit is multiplied by 24. Example: "7" before "天" gives h = 168; with
					// "modified" 200 hours ago, th = 200 is at least h, so the trial has expired.
					if (permissions.contains("试用")) {
						int h = 0;
						long th;
						
						if (permissions.contains("天")) {
							h = Integer.parseInt(permissions.substring(2, permissions.indexOf("天"))) * 24;
						} else if (permissions.contains("小时")) {
							h = Integer.parseInt(permissions.substring(2, permissions.indexOf("小时")));
						}
	
						th = (System.currentTimeMillis() - Long.parseLong(cur.getString(cur.getColumnIndex("modified"))))
								/ (1000 * 60 * 60);
						
						// A negative th, when the clock is behind "modified", also counts as
						// expired. Expiry deletes the note titled with the encrypted identifier,
						// so later CheckNote calls fail too.
						if (th < h && th >= 0) {
							ret = false;
						} else {
							try {
								note = SimpleCrypto.encrypt("YOUR_CRYPTO_SEED", getUUID(this));
							} catch (Exception e) {
								e.printStackTrace();
							}

							getContentResolver().delete(
									NotePad.Notes.CONTENT_URI, "title=?",
									new String[] { note });
						}
					} else {
						ret = false;
					}
				} else {
					ret = false;
				}
			} else {
				ret = false;
			}

		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}
		
	/**
	 * Creates the folder if it is missing, then reads the package name of each ".apk" in it.
	 * Archives that cannot be parsed are skipped through the caught exception. The first match
	 * stores its full path in mApkInstallFileName and returns 0; otherwise the result is 1.
	 */
	int judgeInstallApkPro(String path, String packname) {
		int mess = 1;// 服务器有最新版本
		String apk_pkn;
		
		PackageManager pm = getPackageManager();
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		
		File[] tmpList = f.listFiles(fileFilter);

		if (tmpList != null) {
			
			for (int i = 0; i < tmpList.length; i++) {
				try {					
					File fun = tmpList[i];
					PackageInfo pack = pm.getPackageArchiveInfo(fun
							.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
					apk_pkn = pack.applicationInfo.packageName;

				} catch (Exception e) {
					continue;
				}
				
				if (packname.equals(apk_pkn)) {
					
					mApkInstallFileName = path + "/" + tmpList[i].getName();
					mess = 0;// 安装apk
					break;
				}
			}
		}

		return mess;
	}

	/**
	 * Searches the internal download folder, then the external one, and returns 0 as soon as
	 * either holds an APK for packname.
	 */
	int installApkPro(String packname) {
		int mess = 1;
		String path_in = mInternalSDPath + "/DownloadFileService";
		String path_ex = mExternalSDPath + "/DownloadFileService";
		if (judgeInstallApkPro(path_in, packname) == 0) {
			mess = 0;// 安装apk
			return mess;
		}
		if (judgeInstallApkPro(path_ex, packname) == 0) {
			mess = 0;// 安装apk
			return mess;
		}

		return mess;
	}
	
	/**
	 * Null or empty names return false. GET_UNINSTALLED_PACKAGES also finds packages that were
	 * uninstalled but kept their data.
	 */
	public boolean checkApkExist(Context context, String packageName) {  
	    if (packageName != null && !"".equals(packageName)) {  
	        try {  
	            context.getPackageManager()  
	                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);  
	            return true;  
	        } catch (PackageManager.NameNotFoundException e) {  
	            return false;  
	        }  
	    } else {  
	        return false;  
	    }  
	}

/**
 * For an app that is not installed, a matching downloaded APK opens the system installer;
 * otherwise a download is requested and the bubble is kept in mSingleBubble. Because installApkPro
 * returns only 0 or 1, that path always returns early.
 */
public void runActivity(BubbleTextView view) {
	    
		String package_name, class_name;
		// clear pre seek(有更新程序的按钮）
		
		 package_name = view.getPackageName();
		 class_name = view.getClassName();
		 view.getApkType();
	
		 
		mSingleBubble = null;
		
		if (checkApkExist(this, package_name) == false) {
			int mes = installApkPro(package_name);
			if (mes == 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent
						.setDataAndType(Uri.fromFile(new File(mApkInstallFileName)),
								"application/vnd.android.package-archive");
				Launcher.this.startActivity(intent);
				return;
			}

			if (mes == 1) {
				mSingleBubble = view;
				
				mUpdateApps.askDownloadApk(package_name);
				return;
			}
		}
		
		// "mb.setup" skips the licence check. The app is launched first through an action equal to
		// its package name; if that fails, an explicit component is used. A failed licence check
		// shows the trial-expired dialog instead.
		if (package_name.equals("mb.setup") || CheckNote()) {
			try {
				Intent mIntent = new Intent(package_name);
				startActivity(mIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				
			} catch (Exception e) {
				try {
					// An empty stored class is resolved from the package's launcher activity. A
					// null result makes the ComponentName constructor throw, which ends in the
					// not-installed toast.
					if (class_name.equals("")){
						class_name = getClassName(package_name);
					}
						ComponentName cn = new ComponentName(package_name, class_name);
						Intent intent = new Intent();
						intent.setComponent(cn);
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						
				} catch (Exception ee) {				
					showErrMsg(0);
				}
			}
		} else {
			createTryErrorDialog();
			mHandler.sendMessage(mHandler.obtainMessage(16));		
		}
	}
	
	/**
	 * Returns the first launcher activity the package declares, or null when there is none or the
	 * query fails.
	 */
	private String getClassName(String pkg_name){
	    String    cls_name = null;
	    try {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);

            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pkg_name);

            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, PackageManager.GET_ACTIVITIES);

            if (apps.size() != 0) {
                ResolveInfo ri = apps.get(0);

                if (ri != null) {
                    cls_name = ri.activityInfo.name;
                }
            }
        } catch (Exception err) {}
	    
	    return cls_name;
	}
}
