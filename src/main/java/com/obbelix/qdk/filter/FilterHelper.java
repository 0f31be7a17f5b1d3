/*
 * A registry of filters and their URL patterns, each keyed by filter name. One shared instance is
 * reached through me(). Adding an existing name replaces the entry, and null or blank input is
 * rejected with false.
 */
package com.obbelix.qdk.filter;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Filter帮助类
 *
 *
 */
public class FilterHelper {

    private static final ILogger logger = LoggerFactory.getLogger(FilterHelper.class);

    /**
     * 过滤器对象集合
     */
    private final Map<String, IFilter> filters = new HashMap<String, IFilter>(1, 1f);

    /**
     * 过滤器url拦截模式集合
     */
    private final Map<String, String> urlPatterns = new LinkedHashMap<String, String>();

    //单例延迟加载模式
    FilterHelper() {
    }

    /**
     * The instance is created when FilterHelperHolder is first initialized, which is the first
     * call here.
     */
    public static FilterHelper me() {
        return FilterHelperHolder.instance;
    }

    /**
     * 添加过滤器
     * @param filterName 过滤器名称
     * @param filter 过滤器对象
     */
    public boolean addFilter(String filterName, IFilter filter) {
        if (filter == null || StringUtil.isBlank(filterName)) {
            logger.warn("过滤器对象及名称不能为空!name:{}, filter:{}", filterName, filter);
            return false;
        }
        if (filters.containsKey(filterName)) {
            logger.debug("替换名称为:{}的过滤器对象.", filterName);
        }
        filters.put(filterName, filter);
        logger.debug("增加过滤器:{}", filterName);
        return true;
    }

    /**
     * 获取过滤器
     * @param filterName
     */
    public IFilter getFilter(String filterName) {
        // Returns null for an unknown name, including null.
        if (filters.containsKey(filterName)) {
            return filters.get(filterName);
        }
        return null;
    }

    /**
     * 添加过拦截url
     * @param filterName
     * @param url
     */
    public boolean addUrlPattern(String filterName, String url) {
        if (StringUtil.isBlank(filterName) || StringUtil.isBlank(url)) {
            logger.warn("过滤器对象及url-pattern不能为空!filterName:{}, url:{}", filterName, url);
            return false;
        }
        if (urlPatterns.containsKey(filterName)) {
            logger.debug("替换名称为:{}的过滤器url-pattern.", filterName);
        }
        urlPatterns.put(filterName, url);
        logger.debug("增加过滤器url-pattern:{}", filterName);
        return true;
    }

    /**
     * 获取拦截url
     */
    public Map<String, String> getUrlMap() {
        // Returns the live map, so changes made by callers change the registry.
        return urlPatterns;
    }
}
