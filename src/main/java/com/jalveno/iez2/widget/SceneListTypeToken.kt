/*
 * Carries the List<SceneModel> type so Gson can rebuild a stored scene list.
 */
package com.jalveno.iez2.widget

import com.google.gson.reflect.TypeToken
import com.jalveno.iez2.widget.scene.SceneModel

internal class SceneListTypeToken : TypeToken<List<SceneModel>>()
