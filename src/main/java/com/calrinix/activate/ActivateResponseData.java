package com.calrinix.activate;

import com.calrinix.beans.ResponseData;

/**
 * 激活接口返回的数据：data、msg、status、status_code
 */
public class ActivateResponseData extends ResponseData {
}
