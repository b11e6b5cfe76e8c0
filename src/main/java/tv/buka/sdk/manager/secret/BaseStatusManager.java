/*
 * Keeps statuses grouped by tag in a map from tag to list, and tells registered StatusListener
 * objects about additions, removals and changes. addStatus and removeStatus work inside one tag,
 * while changeStatus, getStatus and removeStatusBySessionId search every tag. Of the editing
 * helpers, only removeStatusBySessionId fires a listener event itself.
 */
package tv.buka.sdk.manager.secret;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.buka.sdk.entity.Status;
import tv.buka.sdk.listener.StatusListener;
import tv.buka.sdk.manager.Manager;

/**
 * 状态管理器
 */
public class BaseStatusManager extends Manager<StatusListener> {
    /**
     * 状态表
     */
    private Map<String, List<Status>> statusMap = new HashMap<>();

    /**
     * 状态添加
     *
     * @param status 状态与事件
     */
    protected void onStatusAdd(Status status) {
        // Listeners are walked by index, and getListenerArr() is called again on every step. The
        // two methods below do the same.
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onStatusAdd(status);
        }
    }

    /**
     * 状态移除
     *
     * @param status 状态与事件
     */
    protected void onStatusDelete(Status status) {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onStatusDelete(status);
        }
    }

    /**
     * 状态改变
     *
     * @param oldStatus 旧状态与事件
     * @param newStatus 新状态与事件
     */
    protected void onStatusChanged(Status oldStatus, Status newStatus) {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onStatusChanged(oldStatus, newStatus);
        }
    }

    /**
     * 清空状态表
     */
    protected void clearStatusArr() {
        statusMap.clear();
    }

    /**
     * 获取状态表
     *
     * @param tag 标签
     */
    protected List<Status> getStatusArr(String tag) {
        // Returns the live list, so a caller's edits change the map. A tag with no statuses gives
        // null rather than an empty list.
        if (tag == null) {

            return null;
        }

        return statusMap.get(tag);
    }

    /**
     * 添加状态
     *
     * @param status 状态
     */
    protected void addStatus(Status status) {
        if (status == null) {

            return;
        }

        List<Status> statuses;

        // Ids are not checked, so adding a status whose id is already stored keeps both entries.
        // The put is what stores a newly made list.
        if (statusMap.containsKey(status.getTag())) {
            statuses = statusMap.get(status.getTag());
        } else {
            statuses = new ArrayList<>();
        }

        statuses.add(status);
        statusMap.put(status.getTag(), statuses);
    }

    /**
     * 移除状态
     *
     * @param status 状态
     */
    protected Status removeStatus(Status status) {
        // status must not be null. Only the first entry with a matching id inside its own tag is
        // removed. For example, [s1, s2] minus s1 leaves [s2], and removing s2 next deletes the
        // tag key. An absent tag or id returns null.
        if (statusMap.containsKey(status.getTag())) {
            Status _status = null;
            List<Status> statuses = statusMap.get(status.getTag());

            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i).getStatus_id().equals(status.getStatus_id())) {
                    _status = statuses.remove(i);

                    break;
                }
            }

            if (statuses.size() == 0) {
                statusMap.remove(status.getTag());
            } else {
                statusMap.put(status.getTag(), statuses);
            }

            return _status;
        }

        return null;
    }

    /**
     * 移除所有与此Session相关的状态
     *
     * @param sessionId Session
     */
    protected void removeStatusBySessionId(String sessionId) {
        // Each matching status gets onStatusDelete while the walk is still running, so a listener
        // reading the map at that moment still sees it. The statuses that are kept go into a new
        // map, which then replaces the contents of statusMap in place, and tags left empty are
        // dropped.
        Iterator<Map.Entry<String, List<Status>>> iter = statusMap.entrySet().iterator();
        Map<String, List<Status>> newStatusMap = new HashMap<>();

        while (iter.hasNext()) {
            Map.Entry<String, List<Status>> entry = iter.next();
            List<Status> statuses = new ArrayList<>();

            for (int i = 0; i < entry.getValue().size(); i++) {
                if (entry.getValue().get(i).getSession_id().equals(sessionId))
                    onStatusDelete(entry.getValue().get(i));
                else statuses.add(entry.getValue().get(i));
            }

            if (statuses.size() > 0)
                newStatusMap.put(entry.getKey(), statuses);
        }

        statusMap.clear();
        statusMap.putAll(newStatusMap);
    }

    /**
     * 替换状态
     *
     * @param status 状态
     */
    protected Status changeStatus(Status status) {
        // Searches every tag for the id and puts the new status in the same slot of the same list.
        // This happens even if its tag differs, so the key is not updated. If no id matches, it
        // returns null and stores nothing.
        Iterator<Map.Entry<String, List<Status>>> iter = statusMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, List<Status>> entry = iter.next();

            for (int i = 0; i < entry.getValue().size(); i++) {
                Status _status = entry.getValue().get(i);

                if (_status.getStatus_id().equals(status.getStatus_id())) {
                    entry.getValue().remove(i);
                    entry.getValue().add(i, status);
                    statusMap.put(entry.getKey(), entry.getValue());

                    return _status;
                }
            }
        }

        return null;
    }

    /**
     * 获取状态
     *
     * @param statusId 状态Id
     */
    protected Status getStatus(final String statusId) {
        // A null id scans every list and still returns null. Otherwise the first match in the
        // map's iteration order is returned.
        Iterator<Map.Entry<String, List<Status>>> iter = statusMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, List<Status>> entry = iter.next();

            for (Status status : entry.getValue()) {
                if (statusId != null && statusId.equals(status.getStatus_id())) {

                    return status;
                }
            }
        }

        return null;
    }
}
