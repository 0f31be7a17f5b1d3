/*
 * Builds an IFilter by reflection from the class name cls, then passes it an NFilterConfig holding
 * the filter.<ext> config group and the servlet context before calling init. Every failure,
 * including one in init, is logged and yields null, so callers must check the result.
 */
package com.obbelix.qdk.filter;

import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.ReadMap;

import javax.servlet.ServletContext;

/**
 * <pre>以简单工厂的模式来实现</pre>
 *
 */
public class FilterFacotry {

    private static final ILogger logger = LoggerFactory.getLogger(FilterFacotry.class);

    /**
     * 初始化过滤器
     *
     * @param ext
     * @param cls
     * @param context
     */
    public static IFilter createFilterChain(String ext, String cls, ServletContext context) {
        IFilter filter = null;
        try {
            filter = (IFilter) Class.forName(cls).newInstance();
            // 获取配置文件中此过滤器的相关配置信息
            ReadMap initParam = ShareConfig.getShareConfig().getGroup("filter." + ext);
            NFilterConfig config = new NFilterConfig();
            config.setParam(initParam);
            config.setServletContext(context);
            filter.init(config);
        } catch (InstantiationException e) {
            logger.error("实例化异常:{}", cls);
        } catch (IllegalAccessException e) {
            logger.error("安全权限异常，调用了private方法所导致:{}", cls);
        } catch (ClassNotFoundException e) {
            logger.error("没有找到对应的类:{}", cls);
        } catch (Exception e) {
            logger.error("未知错误:{}", cls + " " + e);
            filter = null;
        }
        return filter;
    }
}
