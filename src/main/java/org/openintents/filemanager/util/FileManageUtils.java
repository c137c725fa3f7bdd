/*
 * Static helpers for raw file bytes: split a file into chunks of up to 1 MiB, join chunk assets
 * back into one file, extract a zip archive into a directory, read a whole file into memory, and
 * delete files or directory trees. splitfile and merge share one naming scheme: a base name, then
 * ".00", then a 1-based index, so merge expects the assets under "offset" to be named this way.
 */
package org.openintents.filemanager.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileManageUtils {
	/**
	 * Largest chunk splitfile writes, 1 MiB.
	 */
	private static final int MAX_SIZE = 1024 * 1024;
	private static final int BUFF_SIZE = 1024;

	/**
	 * Thirty days in milliseconds (2,592,000,000); the L suffix keeps the product in long
	 * arithmetic, since it exceeds the int range.
	 */
	private static final long CACHE_LOSE_TIME = 1000L * 60 * 60 * 24 * 30;

	public static void splitfile(File origFile, String destFileName)
			throws IOException {
		byte[] buffer = new byte[MAX_SIZE];
		FileInputStream fis = new FileInputStream(origFile);

		int realLength = -1;

		int i = 1;
		// Each read becomes its own chunk file, so the read size sets the chunk size; a 2.5 MiB
		// file typically gives ".001", ".002" and a 0.5 MiB ".003", and index 10 yields ".0010".
		while ((realLength = fis.read(buffer)) != -1) {
			System.out.println(realLength);
			File objectFile = new File(destFileName + ".00" + (i++));
			FileOutputStream fos = new FileOutputStream(objectFile);
			fos.write(buffer, 0, realLength);
			fos.flush();
			fos.close();
		}
		fis.close();
	}

	public static void merge(Context context, String inFileNamePattern,
			String outputFile) throws IOException {
		byte[] buffer = new byte[BUFF_SIZE];

		int realLength = -1;
		File objectFile = new File(outputFile);
		FileOutputStream fos = new FileOutputStream(objectFile);

		// The count of entries in the "offset" asset folder sets how many chunks are read, indices
		// 1 through total; any other file in that folder raises the count.
		int total = context.getAssets().list("offset").length;
		Log.d("fileutil", total + "");
		for (int i = 1; i <= total; i++) {
			Log.d("fileutil", "" + i);
			BufferedInputStream bis = new BufferedInputStream(context
					.getAssets().open(
							"offset/" + inFileNamePattern + ".00" + i),
					BUFF_SIZE);
			while ((realLength = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, realLength);
				fos.flush();
			}
			bis.close();
		}
		fos.close();
	}

	// zip 解压缩
	public static void copyZipDataFile(String outdir, String zipFileName,
			Context _context) throws IOException {
		File file = new File(zipFileName);
		InputStream assetsDB = new FileInputStream(file);
		ZipInputStream zipStream = new ZipInputStream(assetsDB);
		ZipEntry zEntry = null;
		// The trailing separator makes the prefix test below reject a sibling such as "out2" when
		// the target is "out".
		String outDirPath = new File(outdir).getCanonicalPath() + File.separator;

		while ((zEntry = zipStream.getNextEntry()) != null) {
			Log.d("fileutils", "unzip");
			String dbFile = outdir + File.separator + zEntry.getName();
			File file1 = new File(dbFile);

			// 跳过指向目标目录之外的条目
			if (!file1.getCanonicalPath().startsWith(outDirPath)) {
				continue;
			}

			// File.delete removes a file or an empty directory only, so a non-empty existing
			// directory stays.
			if (file1.exists()) {
				file1.delete();
			}
			if (zEntry.isDirectory()) {
				file1.mkdirs();
			} else {
				FileOutputStream fos = new FileOutputStream(dbFile);
				BufferedOutputStream dest = new BufferedOutputStream(fos,
						2048);
				// Transfer bytes from the ZipFile to the output file
				byte[] buf = new byte[2048];
				int len = 0;
				// ZipInputStream returns -1 at the end of the current entry, not the archive, so
				// each entry is copied separately.
				while ((len = zipStream.read(buf, 0, buf.length)) != -1) {
					dest.write(buf, 0, len);
				}
				dest.flush();
				dest.close();
			}
			zipStream.closeEntry();
		}
		zipStream.close();
	}

	/**
	 * Returns null for an empty path or a non-file; on an IOException it also returns null, since
	 * data is set only after a full read.
	 */
	public static synchronized byte[] getFileByte(String filePath) {
		if (filePath == null || filePath.length() <= 0)
			return null;
		File file = new File(filePath);
		if (!file.isFile())
			return null;

		byte[] data = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[16 * 1024];
			int d;

			while((d=bis.read(buf))!=-1){    
				 bos.write(buf,0,d);    
			}
			bos.flush();
			bis.close();
			
			data = bos.toByteArray();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

    public static void deleteFile(String filePath) {
        File file = new File(filePath);

        deleteFile(file);
    }
    
    /** 
     * 删除方法 
     * @param file 被删除的文件或目录 
     */  
    public static void deleteFile(File file) { 
        if (!file.exists()) { 
        	return;
        }
        if (file.isFile()) { 
       	   file.delete();
        } else {  // 为目录时调用删除目录方法 
	       // Children are removed first because File.delete cannot remove a non-empty directory.
	       File[] files= file.listFiles();
	       
	       for (int i = 0; i < files.length; i++) {
			   if(files[i].isFile()){
				   files[i].delete();
			   }else{
				   deleteFile(files[i]);
			   }
		   	}
        }
        
        // For a directory this removes it once emptied; a plain file was already deleted, so
        // exists is false.
        if(file.exists()){
    	   file.delete();
        }
    }
    
    /** 
     * 删除方法，目录下只删除超过缓存期限的文件 
     * @param file 被删除的文件或目录 
     */  
    public static void deleteCacheFile(File file) { 
        if (!file.exists()) { 
        	return;
        }
        if (file.isFile()) { 
       	   file.delete();
        } else {  // 为目录时调用删除目录方法 
	       File[] files= file.listFiles();
	       
	       for (int i = 0; i < files.length; i++) {
			   if(files[i].isFile()){
				   long lastModifedTiem = files[i].lastModified();
				   long nowTime = new Date().getTime();
		    	   // Only directory files at least 30 days old are removed; a top-level file
		    	   // argument is deleted regardless of age.
		    	   if(nowTime-lastModifedTiem >= CACHE_LOSE_TIME){
		    		   files[i].delete();   
		    	   }
			   }else{
				   // Subdirectories are removed whole, whatever their files' ages.
				   deleteFile(files[i]);
			   }
		   	}
        }
        
        // Succeeds only if every file here was old enough, since a non-empty directory cannot be
        // deleted.
        if(file.exists()){
    	   file.delete();
        }
    }

}
