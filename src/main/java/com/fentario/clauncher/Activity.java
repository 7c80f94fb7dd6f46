package com.fentario.clauncher;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.muzhiwan.sdk.utils.Env;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashSet;

/**
 * Launcher activity. It checks that the expansion files listed in the obb.manifest asset are
 * present and downloads them through DownloadService if they are not. It shows progress meanwhile,
 * then starts the activity named by the LAUNCH_ACTIVITY meta-data and finishes itself.
 */
public class Activity extends android.app.Activity implements IDownloaderClient
{
    ////////////////////////////////////////////////////////
    //
    //                StaticVariable
    //
    ////////////////////////////////////////////////////////
    public static final String LOG_TAG = "clauncher";
    /**
     * Asset file read by readAssetDatas. The first line is the file name and the second line is
     * its size in bytes.
     */
    public static final String OBB_MANIFEST = "obb.manifest";

    ////////////////////////////////////////////////////////
    //
    //                InstanceVariable
    //
    ////////////////////////////////////////////////////////
    protected File externalDataPath;
    /**
     * Replaced by the manifest contents. If the manifest cannot be read, it keeps its current
     * contents, which are empty at first, and the delivery check then passes.
     */
    protected HashSet<AssetData> assets = new HashSet<AssetData>();
    /**
     * Last state handled by onDownloadStateChanged. It starts at 0, so repeated reports of the
     * same state are ignored.
     */
    protected int state;
    protected ProgressBar progressBar;
    protected ProgressBar progressCircle;
    protected TextView progressText;
    protected AlertDialog cellMessage;
    protected AlertDialog fatalMessage;
    protected AbsoluteLayout absoluteLayout;
    protected DisplayMetrics displayMetrics;
    protected Handler handler = new Handler();
    protected IStub downloaderClientStub;
    protected IDownloaderService remoteService;
    
    
    @Override
    public void onCreate(android.os.Bundle bundle)
    {
        // Sensor orientations exist from API 9. They keep the requested orientation but let the
        // device flip it 180 degrees.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            if (getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            {
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else if (getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The window feature and content are set before super.onCreate. requestWindowFeature must
        // run before any content is added.
        View logo = createLogo();
        if (logo != null) {
        	setContentView(logo);
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        		logo.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
        	}
        }
        hideNavigationBar();
        
        super.onCreate(bundle);

        Env.checkSign(this);
        
        // Hides the bars again whenever the system shows them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
        		new View.OnSystemUiVisibilityChangeListener() {
        			@Override
        			public void onSystemUiVisibilityChange(int visibility) {
        				hideNavigationBar();
        			}
        		});
        
