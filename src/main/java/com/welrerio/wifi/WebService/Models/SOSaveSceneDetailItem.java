/*
 * Ties a scene ID to its list of command items, for saveSceneItems.
 */
package com.welrerio.wifi.WebService.Models;

import java.util.List;

public class SOSaveSceneDetailItem {
    public String sceneUniId;
    public List<SODataCommandItem> dataCommandItems;
}
