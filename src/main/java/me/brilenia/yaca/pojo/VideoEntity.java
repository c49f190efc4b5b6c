/*
 * Plain data holder for one video, with public fields and no behavior or validation.
 */
package me.brilenia.yaca.pojo;

/**
 * 视频Entity
 *
 */
public class VideoEntity {
    public int ID;          // 该视频的ID
    public String title;    // 该视频的标题
    public String filePath; // 该视频的路径
    public int duration;    // 该视频的时长
    public int size;
}
