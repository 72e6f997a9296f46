/*
 * A unit of loading work whose load() returns the produced result.
 */
package app.api;

/** 数据加载任务 */
public interface DataTask {
    Object load();
}