        // Check whether the expansion files are downloaded and automatically start the download if not.
        if (!hasExpansionFilesDelivered())
        {
            try {
                Intent intent = getIntent();
                // The restart intent copies the launching action and categories, so a tap on the
                // download notification reopens this activity. CLEAR_TOP keeps a second copy off
                // the stack.
                Intent notificationRestartIntent = new Intent(this, getClass());
                notificationRestartIntent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationRestartIntent.setAction(intent.getAction());

                if (intent.getCategories() != null) {
                    for (String category : intent.getCategories())
                    	notificationRestartIntent.addCategory(category);
                }

                // FLAG_UPDATE_CURRENT makes a PendingIntent for the same target be updated with
                // this intent's extras rather than replaced.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationRestartIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Start the download service (if required)
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, DownloadService.class);

                // Any other result means a download was started or is running. createDownloaderGui
                // creates the stub that onResume connects.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
                {
                    // Display "downloading-gui"
                    createDownloaderGui();
                }
                else
                {
                	launchMain();
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.e(LOG_TAG, e.getMessage());
                e.printStackTrace();
                launchMain();
            }
        }
        else
        {
            launchMain();
        }
    }

    @Override
    protected void onResume()
    {
        // Connect to the download service to monitor its state.
        if (downloaderClientStub != null) {
            // The stub exists only after createDownloaderGui, so null means no download UI is
            // active.
            downloaderClientStub.connect(this);
        }
        super.onResume();
        hideNavigationBar();
    }

    protected void hideNavigationBar() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		getWindow().getDecorView().setSystemUiVisibility(
                // We want to hide the navigation bar
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // We want to hide the status bar as well
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                // Keep the layout stable while the bars come and go
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // Make sure the content of the app
                // stays the same size even with changing
                // layouts
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Make sure following touches also
                // hide the navigation elements
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }
    
    @Override
    protected void onStop()
    {
        // When the activity is no longer visible on the screen, the client disconnects from the service.
        if (downloaderClientStub != null) {
            downloaderClientStub.disconnect(this);
        }
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// createLogo gives the logo view the id R.drawable.logo, so this lookup finds it. Clearing
    	// its drawable drops the image reference.
    	ImageView iv = (ImageView)findViewById(R.drawable.logo);
    	if (iv != null) iv.setImageDrawable(null);
    }

    /**
     * Registers this client's messenger so the service sends state and progress updates, then asks
     * it to continue.
     */
    public void onServiceConnected(Messenger messenger)
    {
        remoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        remoteService.onClientUpdated(downloaderClientStub.getMessenger());
        remoteService.requestContinueDownload();
    }

    /**
     * Maps a downloader state to the UI: the dashboard's visibility, a bar or a spinner, and the
     * cellular or fatal dialog. It uses the widgets from createDownloaderGui, which must have run
     * first.
     */
    public void onDownloadStateChanged(int newState)
    {
        if (state == newState) return;

        state = newState;
        
        boolean showDashboard = true;
        boolean circleProgress = true;
        boolean showCellMessage = false;
        boolean showFatalMessage = false;
        
        progressText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        String text = getString(Helpers.getDownloaderStringResourceIDFromState(newState));

        Log.i(LOG_TAG, text);
        
        switch (newState)
        {
        case IDownloaderClient.STATE_DOWNLOADING:
            showDashboard = true;
            circleProgress = false;
            break;
            
        case IDownloaderClient.STATE_FETCHING_URL:
        case IDownloaderClient.STATE_CONNECTING:
            showDashboard = true;
            circleProgress = true;
            break;
            
        // The dashboard stays visible because showDashboard defaults to true.
        case IDownloaderClient.STATE_IDLE:
        	circleProgress = true;
        	break;
            
        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
        case IDownloaderClient.STATE_PAUSED_ROAMING:
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
        	circleProgress = false;
        	break;
            
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            showCellMessage = true;
            showDashboard = false;
            circleProgress = false;
            break;
            
        // Returns before the visibility updates below, because launchMain finishes this activity.
        case IDownloaderClient.STATE_COMPLETED:
        	progressBar.setMax(100);
            progressBar.setProgress(100);
            launchMain();
            return;
            
        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            showDashboard = false;
            circleProgress = false;
            showCellMessage = true;
            break;
            
        case IDownloaderClient.STATE_FAILED_CANCELED:
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
        case IDownloaderClient.STATE_FAILED:
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
        	showFatalMessage = true;
            showDashboard = false;
            circleProgress = false;
            break;
        }

        int newVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (getAbsoluteLayout().getVisibility() != newVisibility) {
        	getAbsoluteLayout().setVisibility(newVisibility);
        }
        // Dialog show and dismiss failures are logged and not rethrown.
        if (cellMessage.isShowing() != showCellMessage) {
        	try {
        		if (showCellMessage) cellMessage.show();
        		else cellMessage.dismiss();
        	} catch (Exception e) { Log.e(LOG_TAG, e.getMessage()); e.printStackTrace(); }
        }
        if (fatalMessage.isShowing() != showFatalMessage) {
        	try {
        		// The message is set before show so the dialog names the failing state.
        		if (showFatalMessage) { fatalMessage.setMessage(text); fatalMessage.show(); }
        		else fatalMessage.dismiss();
        	} catch (Exception e) { Log.e(LOG_TAG, e.getMessage()); e.printStackTrace(); }
        }
        if (circleProgress == false) {
        	progressBar.setVisibility(View.VISIBLE);
        	progressCircle.setVisibility(View.GONE);
        } else {
        	progressBar.setVisibility(View.GONE);
        	progressCircle.setVisibility(View.VISIBLE);
        }
    }

    public void onDownloadProgress(DownloadProgressInfo progress)
    {
    	// Both byte counts are shifted right 4 bits, which divides by 16, so they fit the int
    	// range of ProgressBar while keeping their ratio. For example, 3,221,225,472 bytes exceeds
    	// 2,147,483,647, but shifted it becomes 201,326,592.
    	progressBar.setMax((int)(progress.mOverallTotal >> 4));
        progressBar.setProgress((int)(progress.mOverallProgress >> 4));
    }
    
    @Override
    public void onBackPressed() {
        // Yes closes the activity, Cancel keeps it open, and No closes it and pauses the download.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.text_close));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.text_button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.text_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.text_button_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                if (remoteService != null) remoteService.requestPauseDownload();
            }
        });
        alertDialog.show();
    }
    

    /**
     * Starts the LAUNCH_ACTIVITY target. The start is posted so it runs after the current callback
     * returns. Calling overridePendingTransition(0, 0) after finish suppresses the switch
     * animation.
     */
    private void launchMain()
    {
        final Intent intent = new Intent();
        intent.setClassName(this, getMetaDataString("LAUNCH_ACTIVITY"));

        // Every entry writes the same OBB_PATH key, so with several assets only the last one
        // iterated remains, and HashSet order is unspecified.
        for (AssetData asset : assets) {
            final File file = new File(new File(Helpers.getSaveFilePath(this)), asset.file.toString());
            intent.putExtra("OBB_PATH", file.getAbsolutePath());
        }
        handler.post(new Runnable() {
            public void run() {
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Reads a single entry: a path line, then a decimal size line. A missing line throws
     * NullPointerException and a non-numeric size throws NumberFormatException; the caller catches
     * both.
     */
    static HashSet<AssetData> readAssetDatas(Reader reader) throws IOException
    {
        HashSet<AssetData> assets = new HashSet<AssetData>();
        AssetData asset = new AssetData();
        BufferedReader in = new BufferedReader(reader);

        asset.file = new File(in.readLine().trim());
        asset.size = Long.parseLong(in.readLine().trim());
        assets.add(asset);

        return assets;
    }


    /**
     * Builds the progress widgets and dialogs. Sizes use display metrics scaled against a 240 dpi
     * baseline.
     */
    private void createDownloaderGui() {
    	downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, DownloadService.class);
    	
    	AbsoluteLayout layout = getAbsoluteLayout();
    	DisplayMetrics dm = getDisplayMetrics();
    	
    	progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
    	// At 1280x800 and 240 dpi: width 1120, height 1280/30 = 42, x 80, and y 640 + 40 = 680.
    	progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(dm.widthPixels*7/8, dm.widthPixels/30*dm.densityDpi/DisplayMetrics.DENSITY_HIGH, dm.widthPixels/16, dm.heightPixels*4/5 + dm.densityDpi*40/DisplayMetrics.DENSITY_HIGH));
    	progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
    	// The bar stays hidden until a state selects it.
    	progressBar.setVisibility(View.GONE);
    	layout.addView(progressBar);
    	
    	progressCircle = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
    	progressCircle.setLayoutParams(new AbsoluteLayout.LayoutParams(dm.widthPixels/2, dm.widthPixels/15*dm.densityDpi/DisplayMetrics.DENSITY_HIGH, dm.widthPixels/4, dm.heightPixels*4/5 + dm.densityDpi*30/DisplayMetrics.DENSITY_HIGH));
    	layout.addView(progressCircle);
    	
    	progressText = new TextView(this);
    	// In the same example the text box is 100 high at y 640 - 80 = 560, just above the bar.
    	progressText.setLayoutParams(new AbsoluteLayout.LayoutParams(dm.widthPixels*2/3, dm.densityDpi*100/DisplayMetrics.DENSITY_HIGH, dm.widthPixels/6, dm.heightPixels*4/5 - dm.densityDpi*80/DisplayMetrics.DENSITY_HIGH));
    	progressText.setTextColor(Color.WHITE);
    	progressText.setShadowLayer(2, 0, 0, Color.BLACK);
    	progressText.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
    	layout.addView(progressText);
    	
    	// Back cancels the dialog and closes the activity. Touches outside it are ignored.
    	cellMessage = new AlertDialog.Builder(this).create();
    	cellMessage.setCanceledOnTouchOutside(false);
    	cellMessage.setMessage(getString(R.string.text_paused_cellular));
    	cellMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            	finish();
            }
        });
    	// Allows downloading over cellular, then resumes.
    	cellMessage.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.text_button_resume_cellular), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // resume the download
                remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                remoteService.requestContinueDownload();
                dialog.dismiss();
            }
        });
    	cellMessage.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.text_button_wifi_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    	
    	// Its message is set per failure state in onDownloadStateChanged.
    	fatalMessage = new AlertDialog.Builder(this).create();
    	fatalMessage.setCanceledOnTouchOutside(false);
    	fatalMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            	finish();
            }
        });
    	fatalMessage.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });
    }

    private File getExternalDataPath()
    {
        if (externalDataPath == null)
        {
            externalDataPath = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/" + 
                    getPackageName() + "/files");
        }
        return externalDataPath;
    }

    /**
     * Returns null if the activity info cannot be found or the key is absent. Values of any type
     * come back through toString.
     */
    private String getMetaDataString(String name)
    {
        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(
                    getIntent().getComponent(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                Object value = ai.metaData.get(name);
                if (value != null)
                    return value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private int getMetaDataInt(String name)
    {
        try {
            // A missing or non-numeric value yields 0.
            return Integer.parseInt(getMetaDataString(name));
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Created on first use and added over the existing content, filling the window.
     */
    private AbsoluteLayout getAbsoluteLayout()
    {
    	if (absoluteLayout == null) {
    		absoluteLayout = new AbsoluteLayout(this);
    		addContentView(absoluteLayout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.CENTER | Gravity.FILL));
    	}
    	return absoluteLayout;
    }
    
    protected View createLogo() {
    	ImageView logo = new ImageView(this);
    	logo.setImageResource(R.drawable.logo);
    	logo.setId(R.drawable.logo);
    	logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	return logo;
    }

    /**
     * True only if every manifest entry exists with exactly the listed size. Passing false leaves
     * a file with a mismatched size in place.
     */
    boolean hasExpansionFilesDelivered()
    {
        Reader reader = null;
        try {
            reader = new InputStreamReader(getAssets().open(OBB_MANIFEST));
            assets = readAssetDatas(reader);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            try { if (reader != null) reader.close(); } catch (IOException e) {}
        }

        for (AssetData asset : assets) {
            if (!Helpers.doesFileExist(this, asset.file.toString(), asset.size, false))
                return false;
        }
        return true;
    }


    /**
     * Equality and hash cover both path and size, so the same path with a different size counts as
     * a separate entry.
     */
    private static class AssetData {
        public File file;
        public long size;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Folds the 64-bit size into 32 bits by XORing its high and low halves.
            result = prime * result + (int) (size ^ (size >>> 32));
            result = prime * result + ((file == null) ? 0 : file.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            AssetData other = (AssetData) obj;
            if (size != other.size)
                return false;
            if (file == null) {
                if (other.file != null)
                    return false;
            } else if (!file.equals(other.file))
                return false;
            return true;
        }
        @Override
        public String toString() {
            return "<AssetData '" + file + "' size: " + size + ">";
        }
    }
    
    /**
     * Cached on first call. Width is forced to the longer side and height to the shorter, whatever
     * the current rotation.
     */
    public DisplayMetrics getDisplayMetrics() {
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
			
			int w = displayMetrics.widthPixels;
			int h = displayMetrics.heightPixels;
			displayMetrics.widthPixels = Math.max(w, h);
			displayMetrics.heightPixels = Math.min(w, h);
			
			// Reserve room for the system bar on Honeycomb and on the Kindle Fire
			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
				// Runs after the swap, so the reserved pixels come off the shorter side.
				displayMetrics.heightPixels -= 48;
			} else if (android.os.Build.MODEL.equals("Kindle Fire")) {
				displayMetrics.heightPixels -= 20;
			}
		}
		return displayMetrics;
	}
}
