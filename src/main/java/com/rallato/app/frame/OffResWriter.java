/*
 * Fetches one web resource file for a user from the server and writes it under the private res/web
 * directory. doWrite stores the uid and starts doGetData, which posts the uid, indexVersion and
 * resVersion to getUserPhoneHome and passes the reply to afterGetData; both methods are marked
 * @Background. On a succeed reply, the data text is written to additionalProperties.filePath
 * through a temp file and a rename. indexVersion is stored only when that write reports success.
 */
package com.rallato.app.frame;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 本类主要用于调取服务器接口，查询最新的html或css内容，并写入本地资源
 */
@EBean
public class OffResWriter {
	/**
	 * Set by doWrite and read by the background request.
	 */
	private String uid;
	@Pref
	LaunchPrefs_ launchPrefs;
	
	public void doWrite(String uid){
		this.uid=uid;
		doGetData();
	}
	@Background
	void doGetData(){
		String json=null;
		try {
			String url=HostPath.getHost()+":"+HostPath.getAppPort()+"/app/www/getUserPhoneHome";
			HashMap<String,String> paramMap=new HashMap<String,String>();
			paramMap.put("uid", uid);
			paramMap.put("version", launchPrefs.indexVersion().get());
			paramMap.put("wwwVersion", launchPrefs.resVersion().get());
			json=HttpPost.getInstance().getResponseString(url, paramMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed request passes null here, and afterGetData then does nothing.
		afterGetData(json);
	}
	@Background
	void afterGetData(String json){
		if (!TextUtils.isEmpty(json)){
			try {
				JsonNode json_response=Utils.readTree(json);
				boolean success=json_response.get("succeed").asBoolean();
				if(success){
					String content=json_response.get("data").asText();
					// filePath is relative to res/web, and version becomes the new indexVersion.
					String file=json_response.get("additionalProperties").get("filePath").asText();
					String version=json_response.get("additionalProperties").get("version").asText();
					if(writeResFile(file,content)){
						launchPrefs.indexVersion().put(version);
						LogUtils.showI("【2020-3-12】"+file+"下载完成");
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	private boolean writeResFile(String file,String content){
		boolean succeed=false;
		FileWriter writer = null;
		try {
			// For example, "home/index.html" gives the folder res/web/home and the name
			// index.html; a path with no "/" makes substring throw, so the method returns false.
			String filepath=YopUtils.getPrivetDir("res")+"/web/"+file.substring(0, file.lastIndexOf("/"));
			String fileName=file.substring(file.lastIndexOf("/")+1, file.length());
			File webDir=new File(YopUtils.getPrivetDir("res")+"/web");
			// A target whose canonical path leaves res/web, such as "../x", is refused with an
			// IOException and the method returns false.
			if(!isInsideDir(webDir, new File(filepath, fileName))){
				throw new IOException("Invalid file path: "+file);
			}
			// The content goes into temp.tmp in the target folder first and is then renamed over
			// the final name.
			String tmpFileName="temp.tmp";
			File tmpFile=new File(filepath+"/"+tmpFileName);
			if(tmpFile.exists()){
				tmpFile.delete();
			}
			tmpFile.createNewFile();
			writer=new FileWriter(tmpFile);
			writer.write(content);
			LogUtils.showI("写入临时文件文件==="+tmpFile.getAbsolutePath());
			LogUtils.showI("写入内容==="+content);
			//重命名文件
			YopUtils.renameFile(filepath+"/"+tmpFileName, filepath+"/"+fileName);
			succeed=true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(writer!=null){
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
		return succeed;
	}
	
	private static boolean isInsideDir(File dir, File target) throws IOException{
		String dirPath=dir.getCanonicalPath();
		String targetPath=target.getCanonicalPath();
		// The trailing separator stops a sibling such as res/webx from matching the prefix
		// res/web.
		return targetPath.startsWith(dirPath.endsWith(File.separator)?dirPath:dirPath+File.separator);
	}
	
}
