/*
 * Holds process-wide state for the network updater: a lazily created shared instance, static flags
 * for the check and download stages, the number and formatted size of pending updates, and the
 * action phase currently shown. Updater reads these flags and the stored activity and adapter to
 * decide whether a main phase runs and where its list is posted. Each count passed to
 * setUpdateCount is also appended to installCountList, so isIstaledComponents can later report
 * whether any recorded round had a nonzero count. A static helper converts a plist file into a
 * Properties XML file beside it.
 */
package zalnorix.bll.netUpdate;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import zalnorix.activity.UpdateActivity;
import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.pListPrser.Plist;
import zalnorix.bll.netUpdate.pListPrser.XmlParseException;
import zalnorix.controls.UpdaterListAdapter;

/**
 * 
 * Менеджер обновления прогера.
 *
 */

public class UpdateMenager {


	/**
	 * переменная в которой хранится экземпляр класса UpdateActivity
	 */
	public UpdateActivity sampleActivityinstance=null;

	/**
	 * переменная с помощью которой контролируется процес отмены обновления  и  его результат
	 */
	public static boolean isCanselUpdate=false;
	
	/**
	 * экземпляр менеджера обновления.
	 */

	public static UpdateMenager  updateManager; 

	/**
	 * текущий объект обновления
	 */
	public Updater currentUpdater;

	/**
	 * текущий адаптер для обновления
	 */
	public UpdaterListAdapter listAdapler=null;

	/*
	 * список для скачивания действий
	 * 
	 */
	public static ArrayList<DownloadItem> listDownloadAction;

	/**
	 * Список подсчета  установленных приложений 
	 */
	public static ArrayList<Integer> installCountList=null;


	public void setInstallCountList(int updateCount){

		// The list is created on first use and never cleared here, so it accumulates every count
		// recorded since class load, zeros and duplicates included.
		if(installCountList ==null){installCountList = new ArrayList<Integer>();}
		installCountList.add(updateCount);
	}
	/**
	 * состояние установлен хотя бы один компонент или нет.
	 * @return
	 */
	public  boolean isIstaledComponents(){

		// A null list, meaning no count was ever recorded, and a list of only zeros both give
		// false; one nonzero entry anywhere is enough for true.
		if(installCountList!=null){
			for (int a:installCountList) {
				if (a!=0) return true; }    }    	
		return false;  
	}


	/**
	 * Синглтон,возвращение экземпляра самой себя
	 * @return UpdateMenager
	 */
	public synchronized static UpdateMenager getInstance()
	{
		// Lazy creation under the class lock; the same instance is also reachable through the
		// public static field updateManager, which other code can reassign directly.
		if (updateManager == null) {
			updateManager = new UpdateMenager();
		}
		return updateManager;
	}



	/**
	 * количество и размер обновлений
	 */

	static  int coutUpdates=0;
	static String sizeUpdates=""; 

	public int getUpdateCount()
	{
		return coutUpdates;}

	public void setUpdateCount(int updateCount)
	{
		// The count is recorded in installCountList before the current value is overwritten, so
		// the history keeps every value, not just the latest.
		setInstallCountList(updateCount);
		coutUpdates=updateCount;}

	public   String getUpdateSize()
	{
		return sizeUpdates;}

	public void setUpdateSize(double updateSize)
	{int count=0;
	// Divides by 1024 while the value is above 1024, counting the steps to pick the unit, so
	// exactly 1024 stays in the lower unit. Example: 1536000 becomes 1500, then 1.46484375 with
	// count 2, giving "1.465 Mb".
	for(;updateSize>1024;updateSize=updateSize/1024,count++);
	// String.format uses the default locale, so the decimal separator can be a comma on some
	// devices.
	if (count==0) sizeUpdates =String.format( "%.3f B",updateSize);
	if (count==1) sizeUpdates =String.format("%.3f Kb",updateSize);
	if (count==2) sizeUpdates =String.format("%.3f Mb",updateSize);
	if (count==3) sizeUpdates =String.format("%.3f Gb",updateSize);}




	/**
	 * состояние процеса проверки обновления запущено или нет.
	 * 
	 */
	static boolean isCheckForUpdatesStart=false; 
	
	
	/**
	 * получение состояения процеса проверки обновления.
	 * @return boolean  
	 */
	public static boolean getIsCheckForUpdatesStart(){return isCheckForUpdatesStart;}
	/**
	 * присваивание состояения процеса проверки обновления.
	 * @param boolean состояние
	 */
	public static void setIsCheckForUpdatesStart(boolean newValue) 
	{isCheckForUpdatesStart=newValue;}
	
	
	
	/**
	 * состояние процеса проверка обновления завершена или нет.
	 * 
	 */
	static boolean isCheckForUpdatesFinish=false;
	
