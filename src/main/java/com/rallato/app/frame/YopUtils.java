/*
 * Static helpers for the app's file work: recursive delete, stream and file copy, zip extraction,
 * reading and writing text, rename with replacement, HTTP download and MD5 hashing. Most of them
 * report failure by printing the stack trace and returning false or null instead of throwing.
 * downloadFile publishes its end state through downloadComplete so another thread can poll it.
 * Streams are closed through close, which ignores errors raised on close.
 */
package com.rallato.app.frame;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.rallato.app.MyApplication;
import com.rallato.app.custom.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件、目录、下载等工具
 */
public class YopUtils {

	/** 最近一次downloadFile是否已结束（成功或失败） */
	public static volatile boolean downloadComplete = false;

	/**
	 * 应用私有目录（与Context.getDir相同）
	 */
	public static String getPrivetDir(String name) {
		// getDir creates the folder when it is absent, so the returned path exists.
		return MyApplication.getInstance().getDir(name, Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * 外部存储根目录
	 */
	public static String getExtrasDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 删除目录下所有文件及目录本身
	 */
	public static void deleteAllFilesOfDir(File path) {
		// Null or missing paths need no work; this check also ends the recursion.
		if (path == null || !path.exists()) {
			return;
		}
		// Children are deleted first because File.delete fails on a non-empty directory.
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File file : files) {
					deleteAllFilesOfDir(file);
				}
			}
		}
		path.delete();
	}

	/**
	 * 流拷贝，完成后关闭两端
	 */
	public static boolean copy(Context context, InputStream in, OutputStream out) {
		try {
			// Uses an 8 KB buffer; a read result of -1 marks the end of the stream.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed on success and on failure, so callers must not reuse them.
			close(in);
			close(out);
		}
	}

	/**
	 * 文件拷贝
	 */
	public static boolean copy(String srcPath, String destPath) {
		try {
			File dest = new File(destPath);
			// Parent folders of the destination are created first.
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			InputStream in = new BufferedInputStream(new FileInputStream(srcPath));
			try {
				// The stream copy closes both ends itself. If opening the output fails, the input
				// is closed here before the exception is rethrown to the outer handler.
				return copy(null, in, new BufferedOutputStream(new FileOutputStream(dest)));
			} catch (IOException e) {
				close(in);
				throw e;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 解压zip到目录；handler不为空时完成后发送消息(what=1成功,0失败)
	 */
	public static void unzip(File zipFile, String destDir, Handler handler) {
		boolean succeed = false;
		ZipInputStream zis = null;
		try {
			// The canonical form resolves .. and links, so the prefix test below compares real
			// paths.
			File root = new File(destDir).getCanonicalFile();
			root.mkdirs();
			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(root, entry.getName()).getCanonicalFile();
				// Entries whose resolved path is not strictly inside root are skipped. For
				// example, an entry named ../x resolves beside the folder and is dropped, and an
				// entry that resolves to root itself is dropped too.
				if (!target.getPath().startsWith(root.getPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
					try {
						int len;
						// zis.read returns -1 at the end of the current entry, not at the end of
						// the whole archive.
						while ((len = zis.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				}
			}
			// Reached only when every entry was handled without an IOException; skipped entries
			// still count as success.
			succeed = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(zis);
		}
		if (handler != null) {
			// Sent after the streams are closed, so the receiver can read the extracted files at
			// once.
			handler.sendEmptyMessage(succeed ? 1 : 0);
		}
	}

	/**
	 * 读取文本文件（UTF-8，去掉首尾空白）
	 */
	public static String readToString(String filePath) {
		File file = new File(filePath);
		// The buffer is sized from the file length. A missing file has length 0, and opening it
		// below then throws, so null is returned.
		byte[] content = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int off = 0;
			// Loops because a single read may return fewer bytes than asked. If the file is
			// shorter than expected, the loop stops early and only off bytes are decoded.
			while (off < content.length) {
				int n = in.read(content, off, content.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(content, 0, off, "UTF-8").trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 文件/目录重命名
	 */
	public static boolean renameFile(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		if (!oldFile.exists()) {
			return false;
		}
		// An existing target, whether file or folder, is deleted first so renameTo can take its
		// place.
		if (newFile.exists()) {
			deleteAllFilesOfDir(newFile);
		}
		return oldFile.renameTo(newFile);
	}

	/**
	 * 下载文件到 dir/fileName（在调用线程中执行），结束时downloadComplete置为true
	 */
	public static boolean downloadFile(String dir, String fileName, String url) {
		downloadComplete = false;
		boolean succeed = false;
		HttpURLConnection conn = null;
		try {
			File dirFile = new File(dir);
			dirFile.mkdirs();
			// The body is written to name.tmp first, so dest is replaced only once the whole body
			// has arrived.
			File tmp = new File(dirFile, fileName + ".tmp");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Only status 200 counts as success; any other code is logged and the method returns
			// false.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if (copy(null, new BufferedInputStream(conn.getInputStream()),
						new BufferedOutputStream(new FileOutputStream(tmp)))) {
					File dest = new File(dirFile, fileName);
					// The old file is removed before renaming so the temporary file can take its
					// name.
					dest.delete();
					succeed = tmp.renameTo(dest);
				}
			} else {
				LogUtils.showI("下载失败:" + conn.getResponseCode() + " " + url);
			}
			// Removes a partial file after a failure. After a successful rename the tmp path no
			// longer exists, so this does nothing.
			tmp.delete();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Set in finally so pollers are released on every outcome, including exceptions.
			downloadComplete = true;
		}
		return succeed;
	}

	/**
	 * 文件MD5（32位小写）
	 */
	public static String getMd5ByFile(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md5.update(buffer, 0, len);
			}
			// Signum 1 keeps the digest positive. %032x restores leading zeros that BigInteger
			// drops, so a digest starting with byte 0x00 still gives 32 hex digits.
			return String.format("%032x", new BigInteger(1, md5.digest()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 写文本文件
	 */
	public static boolean writeFile(String dir, String fileName, String content, boolean append) {
		OutputStreamWriter writer = null;
		try {
			File dirFile = new File(dir);
			dirFile.mkdirs();
			// With append false, an existing file is truncated; the content is encoded as UTF-8.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dirFile, fileName), append), "UTF-8");
			writer.write(content);
			writer.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(writer);
		}
	}

	/**
	 * Errors on close are swallowed, so cleanup in finally blocks never replaces the result
	 * already decided.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
