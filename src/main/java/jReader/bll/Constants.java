/*
 * Builds the component's storage paths and reads its settings files. Every folder derives from
 * componentPath, which must be set before any getter is called. initjReaderComponentInformation
 * converts library.plist to an XML properties file once, takes downloadBaseURL from it into
 * BASE_URL_TO_DOWNLOAD, then converts every .plist in the documents folder that lacks a matching
 * .xml. Stream copying, asset copying and recursive delete helpers support this.
 */
package jReader.bll;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;

import zalnorix.bll.netUpdate.pListPrser.Plist;
import zalnorix.bll.netUpdate.pListPrser.XmlParseException;

public final class Constants
{
	public static String componentPath;
	public static String uniqID;
	/**
	 * "<uid>" is a placeholder in this template. An override is built as downloadBaseURL +
	 * "<uid>/document.pdf", so the property value is used as the prefix exactly as stored.
	 */
	public static String BASE_URL_TO_DOWNLOAD = "http://download.example/reader/docs/<uid>/document.pdf";	

	public static final File getRootFolder()
	{
		return new File(componentPath);
	}

	public static final File getDocumentsFolder()
	{
		return new File( getRootFolder().getPath() + "/documents/");
	}
	
	
	public static final File getPDFFolder()
	{		
		Log.e("THE LOG", getRootFolder().getPath() + "/PDF/");
		return new File( getRootFolder().getPath() + "/PDF/");
	}
	
	/**
	 * The external base folder is made with mkdirs. The root, documents and PDF folders use mkdir,
	 * which creates only the last level, so the root's parent must already exist.
	 */
	public static void createFolders()
	{
		File file = new File(Environment.getExternalStorageDirectory() + "/zalnorix");
		if(file.exists() == false )
		{
			file = new File(Environment.getExternalStorageDirectory() + "/zalnorix/");
			file.mkdirs();
		}
		
		getRootFolder().mkdir();
		getDocumentsFolder().mkdir();
		getPDFFolder().mkdir();
	}

	public static void convertPlists()
	{
		File documentsFolderComponent = Constants.getDocumentsFolder();	
		// A plist is converted only when no .xml of the same name exists, so each file is
		// converted once. Errors are swallowed, so one bad file does not stop the rest.
		for(String fileName : documentsFolderComponent.list() )
		{
			if( fileName.endsWith(".plist"))
				if(!new File(documentsFolderComponent.getAbsolutePath() + "/" +  fileName.replace(".plist", ".xml")).exists())
					try
					{
						convertFromPlistToProperty(documentsFolderComponent.getAbsolutePath(), fileName.replace(".plist", ""));
					}
					catch (Exception e)
					{	
						
					}  
		}
	}

	public static void initjReaderComponentInformation()
	{
		String libPath = getRootFolder().getAbsolutePath()+"/library.";
		if(new File(libPath+"plist").exists()==true)
			 if(new File(libPath+"xml").exists()==false)
				try
				{
					 convertFromPlistToProperty(getRootFolder().getAbsolutePath(),"library");
				}
				catch (Exception e)
				{
					
				}
		if(new File(libPath+"xml").exists()==true)
		{
			Properties prop = loadComponentProperty(libPath+"xml");
			// Keeps the default template unless the library properties define downloadBaseURL.
			if( prop.containsKey("downloadBaseURL") )
				BASE_URL_TO_DOWNLOAD = prop.getProperty("downloadBaseURL") + "<uid>/document.pdf";
		}
		Constants.convertPlists(); 
	}

	/**
	 * Loads XML-format Properties. When the file is missing or unreadable it returns an empty
	 * Properties object rather than null.
	 */
	public static Properties loadComponentProperty(String pathToPropery)
	{	
		Properties componentProperty = new Properties();
	
		try
		{
			if( new File(pathToPropery).exists())
				componentProperty.loadFromXML(new FileInputStream(pathToPropery));
		} catch (InvalidPropertiesFormatException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return componentProperty;
	}

	/**
	 * Copies in 1024-byte chunks until read returns 0 or less. The output stream is always closed
	 * here, while the input stream is left to the caller. A null input does nothing and leaves the
	 * output open.
	 */
	public static void saveFile(InputStream inputFile, FileOutputStream outputFile)
	{
		if (inputFile != null )
		{	
			
			int bufferLength = 0;
			byte[] buffer = new byte[1024];
		
			try
			{
				while ((bufferLength = inputFile.read(buffer)) > 0)
				{
					outputFile.write(buffer, 0, bufferLength);					
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					outputFile.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads from the asset folder named by outputPath and writes into the directory inputFolder,
	 * creating it first. An asset entry that lists children is treated as a folder and copied
	 * recursively; any other entry is copied as a file.
	 */
	private static void copyFromDirectoryToDir(AssetManager aManager,String outputPath, String inputFolder)
	{
		File Dir = new File(inputFolder);
		Dir.mkdirs();
		try
		{
			for (String str : aManager.list(outputPath))
			{
				Log.v("Assets string path", str);
				if (
						aManager.list(outputPath + "/" + str) != null &&
						aManager.list(outputPath + "/" + str).length > 0
				   )
					copyFromDirectoryToDir(aManager,outputPath + "/" + str , Dir.getAbsolutePath() + "/" + str);
				else
				{
					InputStream inputFile = aManager.open( outputPath + "/" + str);
					FileOutputStream outputFile = new FileOutputStream(new File( Dir.getAbsolutePath() + "/" + str ));
					saveFile(inputFile, outputFile);
				}

			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads FileName.plist as UTF-8 text and parses it with Plist.fromXml. Each value's toString
	 * is stored under its key, and the result is written beside it as FileName.xml. If the plist
	 * cannot be opened, the text stays empty.
	 */
	public static void convertFromPlistToProperty(String PathToPList,String FileName)
	{
		String xml="";
		InputStream is =null;
		try
		{
			is = new FileInputStream(new File(PathToPList+"/"+FileName+".plist"));
		} catch (FileNotFoundException e1)
		{

			e1.printStackTrace();
		}

		if (is != null)
		{
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try
			{
				Reader reader = null;
				try
				{
					reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				int n;
				try
				{
					while ((n = reader.read(buffer)) != -1)
					{
						writer.write(buffer, 0, n);
					}

				} catch (IOException e)
				{
					e.printStackTrace();
				}
			} finally
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			xml = writer.toString();
		}
		try
		{
			Log.v("",xml);
			Map<String, Object> mapPList=Plist.fromXml(xml);
			Properties prop = new Properties();
			for(String key:mapPList.keySet()){
				prop.put(key, mapPList.get(key).toString());
				Log.v("Object of Plist:"+key.toString(), mapPList.get(key).toString());
			}
			try{
				prop.storeToXML(new FileOutputStream(PathToPList+"/"+FileName+".xml"), "from PList");
			}catch (Exception e) {
				Log.v("Exception", e.getMessage());
			}
		} catch (XmlParseException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Deletes depth-first, children before their parent, because File.delete fails on a directory
	 * that is not empty. A plain file passed in is simply deleted.
	 */
	public static void deleteFiles(File dir)
	{
		if(dir.isDirectory())	
			for(String filePath : dir.list())
			{
				Log.i("filePath " , filePath);
				File file = new File(dir.getAbsolutePath() + "/" + filePath);
				if( file.isDirectory())
					deleteFiles(file);
				file.delete();
			}
		dir.delete();
	}	
	
}
