/*
 * Supplies the shared settings used to build requests to the update server: default connection
 * values, the storage roots for components and licences, and a lazily created shared profile. Its
 * urlForRequest turns a request name and parameters into a full URL. Updater passes this shared
 * profile to every NetupdateRequest it creates. The host always comes from
 * ApplicationPDB.getUpdaterHost, and parameter names and values are escaped before being joined.
 */
package zalnorix.bll.netUpdate;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import zalnorix.bll.ApplicationPDB;

public class UpdateProfile {
   
	/**
	 * использовать ли SSL-подключение по умолчанию
	 */
    public static final boolean defaultShoudUseSSL=ApplicationPDB.isSLSConnection; 
    
    /**
     * данные по умолчанию
     */	
    public static final String defaultServerPort="443"; 
    public static final String defaultVersion="1"; 
    public static final String defaultLastUpdate ="0"; 
    public static final String defaultName ="android-qa"; 
    public static final String defaultDescription= "defaultDescription";
    
    
    
    
    /**
     * Возвращение дериктории по умолчанию
     * @return String путь до дериктории на android по умолчанию 
     */
    public static   String defaultPropertiesPathAndroid ()
    {
    	// Components and the default properties file live under the SD card root returned here.
    	return ApplicationPDB.getSDCardAbsolutePath();
    }
    
    /**
     * Возвращение дериктории для лицензий
     * @return String путь до внутренней дериктории на android 
     */
    public static   String LicenesPathAndroid ()
    {
    	// Licence files are kept under internal storage rather than the SD card.
    	return ApplicationPDB.getInternalStorageAbsolutePath();
    }
    
    
    /**
     * путь до Def.prop.xml по умолчанию
     */
    public static final String defaultPropertiesPath ="/def.prop.xml";
    
   
    /**
     * переменая для хранения распаршихся данных с  prop.xml
     */
    private Properties properties; 
    
    /**
     * путь ко файлу prop.xml
     */  
    private String propertiesPath;
   
        
    /**
     * экземпляр профиля для обновления
     */
    private static  UpdateProfile sharedUpdateProfile;
    
    
    
    
    /**
     * Возвращения текущего профайла обновления
     * @return UpdateProfile текущий профайл
     */
    public static UpdateProfile getSharedUpdateProfile()
    {
        // Created once from the SD card root plus "/def.prop.xml"; after setSharedUpdateProfile
        // replaces it, later calls return the replacement.
        if (sharedUpdateProfile==null)
        {
            sharedUpdateProfile =
            new UpdateProfile(defaultPropertiesPathAndroid()+defaultPropertiesPath);
        }
        return sharedUpdateProfile;
    }
    
    /**
     * Установка параметров профайла обновления
     * @param UpdateProfile 
     */
    public static void setSharedUpdateProfile(UpdateProfile sharedUpdateProfileNew)
    {
        sharedUpdateProfile =sharedUpdateProfileNew;
    }

    
    
   
    /**
     * 
     * инициализация параметров 
     * @param _path путь 
     */
    public UpdateProfile(String _path)
    {
    } 
    
    /**
     * доп метод для обработки строки
     * @param str любая строка
     * @return String измененая строка 
     */
    private static String EscapedParamString(String str)
    {
	   String escaped = new String(str);
	   // The percent sign is escaped first so that the % characters introduced by the later
	   // replacements are not escaped again; for example "a/b;c" becomes "a%2fb%3bc".
	   escaped = escaped.replace("%", "%25");
	   escaped = escaped.replace(";", "%3b");
	   escaped = escaped.replace("/","%2f");
	   escaped = escaped.replace("?","%3f");
	   return escaped;
    }
    
    
    /**
     * Доп обработка  урла для обновления и возврат согласно праметров.
     * @param _request строчка
     * @param _parameters параметры
     * @return  URL с измененеными данными
     */
    public URL urlForRequest(String _request, Map<String, String> _parameters)
    {
       String paramString = "";
        if (_parameters != null)
        {
            for (String key : _parameters.keySet())
            {
                // The first pair is prefixed with "?" and each later one with ";", so {id=5, t=x}
                // yields "?id=5;t=x", in the map's key iteration order.
                if (paramString.length() > 0)
                   paramString = paramString+";";
                else 
                   paramString = paramString+"?";
                paramString = paramString + EscapedParamString(key) +"=";
                paramString = paramString + EscapedParamString(_parameters.get(key));
            }
        }
        
       
        
        
        
        
        URL url = null;
		try {
			String updaterHost;
			updaterHost=ApplicationPDB.getUpdaterHost();
			
			// Host, request and query are concatenated with no separator added. Any failure, such
			// as a malformed URL, is swallowed and leaves url null, which is what the caller
			// receives.
			url = new URL(updaterHost+_request+paramString);
		} catch (Exception e) {
			
		}
        
        return url;
    }
    
    

    
    /**
     * Флушим
     */
    private void flushDictionary()
    {
        try 
        {
            // Writes the properties back as XML to propertiesPath; write failures, including a
            // missing directory, are silently ignored.
            properties.storeToXML(new FileOutputStream(propertiesPath),"");
        } 
        catch (FileNotFoundException e) {} 
        catch (IOException e) {}
    }
}