	/**
	 * получение состояния процеса проверка обновления завершена или нет.
	 * @return boolean состояние
	 */
	public static boolean getIsCheckForUpdatesFinish(){return isCheckForUpdatesFinish;}
	/**
	 * присваивание состояения процеса проверки обновления.
	 * @param boolean состояние
	 */
	public static void setIsCheckForUpdatesFinish(boolean newValue) 
	{isCheckForUpdatesFinish=newValue;}

	/**
	 * состояние процеса закачки обновления началось или нет.
	 * 
	 */
	static boolean isUpdatingStart=false; 

	/**
	 * получение состояения процеса закачки обновления.
	 * @return boolean состояние
	 */
	public static boolean getIsUpdatingStart(){return isUpdatingStart;}
	/**
	 * присваивание состояения процеса закачки обновления.
	 * @param boolean состояние
	 */
	public static void setIsUpdatingStart(boolean newValue) 
	{isUpdatingStart=newValue;}



	/**
	 * состояние процеса закачки обновления завершина или нет.
	 * 
	 */
	static boolean isUpdatingFinish=false;
	/**
	 * получение состояния процеса закачки обновления завершена или нет.
	 * @return boolean состояние
	 */
	public static boolean getIsUpdatingFinish(){return isUpdatingFinish;}
	/**
	 * присваивание состояения процеса закачки обновления.
	 * @param boolean состояние
	 */
	public static void setIsUpdatingFinish(boolean newValue) 
	{isUpdatingFinish=newValue;
	}




	/**
	 * текущая фаза обновления
	 * 
	 */
	public static ActionPhase currentUpdatesPhase = null;




	/**
	 * получения описания по состояению установки или закачки
	 * @param state
	 * @return String состояние в виде текста
	 */
	public static String getTextByState(int state){
		// Maps progress codes 0 to 7 to fixed English labels; any other code, negatives included,
		// yields an empty string.
		return state==0? ("Downloading..."):
			state==1? ("Installing..."):
				state==2? ("Install finished"):
					state==3? ("Installing License"):
						state==4?("Licensing Install finished") :
							state==5 ? ("Installing Licensing signatures") :
								state==6 ? ("Licensing signatures Install finished")	: 
									state==7 ? ("Component installed")	: "";


	}


	/**
	 * метод преобразования з PList в Properties
	 * @param pathToPlist путь до PList
	 * @param FileName имя фаила 
	 */
	public static void convertFromPlistToProperty(String pathToPlist,String FileName)
	{

		String xmlFileName=FileName; 
		String xmlSourceContent="";


		FileInputStream iPlistToConvert = null;

		try 
		{
			// The source is <pathToPlist>/<FileName>.plist; on FileNotFoundException the stream
			// stays null and the whole read block is skipped, leaving xmlSourceContent as
			// initialised.
			iPlistToConvert = new FileInputStream(new File(pathToPlist+"/"+xmlFileName+".plist"));
		} catch (FileNotFoundException e1) {e1.printStackTrace();}


		if (iPlistToConvert != null) 
		{
			Writer writer = new StringWriter();

			// The stream is decoded as UTF-8 and copied in 1024-char chunks into a StringWriter
			// until read returns -1.
			char[] buffer = new char[1024];



			try {
				Reader reader= null;
				try {
					reader = new BufferedReader(new InputStreamReader(iPlistToConvert, "UTF-8"));
				} catch (UnsupportedEncodingException e) {e.printStackTrace();}

				int n;
				try {
					while ((n = reader.read(buffer)) != -1) 
					{writer.write(buffer, 0, n);}
				} catch (IOException e) {e.printStackTrace();}

			} finally 
			{
				try {

					// Closing in finally releases the file handle even when reading throws.
					iPlistToConvert.close();
				} catch (IOException e) {e.printStackTrace();}
			}
			xmlSourceContent = writer.toString(); 
		}


		Map<String, Object> mapPList;

		try {
			// Each value from the parsed map is flattened with toString, so nested arrays or
			// dictionaries end up as their string form rather than as structured entries.
			mapPList = Plist.fromXml(xmlSourceContent);
			Properties prop = new Properties();


			for(String key:mapPList.keySet())
			{
				Object value = mapPList.get(key);
				String valueInString= value.toString();
				prop.put(key,valueInString);
			}

			try 
			{
				// Output goes beside the input with the same base name and an .xml extension, in
				// the Properties XML format with the comment "from PList"; write failures are only
				// logged.
				prop.storeToXML(new FileOutputStream(pathToPlist+"/"+xmlFileName+".xml"), "from PList");
			} 
			catch (Exception e)
			{Log.v("Exception",e.getMessage());}

		} catch (XmlParseException e) {e.printStackTrace();}

	}








}
