/*
 * A public-field scene record: ID, name, file MD5 and file format strings.
 */
package com.welrerio.wifi.WebService.Models;

public class SOSceneItem {
    public String sceneUniId;
    public String sceneName;
    public String fileMd5;
    public String fileFormat;
}
