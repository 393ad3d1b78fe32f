/*
 * Loads configuration once, when the class is initialized, from three XML files into one shared
 * PropertySet, and offers typed read helpers over it. The first two files have fixed paths
 * relative to the working directory. The third file is chosen by the gs.project value that those
 * two supply. Every helper reads PS and writes the key and its result to the log, except
 * getMapNoLog. Subclasses such as Config run their own static setup only after this block
 * finishes, so their reads see all three files.
 */
package com.ai.dmp.download.conf;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.PropertySetManager;
import com.opensymphony.module.propertyset.xml.XMLPropertySet;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class AbstractConfig {
	private static Logger log = Logger.getLogger(Config.class);
	
	public static final PropertySet PS = PropertySetManager.getInstance("xml", null);

    public static final String GS_PROJECT = "gs.project";

    public static final String GS_PROJECT_ADAPTER = "gs.project.adapter";

    static {
    	// 加载配置文件
        String config_file = "config/config.xml";
        // A missing or malformed file is only logged and loading carries on, so a run can go ahead
        // with partial configuration.
        try (FileInputStream in = new FileInputStream(new File(config_file))) {
            (( XMLPropertySet ) PS ).load( in );
        } catch ( Exception e ) {
            log.error("加载配置文件"+config_file+"失败!\n"+e.getMessage(), e);
        }         
        String default_config_file = "config/default.xml";
        try (FileInputStream defaultIn = new FileInputStream(new File(default_config_file))) {
            (( XMLPropertySet ) PS ).load( defaultIn );
        } catch ( Exception e ) {
            log.error("加载配置文件"+default_config_file+"失败!\n"+e.getMessage(), e);
        }
       
        // Read after both fixed files are loaded, so gs.project may come from either of them; a
        // value of abc selects config/adapter/abc.config.xml.
        String gsProject = getString("gs.project");
        String project_config_file = "config/adapter/"+gsProject+".config.xml";
        try (FileInputStream gsIn = new FileInputStream(new File(project_config_file))) {
            (( XMLPropertySet ) PS ).load(gsIn);
        } catch ( Exception e ) {
            log.error("加载配置文件"+project_config_file+"失败!\n"+e.getMessage(), e);
        }
    }

    /**
     * Every value read through this and the other typed getters appears in the log, so keys with
     * sensitive values are read with PS directly, as Config does for passwords.
     */
    public static String getString(String key)
    {
      String rtn = PS.getString(key);
      log.info(key+"="+rtn);
      return rtn;
    }

    public static int getInt(String key) {
    	int rtn = PS.getInt(key);
      log.info(key+"="+rtn);
      return rtn;
    }

    public static boolean getBoolean(String key) {
    	boolean rtn = PS.getBoolean(key);
      log.info(key+"="+rtn);
      return rtn;
    }

    public static Date getDate(String key) {
    	Date rtn = PS.getDate(key);
      log.info(key+"="+rtn.toLocaleString());
      return rtn;
    }
    
    public static boolean exists(String key) {
    	boolean rtn = PS.exists(key);
      log.info(key+"="+rtn);
      return rtn;
    }
    
    /**
     * Copies the properties under name into a new HashMap, casting each key and value to String
     * and logging each pair; when nothing is found it returns an empty map, never null.
     */
    public static Map<Object, Object> getMap(String name){
    	Map<Object,Object> tabMap = new HashMap<Object,Object>();
	     Properties properties = PS.getProperties(name);
	     if(properties!=null){
	    	 Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
	    	 if(!entrySet.isEmpty()){
	    		 Iterator<Map.Entry<Object,Object>> it = entrySet.iterator();
	    		 while (it.hasNext()) {
	    				Map.Entry<Object,Object> entry = it.next();
	    				String key = (String) entry.getKey();
	    				String value = (String) entry.getValue();
	    				tabMap.put(key,value);
	    				log.info(key+"="+value);
	    			}
	    	 }
	     }
	     return tabMap;
    }

    /**
     * Makes the same copy as getMap but logs no entries.
     */
    public static Map<Object, Object> getMapNoLog(String name){
    	Map<Object,Object> tabMap = new HashMap<Object,Object>();
	     Properties properties = PS.getProperties(name);
	     if(properties!=null){
	    	 Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
	    	 if(!entrySet.isEmpty()){
	    		 Iterator<Map.Entry<Object, Object>> it = entrySet.iterator();
	    		 while (it.hasNext()) {
	    				Map.Entry<Object, Object> entry = it.next();
	    				String key = (String) entry.getKey();
	    				String value = (String) entry.getValue();
	    				tabMap.put(key,value);
	    			}
	    	 }
	     }
	     return tabMap;
    }
}
