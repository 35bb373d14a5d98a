/*
 * Maps a component or licence name to a local path and installs a downloaded source there, either
 * by copying it directly or by unzipping an archive that must hold exactly one top-level item. A
 * name starting with "Components/" or "Licenses/" selects the SD card or internal storage root.
 * installFileFromSource first removes whatever is at the path and creates parent directories, then
 * applies the chosen install style.
 */
package zalnorix.bll.netUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;

/**
 * 
 * Соответсвие работы фаилов с Ios.
 */
public class iPhoneFile {

	
	private String path;
	private boolean isCunsel;
	public enum tagFileInstallStyle { FileInstallStyleDirect, FileInstallStyleZip };
	public  tagFileInstallStyle installStyle =  tagFileInstallStyle.FileInstallStyleDirect;  
	private ActionItem actionItem;
	public int zipSize;
	private int uncompressedZipSize;

	
	/**
	 * удаление компонента по умолчанию
	 */
	public void removeComponent() 
	{
		File dirComponent=new File(path);
		ApplicationPDB.deleteFiles(dirComponent);
		// deleteOnExit only registers the path for deletion when the JVM exits, covering anything
		// deleteFiles left behind.
		dirComponent.deleteOnExit();

	}


	/**
	 * размер стандартного компонента
	 * @return int размер
	 */
	public int existingSize() {
		// File.length returns 0 for a missing file; the long size is cast to int.
		return (int)(new File(path)).length();
	}

	public String getPath() { return path; }

	public iPhoneFile(String directory, String file_name) 
	{
			// For example "Licenses/x" resolves under internal storage, while a name with neither
			// prefix is appended after "Components/" on the SD card root.
			if(file_name.startsWith("Components/"))
			{
				this.path= UpdateProfile.defaultPropertiesPathAndroid()+"/"+ file_name;
			}
			else if(file_name.startsWith("Licenses/"))
			{
				this.path= UpdateProfile.LicenesPathAndroid()+"/"+ file_name;
			}
			else
			{
				this.path= UpdateProfile.defaultPropertiesPathAndroid()+"Components/"+file_name;
			}
	}
	
	
	private static File entryTarget(File base, String name) throws IOException
	{
		File target = new File(base, name);
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Canonical paths resolve ".." and links, so an entry such as "../x" that lands outside
		// the extraction directory fails the whole install with an IOException.
		if (!targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return target;
	}

	private synchronized boolean installZip(String source, ArrayList<Exception> errors) 
	{

		errors.clear();

		try 
		{

			ZipFile zipFile = new ZipFile(source);
			// Each archive is unpacked into a fresh temporary directory obtained from
			// UpdateEnvironment.
			File unzipDir = new File(UpdateEnvironment.getSharedUpdateEnvironment().temporaryFileWithExtension("dir"));

			unzipDir.mkdirs();

			Enumeration<? extends ZipEntry> entries=zipFile.entries();

			while(entries.hasMoreElements()) { 
				// When isCunsel is set, extraction stops and the method returns false.
				if(isCunsel)return false;
				ZipEntry entry=entries.nextElement();
				if (!entry.isDirectory()) 
				{

					File target = entryTarget(unzipDir, entry.getName());
					target.getParentFile().mkdirs();
					InputStream in = zipFile.getInputStream(entry);
					OutputStream out = new FileOutputStream(target);
					
					byte[] buf = new byte[1024];
					int len;
					while((len = in.read(buf)) >= 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				}else{
					entryTarget(unzipDir, entry.getName()).mkdirs();  
				}
			}
			
			zipFile.close();

			// The archive must yield exactly one top-level file or directory, which is renamed to
			// path; zero items or several give false without adding an error.
			File[] dir = unzipDir.listFiles();
			// there should be only a single file
			if(dir.length == 0) {
				return false;
			}
			if(dir.length > 1) {
			 return false;
			}
			boolean result = dir[0].renameTo(new File(path));
			unzipDir.delete();
			return result;

		} 
		catch (IOException e) 
		{
		  errors.add(e);
		  return false;
		}

	}


	public boolean installFileFromSource(String source, ActionItem actionItem, ArrayList<Exception> errors) 
	{
		this.actionItem = actionItem;
		errors.clear();

		boolean result = true;
		File destination = new File(path);



		// An existing destination is removed first; if it still exists afterwards, the install is
		// not attempted.
		if (destination.exists()) {ApplicationPDB.deleteFiles(destination); result = !destination.exists();}

		File file=new File(destination.getParent());  

		if(!file.exists() ){  
			// Missing parent directories are created; if mkdirs fails, the install is skipped.
			result= file.mkdirs();  
		}  
		
		
		if (result) 
		{
			switch (installStyle) 
			{
			case FileInstallStyleDirect:
			{
				
				// Starts false so that any exception while copying, which is not added to errors,
				// leaves the result false.
				result = false;

				InputStream in;
				try 
				{

					in = new FileInputStream(source);
					OutputStream out = new FileOutputStream(destination);
					
					byte[] buf = new byte[1024];
					int len;
					while((len = in.read(buf)) >= 0) 
					{
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					result = true;

				} catch (Exception e)
				{

				}

			} break;
				
			case FileInstallStyleZip:
			{
				result = installZip(source, errors);
				break;
			}
			default:
				break;
			}
		}
		return result;
	}

}
