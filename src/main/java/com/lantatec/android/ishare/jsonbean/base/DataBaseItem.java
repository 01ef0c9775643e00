package com.lantatec.android.ishare.jsonbean.base;

import java.io.Serializable;

/**
 * 可存入 DataCache 的数据项的基类
 */
public class DataBaseItem implements Serializable {
}
