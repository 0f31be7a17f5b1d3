/*
 * Process-wide holder of a properties file parsed into nested groups by dot-separated keys:
 * aaa.bbb.ccc=v becomes root[aaa][bbb][ccc] = v, while keys without a dot go into a separate flat
 * map. propertiesAnalysis resolves and loads the file. After that, get and getGroup reload it
 * under the properties lock once app.checkInterval milliseconds have passed and the file's
 * modification time has changed. Built-in app defaults are inserted before the file entries on
 * every load, so the file overrides them.
 */
package com.obbelix.qdk;

import cn.obbelix.qdk.util.Funs;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.IOUtil;
import com.obbelix.qdk.util.MyHashMap;
import com.obbelix.qdk.util.PathUtil;
import com.obbelix.qdk.util.ReadMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 读取配置文件 例如 aaa.bbb.ccc
 */
public class ShareConfig 
{
	private static final ILogger logger = LoggerFactory.getLogger(ShareConfig.class);
	
	/**
	 * Holds values for keys with no dot; get reads them directly.
	 */
	private Map topValues = new HashMap();
	/**
	 * Nested groups whose values are either further maps or String leaves.
	 */
	private MyHashMap root = new ReadMap();
	
	private File configFile;
	
	private String configPath;
	private Properties properties = new Properties();

	private long lastCheckTime = -1L;
	private long lastModified = -1L;
	/**
	 * Milliseconds between staleness checks; 0 turns reloading off, and the value is set from
	 * app.checkInterval on each load.
	 */
	private long checkInterval = -1L;

	ShareConfig()
	{
	}

	public static ShareConfig getShareConfig()
	{
		return ShareConfigHolder.instance;
	}

	public String get(String paramString)
	{
		synchronized (this.properties)
		{
		reloadIfStale();
		String str = "";
		// The key is split at its last dot: app.cache.impl reads key impl from group app.cache,
		// and a missing group yields an empty ReadMap.
		if (paramString.indexOf(".") < 0)
		{
			str = (String) this.topValues.get(paramString);
		}
		else
		{
			String lastKey = paramString.substring(paramString.lastIndexOf(".") + 1);
			ReadMap mp = getGroup(paramString.substring(0, paramString.lastIndexOf(".")));
			str = mp.getString(lastKey);
		}

		return str;
		}
	}

	public ReadMap getGroup(String key) 
	{
		synchronized (this.properties)
		{
		reloadIfStale();
		if (Funs.isBlankOrNull(key)) 
		{
			return new ReadMap();
		}

		// Walks one level per segment and returns the stored group map itself, so callers that
		// change it change the configuration. Any missing level gives a new empty ReadMap.
		String[] ks = key.split("\\.");
		int pos = ks.length;
		ReadMap m = new ReadMap(); 
		m = (ReadMap)this.root;
		for (int i = 0; i < pos; i++) 
		{
			m = (ReadMap) m.get(ks[i]);
			if (m == null)
				return new ReadMap();
		}
		return m;
		}
	}

