/*
 * Holds four strings for a scene: its id, name, file MD5 and file format. They are fixed at
 * construction and accepted as given, so nulls or empty strings pass through. CloudApiTest passes
 * it to CloudApi.saveScene and saveSceneNamed.
 */
package com.welrerio.wifi.Data.model;

public class SceneItem {
    private final String sceneUniId;
    private final String sceneName;
    private final String fileMd5;
    private final String fileFormat;

    public SceneItem(String sceneUniId, String sceneName, String fileMd5, String fileFormat) {
        this.sceneUniId = sceneUniId;
        this.sceneName = sceneName;
        this.fileMd5 = fileMd5;
        this.fileFormat = fileFormat;
    }

    public String getSceneUniId() {
        return sceneUniId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFileFormat() {
        return fileFormat;
    }
}
