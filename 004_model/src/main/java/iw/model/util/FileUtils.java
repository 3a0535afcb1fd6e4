package iw.model.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Stack;

public class FileUtils {
	/**
	 * Creates the missing ancestors top-down from a stack, then the directory itself. mkdir
	 * results are ignored.
	 */
	public static void prepareDirectory(String dirPath) {
		File dirFile = null;
		Stack missingDirectories = null;
		File parentFile = null;
		
		boolean exists = false;
		dirFile = new File(dirPath);
		missingDirectories = new Stack();
		exists = dirFile.exists();
		
		//builds a stack of all missing directories
		if (!exists) {
			parentFile = dirFile.getParentFile();
			while (parentFile != null && !parentFile.exists()) {
				missingDirectories.push(parentFile.getAbsolutePath());
				parentFile = parentFile.getParentFile();
			}
			
			while (!missingDirectories.empty()) {
				String currentDirAbsPath = (String)missingDirectories.pop();
				File currentDirFile = new File(currentDirAbsPath);
				currentDirFile.mkdir();	
			}
			dirFile.mkdir();
		}
	}

	/**
	 * An existing file is deleted and recreated empty, so any earlier contents are lost. Returns
	 * null on failure.
	 */
	public static File prepareFileForWriting(String filePath){
		File file = null;
		
		try {
			file = new File(filePath);
			if(!file.exists()){
				//File is not existing, so create its parent directories
				prepareDirectory(file.getAbsoluteFile().getParent());
			}else{
				//delete the file if it is existing
				file.delete();
			}
			file.createNewFile();
		}catch(Exception e){
			e.printStackTrace();
			file = null;
		}
		return file;
	}
	
	public static boolean downloadFromURL(String url, String localFilePathOrDir){
		boolean downloaded = true;
		String localFilePath = localFilePathOrDir;
		File localFile = null;
		URL urlObject = null;
		BufferedReader urlReader = null;
		BufferedWriter fileWriter = null;
		String line = null;


		localFile = new File(localFilePathOrDir);
		// An existing file is written over as it is; an existing directory gets iw.owl in it.
		if(localFile.isDirectory()){
			localFilePath = localFilePathOrDir + System.getProperty("file.separator") + "iw.owl";
			localFile = new File(localFilePath);
		}
		if(!localFile.exists()){
			localFile = FileUtils.prepareFileForWriting(localFilePath);
		}
		
		
		try{
			urlObject = new URL(url);
			urlReader = new BufferedReader(new InputStreamReader(urlObject.openStream()));
			fileWriter = new BufferedWriter(new FileWriter(localFile));
			// Copies line by line, so line endings become the platform separator and the output is
			// always text.
			while ((line = urlReader.readLine()) != null) {
					fileWriter.write(line+System.getProperty("line.separator"));
			}
			urlReader.close();
			fileWriter.close();
		}catch(Exception e){
			e.printStackTrace();
			downloaded = false;
		}
		return downloaded;
	}

}
