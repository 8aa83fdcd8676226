/*
 * Describes one scene for the widget: box id and code, display name, type code, and the icon
 * resource and control string that the first constructor derives from the type code.
 */
package com.jalveno.iez2.widget.scene

import com.jalveno.iez2.R

class SceneModel {

    var sceneId:Int? //保存box返回的id,用于本地判断上传控制指令是哪个场景
    var iezCode:String?//同上
    var sceneName:String
    var type: String
    var image: Int
    var ctrlType:String
    constructor(sceneId: Int?,iezCode: String?,sceneName: String, type: String){
        this.sceneId=sceneId
        this.iezCode=iezCode
        this.sceneName = sceneName
        this.type = type
        this.image = R.mipmap.scene_zdy
        this.ctrlType = ""
        // Unlisted type codes, for example "5", keep the default scene_zdy icon set above.
        when(type){
            "0"->image = R.mipmap.scene_zdy
            "1"->image = R.mipmap.scene_qjz
            "2"->image = R.mipmap.scene_sy
            "3"->image = R.mipmap.scene_djys
            "4"->image = R.mipmap.scene_yhjj
            "9"->image = R.mipmap.scene_tyzl
            "A"->image = R.mipmap.scene_tyzr
            "B"->image = R.mipmap.scene_hwxf
            "C"->image = R.mipmap.scene_kszl
            "D"->image = R.mipmap.scene_kszr
            "P"->image = R.mipmap.scene_zhqg
        }
        // Only six type codes get a ctrlType; any other, such as "1", keeps the empty string set
        // above.
        when(type){
            "0"->ctrlType = "HA430"
            "9"->ctrlType="HA439"
            "A"->ctrlType="HA43A"
            "B"->ctrlType="HA43B"
            "C"->ctrlType="HA43C"
            "D"->ctrlType="HA43D"
        }
    }

    /**
     * Takes image and ctrlType as given, with no derivation from type.
     */
    constructor(sceneId: Int?,iezCode: String?,sceneName: String, type: String, image: Int, ctrlType: String){
        this.sceneId=sceneId
        this.iezCode=iezCode
        this.sceneName = sceneName
        this.type = type
        this.image = image
        this.ctrlType = ctrlType
    }



}
