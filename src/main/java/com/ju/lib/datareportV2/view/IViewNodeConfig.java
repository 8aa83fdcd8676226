package com.ju.lib.datareportV2.view;

/**
 * view 节点相关的配置接口
 *
 */
public interface IViewNodeConfig {

    /**
     * 是否是page节点
     * 注意: 回调方法里面建议不要长期持有该对象的引用
     * @param type
     * @return
     */
    boolean isPageNode(int type);


    /**
     * 是否是element节点
     * 注意: 回调方法里面建议不要长期持有该对象的引用
     * @param type
     * @return
     */
    boolean isElementNode(int type);

    /**
     * 添加last action列表
     * 注意: 回调方法里面建议不要长期持有该对象的引用
     * @return 返回true，表示成功添加
     */
    boolean isLastAction(IViewNode viewNode);

}
