package com.rallato.app.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.app.activity.WelcomeActivity;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.conf.option.YopOptions;
import com.rallato.app.custom.comm.okhttp.HttpGet;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class OffResUpdater {
	/**
	 * Absolute path of the private "res" directory; this and the other path fields stay null until
	 * initResPaths runs from getInstance.
	 */
	private static String RES_ROOT=null;
	private static String RES_ZIP_NAME=null;
	private static String RES_ASSETS_PATH=null;//压缩包默认路径(assets目录中路径)
	private static String RES_ABS_PATH=null;//压缩包下载文件夹
	private static String RES_TMP_PATH=null;//压缩包拷贝文件夹
	/**
	 * Also handed to YopRuntimeUtils.offResWebPath in initResPaths.
	 */
	public static String RES_WEB_PATH=null;//web资源当前文件夹绝对路径
	public static String RES_WEB_IMG_PATH=null;//web资源文件夹下img文件夹绝对路径
	/**
	 * Unzip target for a downloaded package; updateRes renames it to RES_WEB_PATH.
	 */
	private static String RES_WEB_PATH_TMP=null;//web资源待替换文件夹绝对路径
	/**
	 * updateRes moves the live folder here before promoting the _tmp folder.
	 */
	private static String RES_WEB_PATH_OLD=null;//web资源待删除文件夹绝对路径
	/**
	 * Set only by the first getInstance call; later calls keep the first Context.
	 */
	private static Context mContext;
	/**
	 * url, verify and version are filled from the server reply in checkResZipVersion and read
	 * later by the download thread.
	 */
	private String url;
	private String verify;
	private String version;
	/**
	 * Created in doUpdate and used by every other instance method, so doUpdate must run before
	 * them.
	 */
	private LaunchPrefs_ launchPrefs;
	private static OffResUpdater mInstance;
	/**
	 * Reset to false at the start of each server check and set true when the server reports a
	 * package.
	 */
	public static boolean resNeedUpdate=false;//标记当前是否有更新资源
	public static boolean resDownloadComplete=false;//标记更新资源是否下载完成
	/**
	 * Set true when there is no update, when a pending package is swapped in, or when a download
	 * fails verification.
	 */
	public static boolean resUpdateComplete=false;//标记更新资源是否替换完成
	
	/**
	 * 初始化资源文件地址变量
	 */
	private static void initResPaths(){
		LogUtils.showI("OffResUpdater===initResPaths()，初始化本地资源地址变量");
		RES_ZIP_NAME="www.zip";
		RES_ASSETS_PATH="zip/"+RES_ZIP_NAME;
		// For example, if RES_ROOT is R, the live folder is R/web/www, with R/web/www_tmp and
		// R/web/www_old beside it.
		RES_ROOT=mContext.getDir("res", Context.MODE_PRIVATE).getAbsolutePath();
		RES_ABS_PATH=RES_ROOT+"/zip";
		RES_TMP_PATH=RES_ROOT+"/assets";
		RES_WEB_PATH=RES_ROOT+"/web/www";
		RES_WEB_IMG_PATH=RES_WEB_PATH+"/img/";
		RES_WEB_PATH_TMP=RES_WEB_PATH+"_tmp";
		RES_WEB_PATH_OLD=RES_WEB_PATH+"_old";
		YopRuntimeUtils.offResWebPath(RES_WEB_PATH);
		YopRuntimeUtils.offResImagePath(RES_WEB_IMG_PATH);
	}
	/**
	 * The paths are recomputed on every call, but always from the first stored Context.
	 */
	public static OffResUpdater getInstance(Context context){
		if(mInstance==null){
			mInstance=new OffResUpdater();
			mContext = context;
		}
		
		initResPaths();
		
		return mInstance;
	}
	/**
	 * 执行离线资源更新替换过程
	 */
	public void doUpdate(){
		launchPrefs = new LaunchPrefs_(mContext); 

		init();
	}
	private void init(){
		int launch_mode=LaunchConf.LAUNCH_MODE;
		LogUtils.showI("launchPres.updateFlag().exists():"+launchPrefs.updateFlag().exists());
		LogUtils.showI("launchPres.versionCode().exists():"+launchPrefs.versionCode().exists());
		// A missing updateFlag marks the first launch; writing false here sends later launches to
		// the else branch.
		if(!launchPrefs.updateFlag().exists()){
			//首次运行
			initRes();
			LogUtils.showI("OffResUpdater===首次运行");
			launchPrefs.updateFlag().put(false);
			LogUtils.showI("OffResUpdater===设置更新标记为false（执行更新检测）");
			launchPrefs.versionCode().put(Utils.getVersionCode(mContext));
			LogUtils.showI("OffResUpdater===设置当前版本号："+Utils.getVersionCode(mContext));
			launchPrefs.showGuide().put(true);
			LogUtils.showI("OffResUpdater===设置需要显示向导");
			launchPrefs.isNewVersion().put(false);
			LogUtils.showI("OffResUpdater===设置非更新");
			//加载向导页所需图片
			GuideImageUtils.loadGuideImage();
		}else{
			//非首次运行
			LogUtils.showI("OffResUpdater===非首次运行");
			// For example, a stored code of 10 and an installed code of 11 re-extract the bundled
			// package, clear the cache, show the guide and set isNewVersion to true.
			if(Utils.getVersionCode(mContext)>launchPrefs.versionCode().get()){
				//当前版本已更新
				LogUtils.showI("OffResUpdater===版本已更新");
				launchPrefs.versionCode().put(Utils.getVersionCode(mContext));
				LogUtils.showI("OffResUpdater===设置当前版本号："+Utils.getVersionCode(mContext));
				initRes();
				//-------清理缓存，开启新线程，防止阻塞启动线程----------
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							YopUtils.deleteAllFilesOfDir(new File(YopOptions.CACHE_PATH));
							LogUtils.showI("OffResUpdater===版本更新清缓存成功");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				//------------------------------------------------------------

				launchPrefs.showGuide().put(true);
				LogUtils.showI("OffResUpdater===设置需要显示向导");
				launchPrefs.isNewVersion().put(true);
				LogUtils.showI("OffResUpdater===设置是更新");
				//加载向导页所需图片
				GuideImageUtils.loadGuideImage();
			}else{
				LogUtils.showI("OffResUpdater===未更新版本，不显示向导");
			}
		}
		// True only when an earlier download finished after the welcome wait timed out; the
		// pending _tmp folder is then promoted, and no server check is made on this launch.
		boolean updateFlag=launchPrefs.updateFlag().get();
		LogUtils.showI("updateFlag:"+updateFlag);
		if(updateFlag){
			LogUtils.showI("更新包已下载完毕，替换更新资源");
			updateRes();
			launchPrefs.updateFlag().put(false);
			resUpdateComplete=true;
		}else{
			LogUtils.showI("检测www离线包更新");
			checkResZipVersion();
		}
	}
	
	
	
	//拷贝www压缩包到应用内资源文件夹下
	private void initRes(){
		try {
			File dir=new File(RES_TMP_PATH);
			if(!dir.exists()){
				dir.mkdirs();
			}
			File destFile=new File(RES_TMP_PATH,RES_ZIP_NAME);
			if(destFile.exists()){
				destFile.delete();
			}
			if(!destFile.exists()){
				destFile.createNewFile();
			}
			boolean copyRes=YopUtils.copy(mContext,new BufferedInputStream(mContext.getAssets().open(RES_ASSETS_PATH)),
					new BufferedOutputStream(new FileOutputStream(new File(RES_TMP_PATH,RES_ZIP_NAME))));
			if(copyRes){
				LogUtils.showI("assets资源包复制成功，开始解压");
				//删除解压路径已有资源
				YopUtils.deleteAllFilesOfDir(new File(RES_WEB_PATH));
				LogUtils.showI("【2020-3-12】删除解压路径已有资源");
				//解压文件到应用存储空间
				YopUtils.unzip(new File(RES_TMP_PATH,RES_ZIP_NAME), RES_WEB_PATH, null);
				LogUtils.showI("assets资源包解压完成");
				
				//备份index.html文件
				YopUtils.copy(RES_WEB_PATH+"/home/index.html", RES_WEB_PATH+"/home/index_orig.html");
				LogUtils.showI("【2020-3-12】备份index.html为index_orig.html");
				//保存资源包版本号
				launchPrefs.resVersion().put(YopUtils.readToString(RES_WEB_PATH+"/version"));
				LogUtils.showI("当前资源包版本号："+launchPrefs.resVersion().get());
				
			}
			
			// indexVersion is reset to "0" even if the copy failed; OffResWriter sends it as
			// "version".
			launchPrefs.indexVersion().put("0");
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	//更新替换资源
	private void updateRes(){
		//文件夹重命名
		LogUtils.showI("重命名资源文件夹");
		// The order matters: the live folder has to move aside before _tmp can take its name.
		YopUtils.renameFile(RES_WEB_PATH, RES_WEB_PATH_OLD);
		YopUtils.renameFile(RES_WEB_PATH_TMP, RES_WEB_PATH);
		
	}
	/**
	 * 旧版本获取www包信息方式
	 */
	private void checkResZipVersionOld(){
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String json=msg.obj.toString();
				try {
					if(!TextUtils.isEmpty(json)){
						JsonNode json_response=Utils.readTree(json);
							url=json_response.get("url").asText();
							verify=json_response.get("verify").asText();
							version=json_response.get("version").asText();
							LogUtils.showI("www包服务端版本号："+version);
							int currentVersion=getCurrentResVersion();
							LogUtils.showI("www包本地版本号："+currentVersion);
							if(currentVersion!=-1&&Integer.valueOf(version)>currentVersion){
								LogUtils.showI("www包需要更新");
								//标记有更新资源
								resNeedUpdate=true;
								doResDownloadProc();
							}else{
								LogUtils.showI("www包无需更新");
							}
					}
				} catch (Exception e) {
					LogUtils.showI("json解释错误==="+json);
				}
			}
		};
		resNeedUpdate=false;
		new Thread(new Runnable(){
			@Override
			public void run(){
				String json=null;
				String resUrl;
				if(LaunchConf.LAUNCH_MODE==1){
					resUrl="http://203.0.113.10/down.myapp.com/version.txt";
				}else{
					resUrl="http://203.0.113.20/android_res/version.txt";
				}
				try {
					json=HttpGet.getInstance().getResponseString(resUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(json)){
					Message msg = new Message();
					msg.obj = json;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * 检查www更新包信息
	 */
	private void checkResZipVersion(){
		// A Handler built with no arguments binds to the calling thread's Looper, so handleMessage
		// runs on the thread that called doUpdate rather than on the request thread.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String json=msg.obj.toString();
				try {
					if(!TextUtils.isEmpty(json)){
						JsonNode json_response=Utils.readTree(json);
						// A succeed value of true means a newer package exists, and data then
						// carries url, verify (an MD5) and wwwVersion.
						boolean succeed=json_response.get("succeed").asBoolean();
						if(succeed){
							LogUtils.showI("www包需要更新");
							url=json_response.get("data").get("url").asText();
							verify=json_response.get("data").get("verify").asText();
							version=json_response.get("data").get("wwwVersion").asText();
							LogUtils.showI("www包服务端版本号："+version);
							//标记有更新资源
							resNeedUpdate=true;
							doResDownloadProc();
						}else{
							LogUtils.showI("www包无需更新");
							//标记更新资源已替换
							resUpdateComplete=true;
						}
					}
				} catch (Exception e) {
					LogUtils.showI("json解释错误==="+json);
				}
			}
		};
		resNeedUpdate=false;
		new Thread(new Runnable(){
			@Override
			public void run(){
				String json=null;
				try {
					// The endpoint is built from HostPath; the client version name, resVersion and
					// the os name are posted.
					String url=HostPath.getHost()+":"+HostPath.getAppPort()+"/app/www/checkVersion";
					HashMap<String,String> paramMap=new HashMap<String,String>();
					paramMap.put("clientVersion", Utils.getVersionName(mContext));
					paramMap.put("wwwVersion", launchPrefs.resVersion().get());
					paramMap.put("os", "android");
					json=HttpPost.getInstance().getResponseString(url, paramMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty or failed reply sends no message, so resNeedUpdate stays false and
				// resUpdateComplete stays as it was.
				if (!TextUtils.isEmpty(json)){
					Message msg = new Message();
					msg.obj = json;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 从本地获取当前www版本号
	 * @return
	 */
	private int getCurrentResVersion(){
		int version=-1;
		try {
			version=Integer.valueOf(launchPrefs.resVersion().get());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
		
	}
	//资源包下载处理过程
	private void doResDownloadProc(){
		// Both flags are cleared before the worker starts, so readers wait for this download's
		// outcome.
		resDownloadComplete=false;
		resUpdateComplete=false;
		new Thread(new Runnable(){
			@Override
			public void run(){
				//删除原压缩包下载的文件
				deleteOldResZip();
				
				//下载资源包
				LogUtils.showI("开始下载文件:"+url);
				YopUtils.downloadFile(RES_ABS_PATH, RES_ZIP_NAME, url);
				//等待下载完成
				boolean succeed=false;
				//获取运行环境变量LaunchConf.LAUNCH_MODE值
				int launch_mode=LaunchConf.LAUNCH_MODE;
				// Spins until YopUtils.downloadComplete turns true; the thread goes no further
				// until the download sets it.
				while(!YopUtils.downloadComplete){
				}
				//校验下载的资源包
				succeed=verifyPatch();
				if(succeed){
					//解压缩文件到临时web目录
					YopUtils.unzip(new File(RES_ABS_PATH,RES_ZIP_NAME), RES_WEB_PATH_TMP, null);
					LogUtils.showI("资源包解压完成");
					//备份index.html文件
					YopUtils.copy(RES_WEB_PATH_TMP+"/home/index.html", RES_WEB_PATH_TMP+"/home/index_orig.html");
					LogUtils.showI("【2020-3-12】备份index.html为index_orig.html");
					//设置标记，下次启动时更新资源文件夹
					launchPrefs.updateFlag().put(true);
					LogUtils.showI("设置更新标记为true");
					//保存资源包版本号
					launchPrefs.resVersion().put(version);
					LogUtils.showI("保存资源包版本号");
					//判断启动页是否等待超时，未超时可立即替换更新资源，否则等待下次启动
					if(!WelcomeActivity.isResWaitTimeOut){
						//标记更新包下载完成
						resDownloadComplete=true;
						// Reached only while WelcomeActivity.isResWaitTimeOut is false: the
						// folders are swapped now, and updateFlag is cleared so the next launch
						// does not swap again.
						LogUtils.showI("更新包已下载完毕，替换更新资源");
						updateRes();
						launchPrefs.updateFlag().put(false);
						//标记更新资源是否替换完成
						resUpdateComplete=true;
					}else{
						// The welcome wait has timed out, so updateFlag stays true and
						// resUpdateComplete stays false until the next launch.
						LogUtils.showI("更新包已下载完毕，启动页等待超时，更新资源将在下次启动时生效");
					}
				}else{
					// Verification failed: both flags are set true, so anything waiting on them
					// can continue with the current resources.
					LogUtils.showI("更新包下载出错，下次启动时重新检测更新");
					//标记更新包下载完成
					resDownloadComplete=true;
					//标记更新资源已替换
					resUpdateComplete=true;
				}
			}
		}).start();
	}
	//删除旧压缩包压缩文件
	private void deleteOldResZip(){
		File filePath=new File(RES_ABS_PATH);
		if(!filePath.exists())
		{
			LogUtils.showI("创建文件夹:"+RES_ABS_PATH);
			filePath.mkdirs();
		}
		File file=new File(filePath, RES_ZIP_NAME);
		if(file.exists()){
			LogUtils.showI("删除文件:"+file.getAbsolutePath());
			file.delete();
		}
	}
	/**
	 * 校验下载资源包的MD5是否与服务端校验码一致
	 * @return
	 */
	private boolean verifyPatch(){
		boolean succeed=false;
		// Compares the MD5 of the downloaded file with the server's verify value; an empty or null
		// verify always fails.
		String verifyCurrent=YopUtils.getMd5ByFile(new File(RES_ABS_PATH, RES_ZIP_NAME));
		LogUtils.showI("verifyCurrent:"+verifyCurrent+",verify:"+verify);
		//当前资源包校验码与下载资源包校验码一致，返回true
		if(TextUtils.isEmpty(verify)||!verify.equals(verifyCurrent)){
			LogUtils.showI("资源包校验出错");
		}else{
			LogUtils.showI("资源包校验通过");
			succeed=true;
		}
		return succeed;
	}
}
