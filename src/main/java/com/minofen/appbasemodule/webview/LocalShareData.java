package com.minofen.appbasemodule.webview;

/**
 * 页面请求原生分享时传来的数据 (由 Gson 从页面的 JSON 填充)
 */
public class LocalShareData {
    /** 分享完成后回调的页面 JS 函数名 */
    public String cbname;
    /**
     * Gson fills fields by name, so each field name must equal its JSON key. Renaming a field
     * leaves it unfilled.
     */
    public String title;
    /** 摘要 */
    public String desc;
    /** 分享的网页链接 */
    public String url;
    /** 缩略图地址 */
    public String imgUrl;
}
