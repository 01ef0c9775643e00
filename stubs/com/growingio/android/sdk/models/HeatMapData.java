// Stand-in for the GrowingIO SDK's HeatMapData (not served by any registry): the clicks the server
// counted on one element (xpath, content), one item per list index.
package com.growingio.android.sdk.models;

public class HeatMapData {
    private final String xpath;
    private final String content;
    private final Item[] items;

    public HeatMapData(String xpath, String content, Item[] items) {
        this.xpath = xpath;
        this.content = content;
        this.items = items;
    }

    public String getXpath() {
        return xpath;
    }

    public String getContent() {
        return content;
    }

    public Item[] getItems() {
        return items;
    }

    /** The clicks on the element at one list index (-1: not in a list). */
    public static class Item {
        private final int index;
        private final int value;
        private final double ratio;

        public Item(int index, int value, double ratio) {
            this.index = index;
            this.value = value;
            this.ratio = ratio;
        }

        public int getIndex() {
            return index;
        }

        public int getValue() {
            return value;
        }

        public double getRatio() {
            return ratio;
        }
    }
}
