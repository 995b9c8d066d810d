package com.telbetia.android.resource;

/**
 * 资源数据接口
 */

public interface Resource {
}
