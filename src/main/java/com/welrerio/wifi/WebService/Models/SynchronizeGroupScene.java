/*
 * Lists of groups and scenes, both sent to and returned by batchGroupScene.
 */
package com.welrerio.wifi.WebService.Models;

import java.util.List;

public class SynchronizeGroupScene {
    public List<SOGroupInfo> groups;
    public List<SOSceneItem> scenes;
}
