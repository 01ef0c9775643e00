/*
 * Finds the clickable views in all windows that match heat-map nodes and turns them into
 * HeatMapPoint objects for HeatMapView. setNodes schedules a refresh 50 ms later. refreshPoints
 * clears the point list and walks every window so that traverse runs matchNode on each view node.
 * It then hands the list to the view and reposts itself every second until stop or reset cancels
 * it. Points are cached by view across refreshes, so a view keeps the same point and its image.
 */
package com.growingio.android.sdk.circle.heatmap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.growingio.android.sdk.collection.GConfig;
import com.growingio.android.sdk.models.HeatMapData;
import com.growingio.android.sdk.models.ViewNode;
import com.growingio.android.sdk.models.ViewTraveler;
import com.growingio.android.sdk.utils.ThreadUtils;
import com.growingio.android.sdk.utils.Util;
import com.growingio.android.sdk.utils.ViewHelper;
import com.growingio.android.sdk.utils.WindowHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class HeatMapTraveler extends ViewTraveler {
    private final String TAG = "GIO.HeatMapNodeTraveler";
    private HeatMapView heatMapView;
    private ArrayList<HeatMapPoint> points;
    /**
     * Kept across refreshes and cleared only by reset, while points is rebuilt on every refresh.
     */
    private HashMap<View, HeatMapPoint> pointsByView;
    private HeatMapData[] nodes;
    private int nodeCount;
    /**
     * Stays true from scheduleRefresh until the refresh runs or stop is called, so repeated
     * scheduleRefresh calls within 50 ms do not keep pushing the refresh back.
     */
    private boolean isScheduled = false;
    private final int refreshInterval = 1000;
    private final int updateDelay = 50;
    private Runnable refreshTask = new Runnable() {
        public void run() {
            HeatMapTraveler.this.refreshPoints();
        }
    };

    public HeatMapTraveler(HeatMapView hView) {
        this.heatMapView = hView;
        this.points = new ArrayList<>();
        this.pointsByView = new HashMap<>();
    }

    /**
     * A cached point is reused only when the index state agrees. With no item, as from matchNode,
     * only views without an index qualify. With an item, only indexed views whose cached index
     * equals the item's index qualify. Any other case gives null, so a new point is made.
     */
    private HeatMapPoint findCachedPoint(ViewNode info, HeatMapData.Item nodeInfo) {
        HeatMapPoint point = null;
        boolean hasNodeIndex = hasNodeIndex(info);
        if (nodeInfo == null) {
            if (!hasNodeIndex) {
                point = this.pointsByView.get(info.view);
            }
        } else if (hasNodeIndex) {
            point = this.pointsByView.get(info.view);
            if (point != null && point.index != nodeInfo.getIndex()) {
                point = null;
            }
        }
        return point;
    }

    private HeatMapData.Item pickNodeByIndex(ViewNode info, HeatMapData.Item[] nodeInfos) {
        // A lone item fits a view without an index. Otherwise the item must carry the view's
        // index: a view with index 2 takes the item whose index is 2, and no match gives null.
        if (nodeInfos.length == 1 && !hasNodeIndex(info)) {
            return nodeInfos[0];
        }
        int length = nodeInfos.length;
        for (int i = 0; i < length; i++) {
            HeatMapData.Item nodeInfo = nodeInfos[i];
            if (nodeInfo.getIndex() == info.index) {
                return nodeInfo;
            }
        }
        return null;
    }

    private void addPoint(HeatMapPoint point) {
        point.reset();
        this.points.add(point);
    }

    private boolean isSelectionView(View clickView) {
        return (clickView instanceof Spinner) || (clickView instanceof RadioGroup);
    }

    private boolean matchesNode(ViewNode info, HeatMapData node) {
        String nodeHint = node.getXpath();
        // A '#'-prefixed xpath must end the view's xpath and matches only when GConfig.USE_ID is
        // set; any other xpath must equal the view's exactly.
        if (nodeHint.startsWith("#")) {
            if (!GConfig.USE_ID || !info.xpath.endsWith(nodeHint)) {
                return false;
            }
        } else if (!nodeHint.equals(info.xpath)) {
            return false;
        }
        return true;
    }

    private boolean applyNode(ViewNode info, HeatMapData node, boolean forChild) {
        HeatMapData.Item nodeInfo = pickNodeByIndex(info, node.getItems());
        if (nodeInfo == null) {
            return false;
        }
        HeatMapPoint cachedPoint = findCachedPoint(info, nodeInfo);
        if (cachedPoint == null) {
            createPoint(info, nodeInfo);
        } else {
            addPoint(cachedPoint);
        }
        // Returning false for a child lets matchNode keep trying further nodes, so several
        // children of one Spinner or RadioGroup can each get a point.
        return !forChild;
    }

    private ViewNode findChildNode(ViewNode info, HeatMapData node) {
        ViewGroup view = (ViewGroup) info.view;
        int length = view.getChildCount();
        for (int i = 0; i < length; i++) {
            ViewNode child = ViewHelper.getViewNode(view.getChildAt(i), null);
            if (child.content.equals(node.getContent())) {
                return child;
            }
        }
        return null;
    }

    private void createPoint(ViewNode info, HeatMapData.Item nodeInfo) {
        HeatMapPoint point = new HeatMapPoint(info, nodeInfo);
        this.points.add(point);
        this.pointsByView.put(info.view, point);
    }

    private void matchNode(ViewNode info) {
        // Only clickable views become points. An unindexed view that is already cached is reused
        // at once, without the node search.
        if (Util.isViewClickable(info.view)) {
            HeatMapPoint cachedPoint = findCachedPoint(info, null);
            if (cachedPoint != null) {
                addPoint(cachedPoint);
                return;
            }
            boolean isSelectionView = isSelectionView(info.view);
            for (int i = 0; i < this.nodeCount; i++) {
                HeatMapData node = this.nodes[i];
                if (matchesNode(info, node)) {
                    // A Spinner or RadioGroup is matched as a whole, but the point goes on its
                    // child whose content equals the node's content.
                    if (isSelectionView) {
                        ViewNode child = findChildNode(info, node);
                        if (child == null) {
                            continue;
                        } else if (applyNode(child, node, true)) {
                            return;
                        }
                    } else if (applyNode(info, node, false)) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void traverse(ViewNode info) {
        matchNode(info);
    }

    private void refreshPoints() {
        this.points.clear();
        ViewHelper.traverseWindows(WindowHelper.getWindowViews(), this);
        this.heatMapView.setPoints(this.points);
        this.isScheduled = false;
        // The refresh reposts itself, so points follow views that move or appear, about once a
        // second.
        ThreadUtils.postOnUiThreadDelayed(this.refreshTask, refreshInterval);
    }

    public void reset() {
        this.pointsByView.clear();
        // With no nodes, later traversals match nothing until setNodes is called again.
        this.nodes = new HeatMapData[0];
        this.nodeCount = 0;
        stop();
    }

    public void setNodes(HeatMapData[] nodes) {
        if (nodes != null) {
            this.nodes = nodes;
            this.nodeCount = nodes.length;
            scheduleRefresh();
        }
    }

    public void scheduleRefresh() {
        if (!this.isScheduled) {
            this.isScheduled = true;
            ThreadUtils.cancelTaskOnUiThread(this.refreshTask);
            ThreadUtils.postOnUiThreadDelayed(this.refreshTask, this.updateDelay);
        }
    }

    public void stop() {
        this.isScheduled = false;
        ThreadUtils.cancelTaskOnUiThread(this.refreshTask);
    }

    private boolean hasNodeIndex(ViewNode info) {
        return info.index != -1;
    }
}
