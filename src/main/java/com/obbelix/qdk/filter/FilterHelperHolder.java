package com.obbelix.qdk.filter;

/**
 * 内部holder类用来实现单例模式.
 * <br/>
 */
final class FilterHelperHolder {
    /**
     * 拦截器工具类
     */
    final static FilterHelper instance = new FilterHelper();

    //不允许外部实例化
    private FilterHelperHolder() {
    }
}
