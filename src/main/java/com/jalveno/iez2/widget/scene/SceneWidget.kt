/*
 * Draws a scene-panel widget from the state kept in WidgetState and turns taps on it into
 * broadcasts back to itself. The lifecycle callbacks record whether any instance is placed,
 * register the provider with WidgetState and start a network refresh; refresh and tap broadcasts
 * then arrive in onReceive. updateWidget picks a no-home, no-scene or card layout and fills up to
 * four cards from sceneList. A card tap stores its index in controlSceneIndex, requests all scenes
 * and redraws with that card's overlay shown. A second redraw 200 ms later, with selectedScene
 * back at -1, hides the overlay again.
 */
package com.jalveno.iez2.widget.scene

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.RemoteViews
import app.state.WidgetState
import app.device.DebugLog
import com.jalveno.iez2.MainActivity
import com.jalveno.iez2.R
import com.jalveno.iez2.http.HttpService
import com.jalveno.iez2.widget.enum_.RequestEnum as ApiPath

/**
 * 场景小组件。
 */
class SceneWidget : AppWidgetProvider() {

    /**
     * -1 means no card is highlighted, and 1 to 4 name the tapped card. It lives on the provider
     * object, so it carries only from onReceive into the draws and the delayed redraw made by that
     * same object.
     */
    private var selectedScene = -1

