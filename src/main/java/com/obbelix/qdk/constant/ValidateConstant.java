/*
 * Defines the keys and markers of a request-validation scheme. "{" marks the default simple mode
 * and "[" the complex mode. Each rule carries a field name, a type and an error message. Request
 * parameters switch null skipping, byte mode and quick failure, and request attributes hold the
 * flag, the result and the error list. The three service* keys name the code, message and data
 * entries of a service response.
 */
package com.obbelix.qdk.constant;

import java.io.Serializable;

public class ValidateConstant implements Serializable{

    // 简单验证模式标识（默认）
    public static final String _SIMPLE_PREFIX = "{";
    // 复杂验证模式标识
    public static final String _COMPLEX_PREFIX = "[";
    // 验证字段KEY名称
    public static final String _K_NAME = "name";
    // 验证字段KEY类型
    public static final String _K_TYPE = "type";
    // 验证字段KEY错误信息
    public static final String _K_ERROR_MSG = "errormsg";
    // 进行验证请求参数KEY
    public static final String _PARAM_VALIDATESTR = "validate";
    // 进行验证请求参数KEY 参数校验选项(为空、长度等)
    public static final String _PARAM_VALIDATE_OPTION = "validate_option";
    // 为空处理选项
    public static final String _PARAM_VALIDATENULL = "skipNull";
    // 字节模式
    public static final String _PARAM_VALIDATEBYTE = "byteMode";
    // 快速失败标识
    public static final String _PARAM_VALIDATEQUICK = "quickFail";
    // 默认请求域参数名称
    public static final String _DEFAULT_REQ_NAME = "VALIDATE_ERRORS";
    // 默认请求域验证标识
    public static final String _REQ_FLAG = "validate_flag";
    // 默认请求域验证结果
    public static final String _REQ_RESULT = "validate_result";

    //返回码key
    public static final String SERVICE_CODE = "serviceCode";
    //返回消息key
    public static final String SERVICE_MSG = "serviceMsg";
    //返回数据key
    public static final String SERVICE_DATA = "serviceData";

}
