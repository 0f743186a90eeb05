/*
 * Serializable so that whole lists of statuses can travel as intent extras; getFilePath returns
 * the public field unchanged.
 */
package com.nortenor.screenshare.webvideo.model;

import java.io.Serializable;

/**
 * One status file shown by StatusVideoFragment.
 */
public class ModelWhatsAppStatus implements Serializable {
    public String filePath;
    public String fileName;

    public String getFilePath() {
        return filePath;
    }
}
