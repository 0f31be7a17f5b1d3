package com.obbelix.qdk.i18n;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * 国际化文本。每种语言一个 UTF-8 资源文件 i18n/&lt;Locale名&gt;.properties(类路径下)，
 * key 不区分大小写。请求的语言取自 request.getLocale()，不在已启用的语言中时用默认语言
 * (init 给出的第一个；init 之前为 zh_CN)。
 */
public class R
{
	private static final ILogger logger = LoggerFactory.getLogger(R.class);

	public static final Locale DEFAULT_LOCALE = Locale.zh_CN;

	private static volatile Locale[] locales = new Locale[] { DEFAULT_LOCALE };
	/** Locale -> (大写key -> 文本) */
	private static final Map<Locale, Map<String, String>> resources = new HashMap<Locale, Map<String, String>>();

	/**
	 * 启用的语言，第一个为默认语言
	 */
	public static void init(Locale[] initLocales)
	{
		if (initLocales == null || initLocales.length == 0)
			return;
		for (Locale locale : initLocales)
			getResource(locale);
		locales = initLocales.clone();
	}

	public static String get(HttpServletRequest request, String key)
	{
		return get(request, key, null);
	}

	/**
	 * 取 key 对应的文本，{0}、{1}... 依次换成 args；找不到时返回 key 本身
	 */
	public static String get(HttpServletRequest request, String key, String[] args)
	{
		if (key == null)
			return null;
		String text = getResource(getLocale(request)).get(key.trim().toUpperCase());
		if (text == null)
			return key;
		if (args != null)
		{
			for (int i = 0; i < args.length; i++)
				text = text.replace("{" + i + "}", args[i] == null ? "" : args[i]);
		}
		return text;
	}

	private static Locale getLocale(HttpServletRequest request)
	{
		Locale[] current = locales;
		if (request != null && request.getLocale() != null)
		{
			java.util.Locale reqLocale = request.getLocale();
			for (Locale locale : current)
			{
				if (locale.name().equalsIgnoreCase(reqLocale.toString()))
					return locale;
			}
			for (Locale locale : current)
			{
				if (locale.name().toLowerCase().startsWith(reqLocale.getLanguage().toLowerCase() + "_"))
					return locale;
			}
		}
		return current[0];
	}

	private static Map<String, String> getResource(Locale locale)
	{
		synchronized (resources)
		{
			Map<String, String> map = resources.get(locale);
			if (map == null)
			{
				map = load(locale);
				resources.put(locale, map);
			}
			return map;
		}
	}

	private static Map<String, String> load(Locale locale)
	{
		Map<String, String> map = new HashMap<String, String>();
		String path = "i18n/" + locale.name() + ".properties";
		InputStream in = R.class.getClassLoader().getResourceAsStream(path);
		if (in == null)
		{
			logger.warn("找不到国际化资源文件:{}", path);
			return map;
		}
		try
		{
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			Properties properties = new Properties();
			properties.load(reader);
			for (String name : properties.stringPropertyNames())
				map.put(name.trim().toUpperCase(), properties.getProperty(name));
		}
		catch (Exception e)
		{
			logger.error(e, "读取国际化资源文件失败:{}", path);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
		}
		return map;
	}
}
