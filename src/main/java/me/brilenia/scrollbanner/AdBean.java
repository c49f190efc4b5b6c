package me.brilenia.scrollbanner;

/**
 * 广告轮播Bean需要继承此类
 */
public interface AdBean {
    /**
     * 进行图片加载的URL，http://...
     */
    String getDisplayUrl();
}