    /**
     * Runs when the first instance is placed. It records presence, registers this object for the
     * direct updates in WidgetState.refreshByAction and starts a refresh.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        WidgetState.hasSceneWidget = true
        WidgetState.setSceneWidget(this)
        WidgetState.refreshWidgets();
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // Recomputed from the ids still placed rather than set to false. Deleting one of two
        // widgets leaves one id and keeps the flag true; only removing the last one clears it.
        WidgetState.hasSceneWidget = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, SceneWidget::class.java)).isNotEmpty()
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Draws nothing here; it only starts the home-list request through WidgetState.
        WidgetState.refreshWidgets();
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive dispatches the standard widget broadcasts to onEnabled, onDeleted and
        // onUpdate. An action matching none of the checks below ends with nothing more done.
        super.onReceive(context, intent)
        // Reset on every broadcast so that a refresh draws without a highlight; only the card
        // branches set it again before redrawing.
        selectedScene = -1

        DebugLog.d("接收到广播：" + intent!!.action);
        if (intent.action == ACTION_TO_PAGE) { //点击进入页面
            // ACTION_TO_PAGE holds the same string as WidgetState's scene page constant, so
            // launchPage takes its scene branch.
            WidgetState.launchPage(context, ACTION_TO_PAGE)
            return
        }


        if (intent.action == ACTION_REFRESH) { //刷新小组件
            updateAll(context);
            return
        }

        if (intent.action == ACTION_SCENE_1) { //点击场景卡片
            // selectedScene is one-based for the overlay view, while controlSceneIndex is
            // zero-based for sceneList. Example: card 3 sets selectedScene 3, which shows
            // view_scene_3, and stores 2, which addresses sceneList[2].
            selectedScene = 1
            WidgetState.controlSceneIndex = 0
            HttpService.getAllScene(HttpService.CallBackResult(ApiPath.getHomeAllSceneList))
            updateAll(context)
            return
        }
        if (intent.action == ACTION_SCENE_2) { //点击场景卡片
            selectedScene = 2
            WidgetState.controlSceneIndex = 1
            HttpService.getAllScene(HttpService.CallBackResult(ApiPath.getHomeAllSceneList))
            updateAll(context)

            return
        }
        if (intent.action == ACTION_SCENE_3) { //点击场景卡片
            selectedScene = 3
            WidgetState.controlSceneIndex = 2
            HttpService.getAllScene(HttpService.CallBackResult(ApiPath.getHomeAllSceneList))
            updateAll(context)
            return
        }
        if (intent.action == ACTION_SCENE_4) { //点击场景卡片
            selectedScene = 4
            WidgetState.controlSceneIndex = 3
            HttpService.getAllScene(HttpService.CallBackResult(ApiPath.getHomeAllSceneList))
            updateAll(context)
            return
        }
    }

    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // A new RemoteViews is built on each call and pushed whole by updateAppWidget at the end,
        // so each draw starts from the layout's defaults rather than from the last draw.
        val views = RemoteViews(context.packageName, R.layout.scene_layout)

        val pendingIntent: PendingIntent?

        if (WidgetState.isEmuiDevice()) {
            pendingIntent = PendingIntent.getActivity(
                context,
                0,
                Intent(context, MainActivity::class.java).apply {
                    putExtra("openPage", "goHome")
                }, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            pendingIntent = PendingIntent.getBroadcast(context,
                0,
                Intent(context, SceneWidget::class.java).setAction(ACTION_TO_PAGE),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT);
        };

        views.setOnClickPendingIntent(R.id.ll_bg, pendingIntent)

        // Without a home, only the create-home text is shown; the no-scene text and the card row
        // are hidden.
        if (!WidgetState.hasHome) { //没有家庭
            views.setTextViewText(
                R.id.tv_home_name,
                "场景面板-暂无家庭"
            );
            views.setViewVisibility(R.id.tv_new_home, View.VISIBLE)
            views.setViewVisibility(R.id.tv_no_scene, View.GONE)
            views.setViewVisibility(R.id.ll_scene, View.GONE)

        } else {//有家庭

            views.setTextViewText(
                R.id.tv_home_name,
                "场景面板-" + WidgetState.homeName
            );

            val ifHaveScene = WidgetState.hasScene
            views.setViewVisibility(R.id.tv_new_home, View.GONE)

            // Relies on sceneList holding at least one entry whenever hasScene is true, because
            // the first card calls get(0) without a size check and an empty list would throw
            // IndexOutOfBoundsException.
            if (ifHaveScene) {
                views.setViewVisibility(R.id.tv_no_scene, View.GONE)
                views.setViewVisibility(R.id.ll_scene, View.VISIBLE)


                // All card intents share request code 0 yet stay separate PendingIntents, because
                // their actions differ and PendingIntent matching compares the action.
                var pendingIntentScene1 = PendingIntent.getBroadcast(context,
                    0,
                    Intent(context, SceneWidget::class.java).setAction(ACTION_SCENE_1),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                views.setOnClickPendingIntent(
                    R.id.iv_scene_1,
                    pendingIntentScene1
                )
                views.setTextViewText(
                    R.id.tv_scene_name_1,
                    WidgetState.sceneList
                        .get(0).sceneName
                );
                // image is passed as a drawable resource id.
                views.setImageViewResource(
                    R.id.iv_scene_1,
                    WidgetState.sceneList
                        .get(0).image
                );

//--------------------------------------------------2板块分割线------------------------------------------------
                if (WidgetState.sceneList.size > 1) {
                    // Cards 2 to 4 are each gated on the list size. Example: with two scenes, card
                    // 2 is shown and cards 3 and 4 are set GONE; entries past the fourth are never
                    // drawn.
                    views.setViewVisibility(R.id.rl_scene_2, View.VISIBLE)
                    views.setOnClickPendingIntent(
                        R.id.iv_scene_2,
                        PendingIntent.getBroadcast(
                            context,
                            0,
                            Intent(context, SceneWidget::class.java).setAction(
                                ACTION_SCENE_2
                            ),
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    )
                    views.setTextViewText(
                        R.id.tv_scene_name_2,
                        WidgetState.sceneList
                            .get(1).sceneName
                    );
                    views.setImageViewResource(
                        R.id.iv_scene_2,
                        WidgetState.sceneList
                            .get(1).image
                    )
                } else {
                    views.setViewVisibility(R.id.rl_scene_2, View.GONE)
                }
                //--------------------------------------------------3板块分割线------------------------------------------------
                if (WidgetState.sceneList.size > 2) {
                    views.setViewVisibility(R.id.rl_scene_3, View.VISIBLE)
                    views.setOnClickPendingIntent(
                        R.id.iv_scene_3,
                        PendingIntent.getBroadcast(
                            context,
                            0,
                            Intent(context, SceneWidget::class.java).setAction(
                                ACTION_SCENE_3
                            ),
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    )
                    views.setTextViewText(
                        R.id.tv_scene_name_3,
                        WidgetState.sceneList
                            .get(2).sceneName
                    );
                    views.setImageViewResource(
                        R.id.iv_scene_3,
                        WidgetState.sceneList
                            .get(2).image
                    )
                } else {
                    views.setViewVisibility(R.id.rl_scene_3, View.GONE)
                }
                //--------------------------------------------------4板块分割线------------------------------------------------
                if (WidgetState.sceneList.size > 3) {
                    views.setViewVisibility(R.id.rl_scene_4, View.VISIBLE)
                    views.setOnClickPendingIntent(
                        R.id.iv_scene_4,
                        PendingIntent.getBroadcast(
                            context,
                            0,
                            Intent(context, SceneWidget::class.java).setAction(
                                ACTION_SCENE_4
                            ),
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    )
                    views.setTextViewText(
                        R.id.tv_scene_name_4,
                        WidgetState.sceneList
                            .get(3).sceneName
                    );
                    views.setImageViewResource(
                        R.id.iv_scene_4,
                        WidgetState.sceneList
                            .get(3).image
                    )
                } else {
                    views.setViewVisibility(R.id.rl_scene_4, View.GONE)
                }


                // Only the tapped card's overlay is made visible. The final else that maps to
                // view_scene_1 is not reached from onReceive, which sets only 1 to 4.
                if (selectedScene != -1) {
                    DebugLog.d("1clickScene：" + selectedScene);
                    var clickScene: Int
                    if (selectedScene == 1) {
                        clickScene = R.id.view_scene_1
                    } else if (selectedScene == 2) {
                        clickScene = R.id.view_scene_2
                    } else if (selectedScene == 3) {
                        clickScene = R.id.view_scene_3
                    } else if (selectedScene == 4) {
                        clickScene = R.id.view_scene_4
                    } else {
                        clickScene = R.id.view_scene_1
                    }
                    DebugLog.d("clickScene：" + selectedScene);
                    views.setViewVisibility(
                        clickScene,
                        View.VISIBLE
                    )
                    // After 200 ms the field is cleared and this id is redrawn through the else
                    // branch below, which hides all four overlays and makes a short tap flash.
                    // Because updateAll draws every placed id, each id schedules its own delayed
                    // redraw.
                    Handler().postDelayed({
                        selectedScene = -1
                        updateWidget(context, appWidgetManager, appWidgetId) //给RemoteView填充数据
                    }, 200)
                } else {
                    views.setViewVisibility(
                        R.id.view_scene_1,
                        View.GONE
                    )
                    views.setViewVisibility(
                        R.id.view_scene_2,
                        View.GONE
                    )
                    views.setViewVisibility(
                        R.id.view_scene_3,
                        View.GONE
                    )
                    views.setViewVisibility(
                        R.id.view_scene_4,
                        View.GONE
                    )

                }
            } else {
                // A home exists but has no scenes, so the no-scene text takes the card row's
                // place.
                views.setViewVisibility(R.id.tv_no_scene, View.VISIBLE)
                views.setViewVisibility(R.id.ll_scene, View.GONE)
            }
        }
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Redraws every placed instance of this provider; with none placed, the id array is empty and
     * nothing is drawn. WidgetState.refreshByAction also calls it on the registered object.
     */
    fun updateAll(context: Context) {
        DebugLog.d("更新场景小组件: ");
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val ids = appWidgetManager.getAppWidgetIds(
            ComponentName(
                context,
                SceneWidget::class.java
            )
        )
        for (appWidgetId in ids) {
            updateWidget(context, appWidgetManager, appWidgetId) //给RemoteView填充数据
        }
    }


    companion object {
        /**
         * ACTION_TO_PAGE and ACTION_REFRESH must equal the matching private constants in
         * WidgetState, which sends and compares those strings. The four scene actions travel only
         * between this provider's PendingIntents and onReceive.
         */
        val ACTION_TO_PAGE = "com.jalveno.iez2_action_to_page_scene"
        val ACTION_REFRESH = "com.jalveno.iez2_action_refresh_scene"
        val ACTION_SCENE_1 = "com.jalveno.iez2_action_1"
        val ACTION_SCENE_2 = "com.jalveno.iez2_action_2"
        val ACTION_SCENE_3 = "com.jalveno.iez2_action_3"
        val ACTION_SCENE_4 = "com.jalveno.iez2_action_4"

    }
}