	@SuppressWarnings("unchecked")
	private MyHashMap findGroup(String key)
	{
		MyHashMap result = new ReadMap();

		if (Funs.isBlankOrNull(key)) 
		{
			return result;
		}

		String[] ks = key.split("\\.");
		MyHashMap m = this.root;
		String[] keyParts = ks;
		int i = keyParts.length;
		for (int j = 0; j < i; j++) 
		{
			String s = keyParts[j];
			try 
			{
				// A segment that holds a String instead of a map makes this cast fail, which is
				// handled like a missing group.
				m = (MyHashMap) m.get(s);
			} 
			catch (Exception e) 
			{
				return new ReadMap();
			}
			if (m == null)
				return new ReadMap();
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private void putValue(String key, String value)
	{
		String[] ks = key.split("\\.");
		int pos = ks.length;
		// Single-segment keys are stored only in topValues.
		if (pos == 1) 
		{
			this.topValues.put(key, value);
			return;
		}
		// For a.b.c=v, group a.b gets c=v, then group a gets b and root gets a. Existing groups
		// are reused, so sibling keys are kept.
		String g = key.substring(0, key.lastIndexOf("."));
		MyHashMap m = findGroup(g);
		m.put(ks[(pos - 1)], value);
		for (int i = pos - 2; i > 0; i--) 
		{
			g = g.substring(0, g.lastIndexOf("."));
			MyHashMap dm = findGroup(g);
			dm.put(ks[i], m);
			m = dm;
		}
		this.root.put(ks[0], m);
	}

	protected void propertiesAnalysis(String fileUrl)
	{
		this.configPath = PathUtil.getPathByRelpath(fileUrl);
		File temp = new File(this.configPath);
		if (!temp.exists()) 
		{
			throw new RuntimeException("找不到指定的配置文件:" + this.configPath);
		}
		this.configFile = temp;
		load();
	}

	private void reloadIfStale()
	{
		if (this.checkInterval == 0L) 
		{
			return;
		}
		long machineTime = System.currentTimeMillis();
		// lastCheckTime moves only when load actually rereads the file, so once the interval has
		// passed, each call checks the modification time until it changes.
		if (machineTime - this.lastCheckTime > this.checkInterval)
		{
			load();
		}
	}

	@SuppressWarnings("unchecked")
	private boolean load()
	{
		if (this.configFile.exists()) 
		{
			// An unchanged modification time skips the reload and leaves lastCheckTime as it was.
			if (this.configFile.lastModified() == this.lastModified)
			{
				return false;
			}
			synchronized (this.properties)
			{
				BufferedReader in = null;
				try 
				{
					in = new BufferedReader(new InputStreamReader(new FileInputStream(this.configFile), "UTF-8"));
					// peek at the first character so it is not lost for the properties loader
					in.mark(1);
					// An empty file logs an error and keeps the previous properties and groups,
					// since nothing has been cleared yet.
					if( 1 > in.read()) 
					{
						logger.error("文件读取失败:{}", this.configPath);
						return false;
					}
					in.reset();
					this.properties.clear();
					this.properties.load(in);

					this.lastModified = this.configFile.lastModified();
					this.lastCheckTime = System.currentTimeMillis();

					this.root.clear();

					// Defaults go into root before the file entries, so putValue finds this group
					// and file values such as app.isDebug replace them.
					MyHashMap appDefault = new ReadMap();
					appDefault.put("isDebug", "false");
					appDefault.put("encoding", "UTF-8");
					appDefault.put("sessionTimeout", "45");
					appDefault.put("ssoDomain", "127.0.0.1");
					appDefault.put("checkInterval", "0");
					this.root.put("app", appDefault);

					logger.info("load {} finished.", this.configPath);
					// The default of 0 disables reloading, and a non-numeric value makes
					// Long.parseLong throw NumberFormatException.
					this.checkInterval = Long.parseLong(Funs.decode_blankOrNull(this.properties.getProperty("app.checkInterval", "0"),"0"));
					for (Iterator iterator = this.properties.entrySet().iterator(); iterator.hasNext();)
					{
						Map.Entry entry = null;
						entry = (Map.Entry) iterator.next();
						String key = "";
						// Keys and values are trimmed, and blank keys are skipped.
						if (!Funs.isBlankOrNull(key = entry.getKey().toString().trim()))
						{
							putValue(key, entry.getValue().toString().trim());
						}
					}
				} 
				catch (IOException e) 
				{
					// I/O failures reach the caller of get, getGroup or propertiesAnalysis as
					// unchecked exceptions.
					throw new RuntimeException(e);
				} 
				finally 
				{
					IOUtil.closeQuietly(in);
				}
				return true;
			}
		}
		logger.error("找不到指定的资源文件:{}", this.configPath);

		return false;
	}
}
